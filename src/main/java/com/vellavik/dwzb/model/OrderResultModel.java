/*
 * Read-only payment order result made of six strings: orderId, PARTNER, SELLER, RSA_PRIVATE,
 * token_id and out_trade_no. Each has a getter named after its field, and none has a setter.
 */
package com.vellavik.dwzb.model;

public class OrderResultModel {
    private String orderId;
    private String PARTNER;
    private String SELLER;
    private String RSA_PRIVATE;
    private String token_id;
    private String out_trade_no;

    public String getOrderId() {
        return orderId;
    }

    public String getPARTNER() {
        return PARTNER;
    }

    public String getSELLER() {
        return SELLER;
    }

    public String getRSA_PRIVATE() {
        return RSA_PRIVATE;
    }

    public String getToken_id() {
        return token_id;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }
}
