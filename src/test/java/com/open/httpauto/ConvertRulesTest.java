package com.open.httpauto;

import cn.hutool.crypto.SecureUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.open.httpauto.http.Context;
import com.open.httpauto.http.Http;
import com.open.httpauto.http.RequestParameter;
import com.open.httpauto.http.ResponseParameter;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The rules and error paths that the jobs rest on.
 */
class ConvertRulesTest {

    static Http http(String json) {
        return JSON.parseObject(json, Http.class);
    }

    @Test
    void fillsDefaults() {
        Http http = http("{'context':{'dataType':'FORM','appId':'a1','appKey':'k1','timestamp':'Millisecond'},'request':["
                + "{'property':'appid','parameter':'app_id'},{'property':'appSecret','parameter':'secret'},"
                + "{'property':'timestamp','parameter':'ts'},{'property':'nonce','parameter':'nonce'}]}");
        Pattern pattern = Pattern.compile("app_id=(\\w+)&nonce=(\\w{16})&secret=k1&ts=(\\d+)");
        Matcher first = pattern.matcher(ConvertHandler.Instance.convertRequest(http, new JSONObject(), null));
        assertTrue(first.matches());
        assertEquals("a1", first.group(1));
        assertTrue(Math.abs(Long.parseLong(first.group(3)) - System.currentTimeMillis()) < 5000);

        http.getContext().setTimestamp("second");
        Matcher second = pattern.matcher(ConvertHandler.Instance.convertRequest(http, JSONObject.of("appid", "mine"), null));
        assertTrue(second.matches());
        assertEquals("mine", second.group(1));
        assertNotEquals(first.group(2), second.group(2));
        assertTrue(Math.abs(Long.parseLong(second.group(3)) - System.currentTimeMillis() / 1000) < 5);
    }

    @Test
    void convertsDataTypes() {
        Http http = http("{'context':{'dataType':'JSON','digest':'MD5','signKey':'key','appKey':'k'},'request':["
                + "{'property':'i','parameter':'i','dataType':'integer','sign':true},{'property':'d','parameter':'d','dataType':'Double','sign':true},"
                + "{'property':'f','parameter':'f','dataType':'FLOAT','sign':true},{'property':'l','parameter':'l','dataType':'String'},"
                + "{'property':'sign','parameter':'sig'}]}");
        JSONObject sent = JSON.parseObject(ConvertHandler.Instance.convertRequest(http, JSONObject.of("i", "12", "d", "1.5", "f", "2.5", "l", "7"), null));
        assertEquals(12, sent.get("i"));
        assertEquals(new BigDecimal("1.5"), sent.get("d"));
        assertEquals(new BigDecimal("2.5"), sent.get("f"));
        assertEquals("7", sent.get("l"));
        assertEquals(SecureUtil.md5("d=1.5&f=2.5&i=12&key=k"), sent.getString("sig"));
        assertThrows(NumberFormatException.class, () -> ConvertHandler.Instance.convertRequest(http, JSONObject.of("d", "1", "f", "1"), null));
    }

    @Test
    void unknownDataTypeGivesNullAndJsonWithoutDigestIsPlain() {
        Http http = http("{'context':{'dataType':'XML'},'request':[{'property':'a','parameter':'a'}]}");
        assertNull(ConvertHandler.Instance.convertRequest(http, JSONObject.of("a", "1"), null));
        http.getContext().setDataType("json");
        assertEquals(JSONObject.of("a", "1"), JSON.parseObject(ConvertHandler.Instance.convertRequest(http, JSONObject.of("a", "1"), null)));
    }

    @Test
    void md5SignHonoursEmptySignAndCase() {
        List<RequestParameter> params = JSON.parseArray("[{'parameter':'b','sign':true},{'parameter':'a','sign':true},{'parameter':'c'}]", RequestParameter.class);
        JSONObject values = JSONObject.of("a", "1", "c", "3");
        Context context = JSON.parseObject("{'digest':'MD5','signKey':'key','appKey':'k','upperLower':'upper'}", Context.class);
        assertEquals(SecureUtil.md5("a=1&key=k").toUpperCase(), DigestEnum.MD5.md5Sign(params, values, context));

        context.setEmptySign(true);
        context.setUpperLower("LOWER");
        assertEquals(SecureUtil.md5("a=1&b=&key=k"), DigestEnum.MD5.md5Sign(params, values, context));

        context.setSignKey(" ");
        assertEquals(SecureUtil.md5("a=1&b=k"), DigestEnum.MD5.md5Sign(params, values, context));

        context.setDigest("AES");
        assertNull(DigestEnum.MD5.md5Sign(params, values, context));
    }

    @Test
    void responseThatIsNotAnObjectGivesNull() {
        List<ResponseParameter> params = JSON.parseArray("[{'property':'x','parameter':'a'}]", ResponseParameter.class);
        assertEquals(JSONObject.of("x", 1), ConvertHandler.Instance.convertResponse("{\"a\":1,\"b\":2}", params));
        assertNull(ConvertHandler.Instance.convertResponse("[{\"a\":1}]", params));
        assertNull(ConvertHandler.Instance.convertResponse(" {\"a\":1}", params));
        assertNull(ConvertHandler.Instance.convertResponse(null, params));
        params.add(params.get(0));
        assertNull(ConvertHandler.Instance.convertResponse("{\"a\":1}", params));
    }
}
