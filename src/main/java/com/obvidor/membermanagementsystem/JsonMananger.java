package com.obvidor.membermanagementsystem;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.xutils.ex.HttpException;

/**
 * Json 解析
 * <p>
 * Turns the server's JSON text into beans with fastjson. A bean field typed String receives the
 * raw JSON text of a nested object or array, which is how DataContent is read and parsed again.
 */
public class JsonMananger {
    /**
     * Code carried by the HttpException thrown for text that does not parse.
     */
    private static final int JSON_ERROR_CODE = -1;

    /**
     * Throws HttpException when the text is empty, is not JSON or does not fit the bean, so
     * callers handle a bad answer in their HttpException catch instead of crashing.
     */
    public static <T> T jsonToBean(String json, Class<T> cls) throws HttpException {
        T bean;
        try {
            bean = JSON.parseObject(json, cls);
        } catch (Exception e) {
            throw new HttpException(JSON_ERROR_CODE, "json parse error: " + e.getMessage());
        }
        if (bean == null) {
            throw new HttpException(JSON_ERROR_CODE, "json is empty");
        }
        return bean;
    }

    /**
     * The text must be a JSON array; an empty array gives an empty list, never null.
     */
    public static <T> List<T> jsonToList(String json, Class<T> cls) throws HttpException {
        List<T> list;
        try {
            list = JSON.parseArray(json, cls);
        } catch (Exception e) {
            throw new HttpException(JSON_ERROR_CODE, "json parse error: " + e.getMessage());
        }
        if (list == null) {
            throw new HttpException(JSON_ERROR_CODE, "json is empty");
        }
        return list;
    }
}
