/*
 * Turns a caller's request object into the text sent for a configured HTTP call, and maps a JSON
 * response back onto renamed fields. convertRequest first lets init fill per-call defaults (app
 * id, app key, timestamp, nonce) into the request parameters. convertJson then builds an object
 * keyed by parameter names, and the context's data type picks compact JSON or sorted key=value
 * pairs. The digest setting then picks AES encryption, an MD5 sign, or a sign computed by the
 * caller's own object. convertResponse accepts only text shaped like a JSON object and hands it to
 * convertData, which recursively keeps the listed keys under their property names.
 */
package com.open.httpauto;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;
import com.open.httpauto.http.Context;
import com.open.httpauto.http.Http;
import com.open.httpauto.http.ParameterBase;
import com.open.httpauto.http.RequestParameter;
import com.open.httpauto.http.ResponseParameter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum ConvertHandler {
    /**
     * Single shared instance; the handler keeps no per-call state besides the logger, so
     * concurrent calls share only the RequestParameter lists they are given.
     */
    Instance;

    Log log = Log.get(ConvertHandler.class);

    /**
     * 请求之前转换 加密等等
     *
     * @param paramJsonObject 请求数据
     * @return java.lang.String
     */
    public String convertRequest(Http http, JSONObject paramJsonObject, Object obj) {
        // Returns JSON text for the JSON data type and "&"-joined pairs for FORM or QUERY. The obj
        // argument matters only for FORM or QUERY when the digest is neither AES nor MD5.
        log.info("转换请求参数: {} , {} , {}", http, paramJsonObject, obj);
        Context context = http.getContext();
        HttpDataType httpDataType = HttpDataType.getEnum(context.getDataType());
        // init changes the default values of the given list in place and returns that same list,
        // so the config objects carry the latest timestamp and nonce after the call.
        List<RequestParameter> requestParameterList = init(http.getRequest(), context);
        log.info("初始化后 请求参数默认值：{}", requestParameterList);
        // getEnum returns null for an unknown or missing digest name, which matches no branch
        // below and leaves the plain output.
        DigestEnum digestEnum = DigestEnum.getEnum(context.getDigest());
        // The actual AES and MD5 work goes through this handler; the DigestEnum value only selects
        // the branch.
        IDigestHandler iDigestHandler = new SimpleDigestHandler();
        // 转化请求
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Collectors.toMap throws IllegalStateException when two parameters share a property.
        // Properties that differ only in case collapse into one key in this case-insensitive map,
        // with the later entry kept.
        map.putAll(requestParameterList.stream().collect(Collectors.toMap(RequestParameter::getProperty, RequestParameter::getParameter)));
        // Case-insensitive lookup, like the matching in init. It is null when no request parameter
        // has the Sign property.
        String signParameter = map.get(ParameterBase.Property.Sign.property);

        // 转换请求格式
        String text = null;
        // An unknown data type leaves text null, and null is returned.
        if (HttpDataType.JSON == httpDataType) {
            JSONObject jsonObject = convertJson(requestParameterList, paramJsonObject, context);
            if (DigestEnum.AES == digestEnum) {
                text = iDigestHandler.aesEncrypt(jsonObject.toJSONString(), context);
            } else if (DigestEnum.MD5 == digestEnum) {
                // The sign is computed over the object before the sign field is added. The result
                // is then pretty-printed, unlike the compact AES and plain outputs.
                String sign = iDigestHandler.md5Sign(requestParameterList, jsonObject, context);
                jsonObject.put(signParameter, sign);
                text = jsonObject.toJSONString(JSONWriter.Feature.PrettyFormat);
            } else {
                text = jsonObject.toJSONString();
            }
        } else if (HttpDataType.FORM == httpDataType || HttpDataType.QUERY == httpDataType) {
            // 先转换为链接请求
            text = convertPlain(requestParameterList, paramJsonObject, context);
            // A separate object keyed by parameter names is built here because the sign and the
            // custom conversion need named fields, not the joined text.
            JSONObject jsonObject = convertJson(requestParameterList, paramJsonObject, context);
            // Only the custom-sign branch reads this key.
            String signKey = context.getSignKey();
            if (DigestEnum.AES == digestEnum) {
                text = iDigestHandler.aesEncrypt(text, context);
            } else if (DigestEnum.MD5 == digestEnum) {
                String sign = iDigestHandler.md5Sign(requestParameterList, jsonObject, context);
                // The sign pair goes after the sorted pairs and is named by the parameter of the
                // Sign property. With no pairs the text starts with "&".
                text = text.concat("&").concat(signParameter).concat("=").concat(sign);
            } else if (null != obj) {
                // 自定义实现
                Object o = Convert.convert(obj.getClass(), jsonObject);
                if (o instanceof ParameterBase) {
                    ParameterBase parameterBase = (ParameterBase) o;
                    // The secret on the converted object is set from the context's app key, the
                    // same source init uses for the AppSecret default.
                    parameterBase.setAppSecret(context.getAppKey());
                }
                if (o instanceof IDigestHandler) {
                    // 签名
                    IDigestHandler digestHandler = (IDigestHandler) o;
                    // If the converted object is not an IDigestHandler, no sign is appended and
                    // text stays the plain pairs.
                    String sign = digestHandler.sign(signKey);
                    text = text.concat("&").concat(signParameter).concat("=").concat(sign);
                }
            }
        }
        log.info("转换请求参数: {}", text);
        return text;
    }

    /**
     * 初始化请求参数默认值
     *
     * @param requestParameterList 默认参数默认需要的值
     * @param context              当前上下文
     * @return java.util.List<com.open.httpauto.http.RequestParameter>
     */
    private List<RequestParameter> init(List<RequestParameter> requestParameterList, Context context) {
        // A null or empty list is returned as is; every later use in convertRequest streams or
        // loops over it.
        if (CollectionUtil.isEmpty(requestParameterList)) {
            return requestParameterList;
        }
        for (RequestParameter requestParameter : requestParameterList) {
            // Properties are matched case-insensitively, and each call overwrites earlier
            // defaults. convertJson uses these defaults only where the caller supplied no value.
            if (ParameterBase.Property.Appid.property.equalsIgnoreCase(requestParameter.getProperty())) {
                requestParameter.setDefaultValue(context.getAppId());
            }
            if (ParameterBase.Property.AppSecret.property.equalsIgnoreCase(requestParameter.getProperty())) {
                requestParameter.setDefaultValue(context.getAppKey());
            }
            if (ParameterBase.Property.Timestamp.property.equalsIgnoreCase(requestParameter.getProperty())) {
                // The timestamp form is chosen by the context's timestamp setting and stored as
                // text.
                Long timestamp = TimestampEnum.getEnum(context.getTimestamp()).getTime();
                requestParameter.setDefaultValue(String.valueOf(timestamp));
            }
            if (ParameterBase.Property.Nonce.property.equalsIgnoreCase(requestParameter.getProperty())) {
                // A fresh 16-character random string is generated per call, so two calls never
                // reuse a stored nonce.
                requestParameter.setDefaultValue(RandomUtil.randomString(16));
            }
        }
        return requestParameterList;
    }

    /**
     * 转化请求 根据 请求结果参数 转化为响应指定mode 格式
     *
     * @param json                  请求返回的json
     * @param responseParameterList 响应参数
     * @return com.alibaba.fastjson2.JSONObject
     */
    public JSONObject convertResponse(String json, List<ResponseParameter> responseParameterList) {
        log.info("转化请求后响应结果 参数: {} , {}", json, responseParameterList);
        // A null json makes startsWith throw; the catch below turns that, and every other failure,
        // into a null result.
        try {
            // Only text that starts with "{" and ends with "}" is parsed, so a top-level array or
            // text padded with whitespace yields null.
            if (!json.startsWith("{") || !json.endsWith("}")) {
                return null;
            }

            JSONObject jsonObject = JSON.parseObject(json);
            // 类型不正确
            if (null == jsonObject) {
                return null;
            }
            // The map is keyed by the field name found in the response body. Duplicate names throw
            // inside the try, so the method returns null.
            Map<String, ResponseParameter> responseParameterMap = responseParameterList.stream().collect(Collectors.toMap(ResponseParameter::getParameter, Function.identity()));
            // The cast holds because convertData returns a JSONObject for a JSONObject input.
            JSONObject responseJson = (JSONObject) convertData(jsonObject, responseParameterMap);
            log.info("转化请求后响应结果: {}", responseJson);
            return responseJson;
        } catch (Exception e) {
            log.error("转化请求后响应结果,错误：{}", e.getLocalizedMessage(), e);
            return null;
        }
    }

    /**
     * 递归包装数据
     *
     * @param obj                  响应的原始数据
     * @param responseParameterMap 响应数据
     * @return java.lang.Object
     */
    public Object convertData(Object obj, Map<String, ResponseParameter> responseParameterMap) {
        log.info("递归包装数据，响应的原始数据： {} ,响应数据： {}", obj, responseParameterMap);
        // Example: body {"code":0,"msg":"ok","x":1} with parameters code→status and msg→message
        // gives {"status":0,"message":"ok"}. The key "x" has no parameter and is dropped.
        if (obj instanceof JSONObject) {
            JSONObject responseJson = new JSONObject();
            JSONObject dataJSONObject = (JSONObject) obj;
            dataJSONObject.forEach((key, value) -> {
                ResponseParameter responseParameter = responseParameterMap.get(key);
                if (null == responseParameter) {
                    return;
                }
                String property = responseParameter.getProperty();
                if (value instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) value;
                    // A nested object is mapped with the child parameter list of its own entry; a
                    // null child list throws NullPointerException here.
                    Map<String, ResponseParameter> map = responseParameter.getData().stream().collect(Collectors.toMap(ResponseParameter::getParameter, Function.identity()));
                    //递归包装数据
                    JSONObject result = (JSONObject) convertData(jsonObject, map);
                    responseJson.put(property, result);
                } else if (value instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) value;
                    // The array's elements share one child map, since every element is converted
                    // with the same parameters.
                    Map<String, ResponseParameter> map = responseParameter.getData().stream().collect(Collectors.toMap(ResponseParameter::getParameter, Function.identity()));
                    //递归包装数据
                    JSONArray result = (JSONArray) convertData(jsonArray, map);
                    responseJson.put(property, result);
                } else {
                    responseJson.put(property, value);
                }
            });
            return responseJson;
        } else if (obj instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) obj;
            JSONArray array = new JSONArray();
            jsonArray.forEach(o -> {
                // Only object elements are kept, so an array of numbers or strings comes back
                // empty.
                if (o instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) o;
                    array.add(convertData(jsonObject, responseParameterMap));
                }

            });
            return array;
        }
        // Any input that is neither an object nor an array yields null.
        return null;
    }

    /**
     * 响应参数映射
     *
     * @param responseParameterList 响应参数
     * @return java.util.Map<java.lang.String, com.open.httpauto.http.ResponseParameter>
     */
    public Map<String, ResponseParameter> convertResponseParameterToMap(List<ResponseParameter> responseParameterList) {
        // Builds the same parameter-name map that convertResponse builds inline, and throws
        // IllegalStateException on duplicate names.
        return responseParameterList
                .stream()
                .collect(Collectors.toMap(ResponseParameter::getParameter, Function.identity()));
    }

    /**
     * 转为链接格式
     *
     * @param requestParameterList 请求参数
     * @param paramJsonObject      转化的值
     * @return java.lang.String
     */
    private String convertPlain(List<RequestParameter> requestParameterList, JSONObject paramJsonObject, Context context) {
        // Converts by parameter name again, independently of any object the caller built.
        JSONObject jsonObject = convertJson(requestParameterList, paramJsonObject, context);
        // The TreeMap uses natural, case-sensitive key order, so uppercase keys sort before
        // lowercase ones.
        TreeMap<String, Object> treeMap = new TreeMap<String, Object>(jsonObject);
        List<String> textList = new LinkedList<>();
        treeMap.forEach((key, obj) -> {
            // Example: {b=2, a=1, c=null} gives "a=1&b=2"; null values are skipped and values are
            // not URL-encoded. An empty object gives "".
            if (!Objects.isNull(obj)) {
                textList.add(key.concat("=").concat(obj.toString()));
            }
        });

        // 链接格式
        String text = String.join("&", textList);
        log.info("转化为链接格式: {}", text);
        return text;
    }

    /**
     * 转为json 格式
     *
     * @param requestParameterList 请求参数 一般是默认全部加密和签名字段
     * @param paramJsonObject      请求转化 参数
     * @return com.alibaba.fastjson2.JSONObject
     */
    private JSONObject convertJson(List<RequestParameter> requestParameterList, JSONObject paramJsonObject, Context context) {
        log.info("转换数据为json 格式 请求参数：{} , {} , {}", requestParameterList, paramJsonObject, context);
        JSONObject jsonObject = new JSONObject();
        for (RequestParameter requestParameter : requestParameterList) {
            // The caller's value is read by property name but stored under the parameter name,
            // which renames fields. A missing value with no default is stored as null.
            Object value = paramJsonObject.get(requestParameter.getProperty());
            // 使用默认值
            if (Objects.isNull(value) && StrUtil.isNotBlank(requestParameter.getDefaultValue())) {
                value = requestParameter.getDefaultValue();
            }
            // The data type is matched case-insensitively. Example: "12" with "integer" gives 12.
            // A null value parses "null" and throws NumberFormatException. Any other data type
            // puts the value as it is.
            if (StrUtil.isNotBlank(requestParameter.getDataType())) {
                if (requestParameter.getDataType().equalsIgnoreCase(Integer.class.getSimpleName())) {
                    jsonObject.put(requestParameter.getParameter(), Integer.parseInt(String.valueOf(value)));
                } else if (requestParameter.getDataType().equalsIgnoreCase(Double.class.getSimpleName())) {
                    jsonObject.put(requestParameter.getParameter(), Double.parseDouble(String.valueOf(value)));
                } else if (requestParameter.getDataType().equalsIgnoreCase(Float.class.getSimpleName())) {
                    jsonObject.put(requestParameter.getParameter(), Float.parseFloat(String.valueOf(value)));
                } else {
                    jsonObject.put(requestParameter.getParameter(), value);
                }
            } else {
                jsonObject.put(requestParameter.getParameter(), value);
            }
        }
        log.info("转换数据为json 格式：{}", jsonObject);
        return jsonObject;
    }

}
