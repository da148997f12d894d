/*
 * Turns an Alipay auth response map into fields. The three top-level values are copied as they
 * are, then the result string is split into pairs, and only result_code and auth_code are kept.
 */
package com.ixtatec.alipay;

import java.util.Map;

/**
 * 支付宝授权的应答：Map 含 resultStatus、result、memo；result 是 "key=value&key=value" 形式的串，
 * 其中 result_code 为 "200" 表示授权成功。removeBrackets 为 true 时去掉值两端的双引号。
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves every field null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        // Without a result string, only the three top-level fields are set.
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            // Pairs with no = are skipped. The split is at the first =, so a value may itself
            // contain =.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // With removeBrackets, result_code="200" yields 200. A single quote character on its
            // own is left as is, because the value must be at least 2 characters long.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
