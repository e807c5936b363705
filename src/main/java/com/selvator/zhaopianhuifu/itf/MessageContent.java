package com.selvator.zhaopianhuifu.itf;

/**
 * 回调结果
 */
public interface MessageContent<T> {
    boolean isSuccess();

    String errorMsg();

    T message();
}
