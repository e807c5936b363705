package com.pribevel.wechatrestore.core.services;

/**
 * Prepares names and messages for display, masked while viewing is not allowed.
 */
public interface TextProcessor {
    void setCanViewText(boolean canView);

    String processUsername(String username);

    String processMessage(String msg);
}
