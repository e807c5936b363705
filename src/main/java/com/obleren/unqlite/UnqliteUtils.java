/*
 * Converts objects to strings and back through FST serialization, sharing one static
 * FSTConfiguration.
 */
package com.obleren.unqlite;

import java.nio.charset.Charset;

import org.nustaq.serialization.FSTConfiguration;

public final class UnqliteUtils {
    private final static Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

    private static FSTConfiguration conf = FSTConfiguration.createDefaultConfiguration();

    public static String objectToString(Object object) {
        String sValue = null;
        if (object != null) {
            try {
                // ISO-8859-1 maps each byte to a char of the same value, so getBytes in
                // stringToObject recovers these exact bytes; any exception leaves the result null.
                sValue = new String(conf.asByteArray(object), ISO_8859_1);
            } catch (Exception e) {
            }
        }
        return sValue;
    }

    public static Object stringToObject(String bytes) {
        Object object = null;
        if (bytes != null) {
            try {
                object = conf.asObject(bytes.getBytes(ISO_8859_1));
            } catch (Exception e) {
            }
        }
        return object;
    }
}
