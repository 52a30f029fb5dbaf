package com.open.httpauto;

/**
 * 请求数据格式
 */
public enum HttpDataType {
    JSON,
    FORM,
    QUERY;

    public static HttpDataType getEnum(String stateName){
        for(HttpDataType enumName : values()){
            if(enumName.name().equalsIgnoreCase(stateName)){
                return enumName;
            }
        }
        return null;
    }
}
