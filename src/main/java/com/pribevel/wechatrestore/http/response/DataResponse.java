package com.pribevel.wechatrestore.http.response;

/**
 * An answer that carries data.
 */
public class DataResponse<T> extends BaseResponse {
    private T data;

    /**
     * Overridden only to narrow the return type, so callers keep T.
     */
    @Override
    public DataResponse<T> fail(String code, String message) {
        super.fail(code, message);
        return this;
    }

    public T getData() {
        return data;
    }
}
