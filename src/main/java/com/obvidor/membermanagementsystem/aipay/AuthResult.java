package com.obvidor.membermanagementsystem.aipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果
 * <p>
 * Reads resultStatus, result and memo like PayResult. The result text is a list of
 * key="value" pairs joined by '&amp;'; result_code ("200" when authorised), auth_code and
 * alipay_open_id are taken from it.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    /**
     * @param removeBrackets strips the double quotes around each value of result
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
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
            } else if (TextUtils.equals(name, "alipay_open_id")) {
                alipayOpenId = value;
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

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String toString() {
        return "authCode={" + authCode + "}; resultStatus={" + resultStatus + "}; memo={" + memo
                + "}; result={" + result + "}; alipayOpenId={" + alipayOpenId + "}";
    }
}
