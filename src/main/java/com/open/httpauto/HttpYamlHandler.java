/*
 * Loads HTTP call definitions from YAML resources. getHttpAll lists the names in the autohttp
 * directory and reads each one as the classpath resource of the same name. It takes the list under
 * the top-level "http" key of each file and converts its entries to Http objects, skipping files
 * that fail to parse. getHttp rereads every file on each lookup and selects one definition by id;
 * main prints all definitions and the one with id "demo1".
 */
package com.open.httpauto;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.io.FileUtil;
import cn.hutool.log.Log;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONWriter;
import com.open.httpauto.http.Http;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.Yaml;

/**
 * http yaml 文件解析器
 */
public enum HttpYamlHandler {

    Instance;

    Log log = Log.get(IDigestHandler.class);

    /**
     * http 配置文件目录
     */
    private static final String ROOT_PATH_YML = "autohttp";

    /**
     * The top-level YAML key whose value must be a list of call definitions.
     */
    private static final String ROOT = "http";

    public static void main(String[] args) {

        List<Http> httpList = HttpYamlHandler.Instance.getHttpAll();

        System.out.println(JSON.toJSONString(httpList, JSONWriter.Feature.PrettyFormat));

        Http http = HttpYamlHandler.Instance.getHttp("demo1");

        System.out.println(JSON.toJSONString(http, JSONWriter.Feature.PrettyFormat));

    }

    /**
     * 根据 httpId 读取 http 文件
     *
     * @param httpId http id
     * @return com.open.httpauto.http.Http
     */
    public Http getHttp(String httpId) {
        log.info("根据 httpId 读取 yaml 配置文件: {}", httpId);
        List<Http> httpList = this.getHttpAll();
        if (CollectionUtil.isEmpty(httpList)) {
            return null;
        }
        // Ids must be unique across all files, otherwise toMap throws IllegalStateException; an
        // unknown id returns null.
        Map<String, Http> map = httpList.stream().collect(Collectors.toMap(Http::getId, Function.identity()));
        Http http = map.get(httpId);
        log.info("读取配置内容：{}", http);
        return http;
    }

    /**
     * 读取所有的http 配置
     *
     * @return java.util.List<com.open.httpauto.http.Http>
     */
    public List<Http> getHttpAll() {
        List<String> listFileNames = FileUtil.listFileNames(ROOT_PATH_YML);
        List<Http> httpList = new ArrayList<>();
        Yaml yaml = new Yaml();
        for (String listFileName : listFileNames) {
            Map<String,List<Map<String, Object>>> httpMap = null;
            // Names from the directory listing are opened as classpath resources under /autohttp,
            // so the listed directory and the resource path must hold the same files.
            try (InputStream inputStream = HttpYamlHandler.class.getResourceAsStream("/" + ROOT_PATH_YML + "/" + listFileName)) {
               httpMap= yaml.loadAs(inputStream,Map.class);
            } catch (Exception e) {
                // 不是指定格式的yml 文件
                log.error("读取 yaml 配置文件失败: {} ,错误：{}", listFileName, e.getLocalizedMessage(), e);
            }
            // A file that fails to load, or is empty, is skipped.
            if (null == httpMap) {
                continue;
            }
            List<Map<String, Object>> mapList = httpMap.get(ROOT);
            // Definitions from all files go into one list in file-listing order.
            List<Http> list = Convert.toList(Http.class, mapList);
            httpList.addAll(list);
        }

        return httpList;
    }
}
