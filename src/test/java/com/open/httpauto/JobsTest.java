package com.open.httpauto;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.crypto.SecureUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.open.httpauto.http.Http;
import com.open.httpauto.http.ParameterBase;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * One test a job, against a JDK HttpServer on 127.0.0.1 that stands for the remote API.
 */
class JobsTest {

    static final String NESTED = "{\"code\":0,\"extra\":1,\"data\":{\"order_no\":\"A1\","
            + "\"items\":[{\"sku\":\"s1\",\"qty\":2},{\"sku\":\"s2\",\"qty\":1}]}}";

    static HttpServer server;
    static volatile String method, query, body, contentType;

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Order extends ParameterBase {
        private String orderNo;
        private String note;
        private Integer amount;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Echo extends ParameterBase {
        private String method;
        private String query;
        private String body;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class SignedOrder extends ParameterBase implements IDigestHandler {
        private String orderNo;

        @Override
        public String sign(String signKey) {
            return SecureUtil.md5(orderNo + "&" + signKey + "=" + getAppSecret());
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class OrderResult extends ParameterBase {
        private Integer status;
        private Detail order;
    }

    @Data
    public static class Detail {
        private String orderNo;
        private List<Item> items;
    }

    @Data
    public static class Item {
        private String sku;
        private Integer quantity;
    }

    @BeforeAll
    static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            query = exchange.getRequestURI().getRawQuery();
            body = IoUtil.read(exchange.getRequestBody(), StandardCharsets.UTF_8);
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            JSONObject echo = new JSONObject();
            echo.put("method", method);
            echo.put("query", query);
            echo.put("body", body);
            String answer = exchange.getRequestURI().getPath().equals("/nested") ? NESTED : echo.toJSONString();
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String yaml = ResourceUtil.readUtf8Str("jobs.yml").replace("${port}", String.valueOf(server.getAddress().getPort()));
        File root = new File(JobsTest.class.getResource("/").toURI());
        FileUtil.writeUtf8String(yaml, new File(root, "autohttp/jobs.yml"));
        // Neither of these holds a definition; both are skipped.
        FileUtil.writeUtf8String("http: [", new File(root, "autohttp/broken.yml"));
        FileUtil.writeUtf8String("", new File(root, "autohttp/empty.yml"));
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    static Order order(String orderNo) {
        Order order = new Order();
        order.setOrderNo(orderNo);
        return order;
    }

    static String sign(String pairs, String appKey) {
        return SecureUtil.md5(pairs + "&key=" + appKey);
    }

    @Test
    void readsDefinitionsFromYaml() {
        List<Http> all = HttpYamlHandler.Instance.getHttpAll();
        assertEquals(6, all.size());
        Http http = HttpYamlHandler.Instance.getHttp("formMd5");
        assertEquals("POST", http.getMethod());
        assertEquals("application/x-www-form-urlencoded", http.getHeader().getContentType());
        assertEquals("secret1", http.getContext().getAppKey());
        assertEquals("app_id", http.getRequest().get(0).getParameter());
        assertTrue(http.getRequest().get(0).isSign());
        assertFalse(http.getRequest().get(4).isSign());
        assertEquals("qty", HttpYamlHandler.Instance.getHttp("nested").getResponse().get(1).getData().get(1).getData().get(1).getParameter());
        assertNull(HttpYamlHandler.Instance.getHttp("unknown"));
    }

    @Test
    void sendsSignedFormAndQuery() {
        Order order = order("A1");
        order.setNote("n");
        Echo echo = (Echo) new SimpleHttpRequest<Order>().request("formMd5", order, Echo.class).execute();
        Matcher m = Pattern.compile("app_id=app1&nonce_str=(\\w{16})&note=n&order_no=A1&timestamp=(\\d+)&sign=(\\w+)").matcher(body);
        assertTrue(m.matches(), body);
        assertEquals("POST", echo.getMethod());
        assertEquals(body, echo.getBody());
        assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
        String pairs = "app_id=app1&nonce_str=" + m.group(1) + "&order_no=A1&timestamp=" + m.group(2);
        assertEquals(sign(pairs, "secret1").toUpperCase(), m.group(3));
        assertTrue(Math.abs(Long.parseLong(m.group(2)) - System.currentTimeMillis() / 1000) < 5);

        echo = (Echo) new SimpleHttpRequest<Order>().request("queryMd5", order("B2"), Echo.class).execute();
        assertEquals("GET", method);
        assertEquals("app_id=app2&order_no=B2&sign=" + sign("app_id=app2&order_no=B2", "secret2"), query);
        assertEquals(query, echo.getQuery());
    }

    @Test
    void sendsSignedJson() {
        Order order = order("A1");
        order.setAmount(250);
        new SimpleHttpRequest<Order>().request("jsonMd5", order, Echo.class).execute();
        JSONObject sent = JSON.parseObject(body);
        assertEquals(250, sent.get("total"));
        assertEquals(sign("app_id=app1&order_no=A1&total=250", "secret1").toUpperCase(), sent.getString("signature"));
        assertEquals(4, sent.size());
    }

    @Test
    void sendsAesEncryptedJson() {
        new SimpleHttpRequest<Order>().request("jsonAes", order("A1"), Echo.class).execute();
        assertNotEquals('{', body.charAt(0));
        Http http = HttpYamlHandler.Instance.getHttp("jsonAes");
        String plain = new SimpleDigestHandler().aesDecode(body, http.getContext());
        assertEquals(JSON.parseObject("{\"app_id\":\"app1\",\"order_no\":\"A1\"}"), JSON.parseObject(plain));
    }

    @Test
    void appendsCustomSign() {
        SignedOrder order = new SignedOrder();
        order.setOrderNo("A1");
        new SimpleHttpRequest<SignedOrder>().request("formCustom", order, Echo.class).execute();
        assertEquals("orderNo=A1&sign=" + SecureUtil.md5("A1&key=secret3"), body);
    }

    @Test
    void picksFromGivenListWithPreHandle() {
        List<Http> list = new ArrayList<>(HttpYamlHandler.Instance.getHttpAll());
        Http listOnly = HttpYamlHandler.Instance.getHttp("queryMd5");
        listOnly.setId("listOnly");
        listOnly.setHost(listOnly.getHost() + "/list");
        list.add(listOnly);
        Order order = order("C3");
        Object[] seen = new Object[2];
        Echo echo = (Echo) HttpRequest.<Order>builder().httpList(list).build()
                .request("listOnly", order, Echo.class)
                .preHandle((http, t) -> {
                    seen[0] = http;
                    seen[1] = t;
                    return null;
                })
                .execute();
        assertSame(listOnly, seen[0]);
        assertSame(order, seen[1]);
        assertTrue(echo.getQuery().startsWith("app_id=app2&order_no=C3&sign="));
    }

    @Test
    void mapsNestedResponse() {
        OrderResult result = (OrderResult) new SimpleHttpRequest<Order>().request("nested", order("A1"), OrderResult.class).execute();
        assertEquals("order_no=A1", body);
        assertEquals(0, result.getStatus());
        assertEquals("A1", result.getOrder().getOrderNo());
        assertEquals(2, result.getOrder().getItems().size());
        assertEquals("s2", result.getOrder().getItems().get(1).getSku());
        assertEquals(1, result.getOrder().getItems().get(1).getQuantity());

        JSONObject mapped = ConvertHandler.Instance.convertResponse(NESTED, HttpYamlHandler.Instance.getHttp("nested").getResponse());
        assertEquals(JSON.parseObject("{\"status\":0,\"order\":{\"orderNo\":\"A1\",\"items\":[{\"sku\":\"s1\",\"quantity\":2},"
                + "{\"sku\":\"s2\",\"quantity\":1}]}}"), mapped);
    }
}
