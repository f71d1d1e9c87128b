// Billing stand-in for the Alipay SDK: no payment service is reachable, so every order comes back unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * orderInfo and showLoading are ignored; no Alipay payment page opens, unlike the SDK's pay.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={支付未完成};result={}";
    }
}
