/*
 * Implements IDigestHandler by passing md5Sign, aesEncrypt and aesDecode to the MD5 and AES
 * constants of DigestEnum, replacing the interface's default bodies; the other methods keep their
 * defaults.
 */
package com.open.httpauto;

import com.alibaba.fastjson2.JSONObject;
import com.open.httpauto.http.Context;
import com.open.httpauto.http.RequestParameter;

import java.util.List;

public class SimpleDigestHandler implements IDigestHandler{

    @Override
    public String md5Sign(List<RequestParameter> requestParameterList, JSONObject paramJsonObject, Context context) {

        return  DigestEnum.MD5.md5Sign(requestParameterList, paramJsonObject, context);

    }

    @Override
    public String aesEncrypt(String data, Context context) {
        return DigestEnum.AES.aesEncrypt(data, context);
    }

    @Override
    public String aesDecode(String data, Context context) {
         return DigestEnum.AES.aesDecode(data, context);
    }




}
