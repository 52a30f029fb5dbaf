package com.open.httpauto;

/**
 * 请求方法
 */
public enum HttpMethodEnum {
    GET,
    POST;

    public static HttpMethodEnum getEnum(String stateName){
        for(HttpMethodEnum enumName : values()){
            if(enumName.name().equalsIgnoreCase(stateName)){
                return enumName;
            }
        }
        return null;
    }
}
