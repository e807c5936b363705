package com.pribevel.wechatrestore.http.response;

/**
 * 订单状态
 */
public enum PayStateEnum {
    /**
     * The numbers are the server's paystate values. valueOfStateNo matches on them, never on
     * ordinal(), so the order may change.
     */
    PAY_STATE_UNPAID(0, "等待支付"),
    PAY_STATE_PAYING(1, "支付中"),
    PAY_STATE_SUCCESS(2, "支付成功"),
    PAY_STATE_CLOSE(3, "订单已关闭");

    private final int payStateNo;
    private final String payStateDesc;

    PayStateEnum(int payStateNo, String payStateDesc) {
        this.payStateNo = payStateNo;
        this.payStateDesc = payStateDesc;
    }

    public int getPayStateNo() {
        return payStateNo;
    }

    public String getPayStateDesc() {
        return payStateDesc;
    }

    /**
     * null for an unknown number
     */
    public static PayStateEnum valueOfStateNo(int no) {
        // Linear scan over four values; the first match wins.
        for (PayStateEnum value : values()) {
            if (value.getPayStateNo() == no) {
                return value;
            }
        }
        return null;
    }
}
