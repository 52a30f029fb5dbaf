/*
 * Names the digest modes a context can select. Each constant is also an IDigestHandler: MD5 and
 * AES override methods only to call the inherited versions, and RSA adds nothing. getEnum maps a
 * configured name to a constant.
 */
package com.open.httpauto;

import com.alibaba.fastjson2.JSONObject;
import com.open.httpauto.http.Context;
import com.open.httpauto.http.RequestParameter;

import java.util.List;

public enum DigestEnum implements IDigestHandler {
    /**
     * md5
     */
    MD5(){
        @Override
        public String md5Sign(List<RequestParameter> requestParameterList, JSONObject paramJsonObject, Context context) {
            return super.md5Sign(requestParameterList, paramJsonObject, context);
        }
    },
    /**
     * AES
     */
    AES(){
        @Override
        public String aesEncrypt(String data, Context context) {
            return super.aesEncrypt(data, context);
        }

        @Override
        public String aesDecode(String data, Context context) {
            return super.aesDecode(data, context);
        }
    },
    /**
     * RSA
     */
    RSA(){},
    ;

    /**
     * 根据枚举名称返回枚举
     * @param stateName 枚举名称
     * @return com.open.httpauto.DigestEnum
     */
    public static DigestEnum getEnum(String stateName){
        // Matching ignores case, so "aes" gives AES. An unknown name or null matches nothing and
        // returns null.
        for (DigestEnum enumName: DigestEnum.values()) {
            if(enumName.name().equalsIgnoreCase(stateName)){
                return enumName;
            }
        }
        return null;
    }
}
