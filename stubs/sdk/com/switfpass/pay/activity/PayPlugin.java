// Billing stand-in for the SwiftPass (WeChat pay) SDK: WeChat pay is not available, so no payment is made and no
// "wxpay_success" broadcast is ever sent; the user is told so.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.widget.Toast;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
        Toast.makeText(activity, "微信支付不可用，订单未支付", Toast.LENGTH_SHORT).show();
    }
}
