package com.pribevel.wechatrestore.core.services.messages;

import com.pribevel.wechatrestore.core.beans.tables.RMessage;

/**
 * Reads one message's content into the content class of its kind.
 */
public interface ContentParser<T> {
    T parseContent(RMessage message);
}
