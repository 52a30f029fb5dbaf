package com.open.httpauto.http;

import lombok.Data;

/**
 * 调用方请求参数与响应结果的基类
 */
@Data
public class ParameterBase {

    private String appSecret;

    /**
     * 默认值字段
     */
    public enum Property {
        Appid("appid"),
        AppSecret("appSecret"),
        Timestamp("timestamp"),
        Nonce("nonce"),
        Sign("sign");

        public String property;

        Property(String property) {
            this.property = property;
        }
    }
}
