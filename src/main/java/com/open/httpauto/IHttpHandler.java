/*
 * Contract for handlers that send HTTP requests with typed parameters, plus a default sender built
 * on hutool's HTTP client. The abstract overloads and hooks are left to implementations. The
 * default request method builds a GET or POST, sets the content type, executes the request and
 * logs both the request and the response.
 */
package com.open.httpauto;

import cn.hutool.http.HttpResponse;
import cn.hutool.log.Log;

import com.open.httpauto.http.Http;
import com.open.httpauto.http.ParameterBase;

public interface IHttpHandler<T extends ParameterBase>{

    static Log log = Log.get(IHttpHandler.class);

    /**
     * HttpRequest here is the type in this package, which is why hutool's class of the same name
     * is written fully qualified below.
     */
    HttpRequest request(String httpId,T parameter,Class<? extends ParameterBase> rClazz);

    <R> R request(Http http,T requestParameter,Class<? extends ParameterBase> rClazz);

    <R> R preHandle(Http http,T requestParameter,Class<? extends ParameterBase> rClazz);

    <R> R afterCompletion(Http http,T requestParameter,Class<? extends ParameterBase> rClazz);

    <R> R  execute();

    /**
     * 发送http请求
     * @param host :域名
     * @param method :请求方法: GET ,POST
     * @param contentType :内容格式: Content-Type
     * @param param :请求参数
     * @return 响应
     */
    default HttpResponse request(String host,String method,String contentType,String param){

        HttpMethodEnum httpMethod = HttpMethodEnum.getEnum(method);

        cn.hutool.http.HttpRequest httpRequest = null;

        if(HttpMethodEnum.GET == httpMethod ){

            host = host.endsWith("?") ? host + param : host + "?" + param;

            httpRequest = cn.hutool.http.HttpRequest.get(host);

        }else if(HttpMethodEnum.POST == httpMethod){

            httpRequest = cn.hutool.http.HttpRequest.post(host).body(param);

        }

        HttpResponse httpResponse = httpRequest.contentType(contentType).execute();
        log.info("请求: {}",httpRequest.toString());
        log.info("响应：{}",httpResponse.toString());
        return httpResponse;
    }


}
