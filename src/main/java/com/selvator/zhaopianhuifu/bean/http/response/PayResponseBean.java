package com.selvator.zhaopianhuifu.bean.http.response;

/**
 * 支付接口的应答; nothing fills it yet.
 */
public class PayResponseBean {
}
