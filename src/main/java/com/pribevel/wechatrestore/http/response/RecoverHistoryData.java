package com.pribevel.wechatrestore.http.response;

/**
 * 恢复历史: when (ms), who and what was recovered.
 */
public class RecoverHistoryData {
    /**
     * A long, since times in milliseconds overflow an int.
     */
    private long time;
    private String contactPhone;
    private String recoverDesc;

    public long getTime() {
        return time;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getRecoverDesc() {
        return recoverDesc;
    }
}
