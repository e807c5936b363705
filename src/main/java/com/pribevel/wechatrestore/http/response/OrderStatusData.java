package com.pribevel.wechatrestore.http.response;

/**
 * 订单状态: a PayStateEnum number
 */
public class OrderStatusData {
    /**
     * Map it with PayStateEnum.valueOfStateNo, which gives null for unknown numbers.
     */
    private int paystate;

    public int getPaystate() {
        return paystate;
    }
}
