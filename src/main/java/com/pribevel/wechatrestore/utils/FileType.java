package com.pribevel.wechatrestore.utils;

/**
 * File types told by the first bytes of a file: each value is the hex of those bytes, where "."
 * stands for any hex digit.
 */
public enum FileType {
    JPEG("FFD8FF"),
    PNG("89504E47"),
    GIF("47494638"),
    TIFF("49492A00"),
    BMP("424D"),
    /**
     * The eight dots skip four bytes of any value between the two fixed parts.
     */
    WAV("52494646........57415645"),
    AVI("52494646........41564920"),
    RAM("2E7261FD"),
    RM("2E524D46"),
    /**
     * Four bytes of any value come first, so only the bytes after them are fixed.
     */
    MOV("........6674797071742020"),
    ASF("3026B2758E66CF11"),
    MID("4D546864");

    private final String value;

    FileType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
