package com.pribevel.wechatrestore.http.response;

/**
 * 支付平台
 */
public enum PayEnum {
    /**
     * Use getPaycode, not ordinal(): ALIPAY's ordinal is 0, its code 1.
     */
    ALIPAY(1);

    private final int paycode;

    PayEnum(int paycode) {
        this.paycode = paycode;
    }

    public int getPaycode() {
        return paycode;
    }
}
