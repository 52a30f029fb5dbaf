package com.open.httpauto.http;

import java.util.List;

import lombok.Data;

/**
 * 一个 http 请求定义，对应 yaml 文件中 http 列表的一项
 */
@Data
public class Http {

    private String id;

    /**
     * 请求地址
     */
    private String host;

    /**
     * 请求方法: GET ,POST
     */
    private String method;

    private Header header;

    private Context context;

    private List<RequestParameter> request;

    private List<ResponseParameter> response;
}
