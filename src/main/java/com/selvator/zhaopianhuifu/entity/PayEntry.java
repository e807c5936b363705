package com.selvator.zhaopianhuifu.entity;

/**
 * 恢复结果
 */
public class PayEntry {

    private boolean success;

    public PayEntry setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
