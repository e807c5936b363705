/*
 * Maps numeric product type codes to enum constants with a description, and falls back to UNKOWN
 * for any code that no other constant has.
 */
package com.pribevel.wechatrestore.http;

public enum ProductTypeEnum {
    TYPE_VIP(1100, "会员"),
    TYPE_ZIXUN(2000, "咨询服务"),
    TYPE_IMAGE_RECOVER(3100, "图片恢复服务"),
    TYPE_VIDEO_RECOVER(4100, "视频恢复服务"),
    UNKOWN(9999999, "未知类型");

    private final int typeno;
    private final String typeDesc;

    private ProductTypeEnum(int typeno, String typeDesc) {
        this.typeno = typeno;
        this.typeDesc = typeDesc;
    }

    public int getTypeno() {
        return typeno;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    /**
     * A linear scan over values(): 4100 returns TYPE_VIDEO_RECOVER and 5000 returns UNKOWN, so the
     * result is never null.
     */
    public static ProductTypeEnum valueOfNo(int no) {
        ProductTypeEnum[] values = ProductTypeEnum.values();
        for (ProductTypeEnum value : values) {
            if (value.getTypeno() == no) {
                return value;
            }
        }
        return UNKOWN;
    }
}
