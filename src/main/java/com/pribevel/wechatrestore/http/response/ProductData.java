package com.pribevel.wechatrestore.http.response;

/**
 * 产品
 */
public class ProductData {
    private String name;
    private String productSku;
    /**
     * A float, so a price such as 9.9 is held only approximately.
     */
    private float currentprice;

    public String getName() {
        return name;
    }

    public String getProductSku() {
        return productSku;
    }

    public float getCurrentprice() {
        return currentprice;
    }
}
