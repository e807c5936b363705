/*
 * Gson adapter for Long that follows the integer adapter's rules within long range. Null stays
 * null, quoted text is parsed with Long.valueOf or falls back to 0, and unquoted numbers go
 * through nextLong.
 */
package com.pribevel.wechatrestore.utils.gson.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 类名:LongTypeAdapter
 * 描述:解决后台返回数据可能出现Long以及string的异常
 * 继承:extends TypeAdapter<Long>
 * 解决方法:
 * String baseJson = "{\"isTest\":\"\",\"isTest2\":\"1\"}";
 * Gson gson = new GsonBuilder()
 * .registerTypeAdapter(Long.class, new LongTypeAdapter())
 * .registerTypeAdapter(long.class, new LongTypeAdapter())
 * .create();
 * TestBean testBean = gson.fromJson(baseJson, TestBean.class);
 */
public class LongTypeAdapter extends TypeAdapter<Long> {


    @Override
    public void write(JsonWriter jsonWriter, Long value) throws IOException {
        jsonWriter.value(value);
    }

    @Override
    public Long read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        if (jsonReader.peek() == JsonToken.STRING) {
            String s = jsonReader.nextString();
            try {
                // "1" gives 1L; "" and "1.5" give 0L.
                return Long.valueOf(s);
            } catch (NumberFormatException e) {
                return Long.valueOf("0");
            }
        }
        try {
            // An unquoted 1.5 cannot be read as a long, so nextLong throws NumberFormatException,
            // which is rethrown as JsonSyntaxException.
            return jsonReader.nextLong();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }

    }

}
