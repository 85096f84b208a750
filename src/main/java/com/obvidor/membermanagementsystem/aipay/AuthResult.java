package com.obvidor.membermanagementsystem.aipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果
 * <p>
 * Reads resultStatus and result like PayResult. The result text is a list of key="value" pairs
 * joined by '&amp;'; result_code ("200" when authorised) and auth_code are taken from it.
 */
public class AuthResult extends PayResult {
    private String resultCode;
    private String authCode;

    /**
     * @param removeBrackets strips the double quotes around each value of result
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult);
        if (TextUtils.isEmpty(getResult())) {
            return;
        }
        for (String pair : getResult().split("&")) {
            int index = pair.indexOf('=');
            if (index < 0) {
                continue;
            }
            String name = pair.substring(0, index);
            String value = pair.substring(index + 1);
            if (removeBrackets) {
                value = removeBrackets(value);
            }
            if (TextUtils.equals(name, "result_code")) {
                resultCode = value;
            } else if (TextUtils.equals(name, "auth_code")) {
                authCode = value;
            }
        }
    }

    private String removeBrackets(String value) {
        if (value.startsWith("\"")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
