package com.open.httpauto.http;

import lombok.Data;

/**
 * 请求参数映射
 */
@Data
public class RequestParameter {

    /**
     * 调用方字段名
     */
    private String property;

    /**
     * 请求中的参数名
     */
    private String parameter;

    private String defaultValue;

    /**
     * 数据类型: Integer ,Double ,Float
     */
    private String dataType;

    /**
     * 是否参与签名
     */
    private boolean sign;
}
