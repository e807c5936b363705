package com.selvator.zhaopianhuifu.itf;

/**
 * 回调
 */
public interface Handler<T> {
    void handle(T event);
}
