/*
 * Builds request signatures and AES payloads from a Context. md5Sign picks the parameters flagged
 * for signing and has sort join them as key=value pairs in key order, with the app key appended.
 * It then hashes that text with MD5 and applies the configured letter case. aesEncrypt and
 * aesDecode build a hutool AES cipher from the context's mode, padding, key and IV, with mode and
 * padding resolved through getMode and getPadding. md5Sign and aesEncrypt return null unless the
 * context's digest setting names their own algorithm.
 */
package com.open.httpauto;

import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.AES;
import cn.hutool.log.Log;

import com.alibaba.fastjson2.JSONObject;
import com.open.httpauto.http.Context;
import com.open.httpauto.http.RequestParameter;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public interface IDigestHandler {

    /**
     * Interface fields are implicitly public static final, so this one logger is shared by every
     * implementation.
     */
    static Log log = Log.get(IDigestHandler.class);

    /**
     * The default body returns null; implementations may override it.
     */
    default String sign(String signKey){
        return null;
    }

    default String md5Sign(List<RequestParameter> requestParameterList, JSONObject paramJsonObject, Context context){

        log.info("md5 签名参数 : {} , {} , {}" , requestParameterList , paramJsonObject , context);

        DigestEnum digestEnum = DigestEnum.getEnum(context.getDigest());


        // A digest setting that does not map to MD5 yields null rather than a signature.
        if(DigestEnum.MD5!=digestEnum){
            return null;
        }

        // A blank sign key becomes null, so sort appends the app key with no key name in front of
        // it.
        String signKey = StrUtil.isBlank(context.getSignKey()) ? null : context.getSignKey();

        String appKey = context.getAppKey();

        boolean emptySign = context.isEmptySign();

        String signText = sort(requestParameterList, paramJsonObject , signKey , appKey , emptySign);
        log.info("签名 排序后明文: {}" , signText);
        // SecureUtil.md5 returns the hex digest. Its letter case is then set by the context's
        // upper/lower setting, and an unrecognised setting leaves it unchanged.
        String sign = SecureUtil.md5(signText);
        log.info("签名 原密文: {}" , sign);

        UpperLowerEnum upperLowerEnum = UpperLowerEnum.getEnum(context.getUpperLower());
        sign = null!=upperLowerEnum?upperLowerEnum.format(sign):sign;
        log.info("签名 最终密文: {}" , sign);

        return sign;
    }

    /**
     * Reads each signed parameter's value from paramJsonObject by name and joins the pairs in
     * ascending key order. TreeMap uses natural String order, so uppercase names sort before
     * lowercase ones. Example: signed a and b, with a=1 and b absent, emptySign false and appKey
     * K, gives the text a=1. With signKey s it becomes a=1&s=K, and with no sign key it becomes
     * a=1K.
     */
    default String sort(List<RequestParameter> parameterList,JSONObject paramJsonObject , String signKey , String appKey , boolean emptySign) {

        // Collectors.toMap throws IllegalStateException if two signed parameters share a name, so
        // signed names must be unique.
        @SuppressWarnings("rawtypes")
        Map<String,RequestParameter> map = parameterList.stream().filter(requestParameter -> requestParameter.isSign())
                .collect(Collectors.toMap(RequestParameter::getParameter,
                        Function.identity()));

        TreeMap<String,RequestParameter> treeMap = new TreeMap<>(map);

        List<String> textList = new LinkedList<>();
        treeMap.forEach((key,requestParameter) -> {

            String value = paramJsonObject.getString(requestParameter.getParameter());

            // A missing or JSON-null value is kept as key= only when emptySign is set; otherwise
            // the parameter is left out.
            if(Objects.isNull(value) && emptySign ){//值是空的，并参与签名

                textList.add(key.concat("=").concat(""));

            }else if (!Objects.isNull(value)){
                textList.add(key.concat("=").concat(value));
            }



        });

        String text = String.join("&", textList);

        if (StrUtil.isNotBlank(signKey)){
            text =text.concat("&"+signKey+"=").concat(appKey);
        }else {
            text =text.concat(appKey);
        }

        log.info("排序明文：{}" ,text);

        return text;

    }

    /**
     * Encrypts the UTF-8 bytes of data and returns Base64 text, or returns null unless the
     * context's digest maps to AES. The key and IV bytes come straight from the context strings,
     * so their lengths must suit AES and the chosen mode.
     */
    default String aesEncrypt(String data, Context context){

        log.info("aes 加密参数：{}",data,context);

        DigestEnum digestEnum = DigestEnum.getEnum(context.getDigest());

        if(DigestEnum.AES!=digestEnum){
            return null;
        }




        Mode mode = getMode(context.getMode());

        Padding padding = getPadding(context.getPadding());

        log.info("aes 模式: {} ,padding: {} " ,mode, padding);

        String key = context.getKey();
        String iv = context.getIv();

        AES aes = new AES(mode, padding,
                new SecretKeySpec(key.getBytes(), "AES"),
                new IvParameterSpec(iv.getBytes())
        );

        String result= aes.encryptBase64(data, StandardCharsets.UTF_8);

        log.info("签名结果：{}" ,result);


        return result;

    }

    /**
     * Reverses aesEncrypt using the same context settings. Unlike aesEncrypt, it does not check
     * the context's digest setting.
     */
    default String aesDecode(String data, Context context){


        Mode mode = getMode(context.getMode());

        Padding padding = getPadding(context.getPadding());

        String key = context.getKey();
        String iv = context.getIv();

        AES aes = new AES(mode, padding,
                new SecretKeySpec(key.getBytes(), "AES"),
                new IvParameterSpec(iv.getBytes())
        );

        return aes.decryptStr(data,StandardCharsets.UTF_8);
    }

    /**
     * Matches the name case-insensitively, so cbc and CBC both give Mode.CBC; a null name matches
     * nothing.
     */
    default Mode getMode(String modeStr){

        //AES模式选择，未匹配时返回 null，由调用方处理
        Mode mode = null;

        if(Mode.NONE.name().equalsIgnoreCase(modeStr)){
            mode = Mode.NONE;//NONE 表示不在模式
        }else if(Mode.CBC.name().equalsIgnoreCase(modeStr)){
            mode = Mode.CBC;//密码块链接（CBC）
        }else if(Mode.CFB.name().equalsIgnoreCase(modeStr)){
            mode = Mode.CFB;//密码反馈（CFB）
        }else if(Mode.CTR.name().equalsIgnoreCase(modeStr)){
            mode = Mode.CTR;//计数器（CTR）
        }else if(Mode.CTS.name().equalsIgnoreCase(modeStr)){
            mode = Mode.CTS;//密文窃取（CTS）
        }else if(Mode.ECB.name().equalsIgnoreCase(modeStr)){
            mode = Mode.ECB;//电码本（ECB）
        }else if(Mode.OFB.name().equalsIgnoreCase(modeStr)){
            mode = Mode.OFB;//输出反馈（OFB）
        }else if(Mode.PCBC.name().equalsIgnoreCase(modeStr)){
            mode = Mode.PCBC;//带密码块链接模式（PCBC）
        }

        return mode;

    }

    /**
     * Uses the same case-insensitive name lookup as getMode, over hutool's Padding constants.
     */
    default  Padding getPadding(String paddingStr){

        //AES填充方式，如果填充要和加密时一致；未匹配时返回 null，由调用方处理
        Padding padding = null;

        if(Padding.NoPadding.name().equalsIgnoreCase(paddingStr)){
            padding = Padding.NoPadding;
        }else if(Padding.ZeroPadding.name().equalsIgnoreCase(paddingStr)){
            padding = Padding.ZeroPadding;
        }else if(Padding.ISO10126Padding.name().equalsIgnoreCase(paddingStr)){
            padding = Padding.ISO10126Padding;
        }else if(Padding.OAEPPadding.name().equalsIgnoreCase(paddingStr)){
            padding = Padding.OAEPPadding;
        }else if(Padding.PKCS1Padding.name().equalsIgnoreCase(paddingStr)){
            padding = Padding.PKCS1Padding;
        }else if(Padding.PKCS5Padding.name().equalsIgnoreCase(paddingStr)){
            padding = Padding.PKCS5Padding;
        }else if(Padding.SSL3Padding.name().equalsIgnoreCase(paddingStr)){
            padding = Padding.SSL3Padding;
        }

        return padding;
    }


}
