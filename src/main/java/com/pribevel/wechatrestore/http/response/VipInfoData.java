package com.pribevel.wechatrestore.http.response;

import java.util.List;

/**
 * 已购买的服务: the producttypeno of every product the user has paid for.
 */
public class VipInfoData {
    /**
     * Only a getter: callers receive the field itself, not a copy.
     */
    private List<Integer> producttypenos;

    public List<Integer> getProducttypenos() {
        return producttypenos;
    }
}
