package com.selvator.zhaopianhuifu.itf;

/**
 * 过滤
 */
public interface Filter<T> {
    boolean accept(T t);
}
