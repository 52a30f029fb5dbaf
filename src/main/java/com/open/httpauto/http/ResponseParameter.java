package com.open.httpauto.http;

import java.util.List;

import lombok.Data;

/**
 * 响应参数映射
 */
@Data
public class ResponseParameter {

    /**
     * 返回类字段名
     */
    private String property;

    /**
     * 响应中的参数名
     */
    private String parameter;

    /**
     * 嵌套对象或数组的参数
     */
    private List<ResponseParameter> data;
}
