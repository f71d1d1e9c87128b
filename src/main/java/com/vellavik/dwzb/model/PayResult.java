/*
 * Parses a raw payment result into resultStatus and result. The string is split on ';', and each
 * value is the text between "key={" and the last '}' of its part. Other parts, such as memo, are
 * ignored. Null or empty input leaves both fields null. A ';' inside a value would split that
 * value across parts.
 */
package com.vellavik.dwzb.model;

import android.text.TextUtils;

// 支付宝返回结果：resultStatus={9000};result={...};memo={...}
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus must be tested first, because a "resultStatus=..." part also starts
            // with "result" and would otherwise be stored as result.
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            }
        }
    }

    private String valueOf(String content, String key) {
        String prefix = key + "={";
        // Example: for the part "result={abc}", the prefix "result={" is found at 0, so the
        // substring runs from index 8 to the '}' at 11 and gives "abc".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
