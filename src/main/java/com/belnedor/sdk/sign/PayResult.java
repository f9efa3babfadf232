/*
 * Keeps only the text inside the braces after resultStatus=; null input or no match leaves
 * resultStatus null.
 */
package com.belnedor.sdk.sign;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析支付宝返回: resultStatus={..};result={..};memo={..}
 */
public class PayResult {

    public String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // For "resultStatus={42};memo={}" this gives 42, and "resultStatus={}" gives an empty
        // string.
        Matcher m = Pattern.compile("resultStatus=\\{([^}]*)\\}").matcher(rawResult);
        if (m.find()) {
            resultStatus = m.group(1);
        }
    }
}
