package com.obvidor.membermanagementsystem.aipay;

import java.util.Map;

/**
 * 支付宝支付结果
 * <p>
 * Reads the map that PayTask.payV2 returns. resultStatus "9000" means paid; result is the signed
 * order result text.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
