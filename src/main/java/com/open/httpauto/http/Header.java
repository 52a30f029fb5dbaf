package com.open.httpauto.http;

import lombok.Data;

/**
 * 请求头
 */
@Data
public class Header {

    /**
     * 内容格式: Content-Type
     */
    private String contentType;
}
