// Billing stand-in for the SwiftPass (WeChat pay) SDK: trade type constant.
package com.switfpass.pay;

public class MainApplication {
    public static final String WX_APP_TYPE = "pay.weixin.app";
}
