package com.open.httpauto.http;

import lombok.Data;

/**
 * 请求上下文：数据格式、签名与加密配置
 */
@Data
public class Context {

    /**
     * 数据格式: JSON ,FORM ,QUERY
     */
    private String dataType;

    /**
     * 签名或加密: MD5 ,AES
     */
    private String digest;

    private String signKey;

    private String appId;

    private String appKey;

    /**
     * 时间戳: Millisecond ,Second
     */
    private String timestamp;

    /**
     * 值是空的，是否参与签名
     */
    private boolean emptySign;

    /**
     * 签名大小写: UPPER ,LOWER
     */
    private String upperLower;

    /**
     * AES 模式
     */
    private String mode;

    /**
     * AES 填充方式
     */
    private String padding;

    private String key;

    private String iv;
}
