/*
 * Runs one configured HTTP call in a fluent sequence. First request(httpId, t, rClazz) resolves
 * the Http definition, either from the injected list or by reading the YAML files, and stores it
 * with the request object and result class. Then an optional preHandle(BiFunction) runs a hook on
 * those stored values. Last, execute() performs request(http, t, rClazz): the object is
 * serialized, converted by ConvertHandler, sent, and its mapped response read back as rClazz.
 * execute() relies on the first step having stored a definition; an unknown id leaves http null.
 */
package com.open.httpauto;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.log.Log;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.open.httpauto.http.Http;
import com.open.httpauto.http.ParameterBase;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * HTTP 请求
 */
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class HttpRequest<T extends ParameterBase> implements IHttpHandler<T> {

    public static Log log = Log.get(HttpRequest.class);

    /**
     * 多个 http 可选择一个
     */
    private List<Http> httpList;

    private Http http;

    private T t;

    private Class<? extends ParameterBase> rClazz;

    @Override
    public HttpRequest request(String httpId, T t, Class<? extends ParameterBase> rClazz) {

        if (!CollectionUtil.isEmpty(httpList)) {
            // Duplicate ids in the injected list throw IllegalStateException; an id that is not
            // present leaves http null.
            Map<String, Http> map = httpList.stream().collect(Collectors.toMap(Http::getId, Function.identity()));
            this.http = map.get(httpId);
        } else {
            this.http = HttpYamlHandler.Instance.getHttp(httpId);
        }
        this.t = t;
        this.rClazz = rClazz;
        return this;
    }

    @Override
    public <R> R request(Http http, T t, Class<? extends ParameterBase> rClazz) {
        log.info("http：{}", http);
        log.info("请求参数：{}", t, rClazz);
        log.info("要求返回泛型：{}", rClazz);
        // The JSON round trip gives an object keyed by t's serialized field names, which is what
        // convertJson looks up by property.
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(t));

        String host = http.getHost();
        String method = http.getMethod();
        String contentType = http.getHeader().getContentType();
        // t is also passed as the custom-sign object, so a sign-capable parameter class can
        // compute its own sign.
        String param = ConvertHandler.Instance.convertRequest(http, jsonObject, t);
        HttpResponse httpResponse = request(host, method, contentType, param);
        String responseText = httpResponse.body();

        JSONObject responseJsonObject = ConvertHandler.Instance.convertResponse(responseText, http.getResponse());

        // A null or empty mapped response ends the call with null instead of an empty result
        // object.
        if (CollectionUtil.isEmpty(responseJsonObject)) {
            return null;
        }

        // The cast to R is unchecked; a caller that asks for a type other than rClazz fails only
        // where the result is used.
        R r = (R) responseJsonObject.to(rClazz);

        log.info("获取泛型 R class 并通过 fastjson 反序列化: {}", r);
        return r;
    }

    /**
     * This interface hook only logs and returns null.
     */
    @Override
    public <R> R preHandle(Http http, T t, Class<? extends ParameterBase> rClazz) {
        // 前置处理
        log.info("前置请求: {} , {} , {}", http, t, rClazz);
        return null;
    }

    public HttpRequest preHandle(BiFunction<Http, T, Void> iHttpPreHandler) {
        // 前置处理
        log.info("前置自定义实现 执行器 参数: {} , {} , {}", http, t, rClazz);
        // Uses the http and t stored by request(httpId, ...), so this hook must run after that
        // call.
        iHttpPreHandler.apply(http, t);
        return this;
    }

    @Override
    public <R> R afterCompletion(Http http, T t, Class<? extends ParameterBase> rClazz) {
        return null;
    }

    @Override
    public <R> R execute() {
        return request(http, t, rClazz);
    }
}
