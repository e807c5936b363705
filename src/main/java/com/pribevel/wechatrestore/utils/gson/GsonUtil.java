package com.pribevel.wechatrestore.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pribevel.wechatrestore.utils.gson.adapter.BooleanTypeAdapter;
import com.pribevel.wechatrestore.utils.gson.adapter.DoubleTypeAdapter;
import com.pribevel.wechatrestore.utils.gson.adapter.IntegerTypeAdapter;
import com.pribevel.wechatrestore.utils.gson.adapter.LongTypeAdapter;

import java.lang.reflect.Type;

/**
 * One Gson for the app, lenient with numbers and booleans that the server sends as text.
 */
public class GsonUtil {

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .registerTypeAdapter(int.class, new IntegerTypeAdapter())
            .registerTypeAdapter(Long.class, new LongTypeAdapter())
            .registerTypeAdapter(long.class, new LongTypeAdapter())
            .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
            .registerTypeAdapter(double.class, new DoubleTypeAdapter())
            .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
            .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
            .create();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }
}
