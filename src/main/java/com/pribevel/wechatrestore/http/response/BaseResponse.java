package com.pribevel.wechatrestore.http.response;

/**
 * The server's answer: code "0" is success, any other code comes with a message.
 */
public class BaseResponse {
    private static final String CODE_OK = "0";

    private String code;
    private String message;

    /**
     * Builds a failed answer locally. It returns this so a caller can return it directly.
     */
    public BaseResponse fail(String code, String message) {
        this.code = code;
        this.message = message;
        return this;
    }

    /**
     * A null code counts as not ok.
     */
    public boolean isOk() {
        return CODE_OK.equals(code);
    }

    public String getMessage() {
        return message;
    }
}
