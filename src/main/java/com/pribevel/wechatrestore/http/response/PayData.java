package com.pribevel.wechatrestore.http.response;

/**
 * 下单结果: the order number and the signed order text for Alipay.
 */
public class PayData {
    /**
     * Both fields are only read here; nothing in this class sets them.
     */
    private String payorderno;
    private String payorder;

    public String getPayorderno() {
        return payorderno;
    }

    public String getPayorder() {
        return payorder;
    }
}
