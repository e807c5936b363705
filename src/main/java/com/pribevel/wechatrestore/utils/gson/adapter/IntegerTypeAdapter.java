/*
 * Gson adapter for Integer. JSON null reads as null. A quoted value is parsed with Integer.valueOf
 * and becomes 0 when it is not a whole number within int range. An unquoted number is read with
 * nextInt.
 */
package com.pribevel.wechatrestore.utils.gson.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 类名:IntegerTypeAdapter
 * 描述:解决后台返回数据可能出现int以及string的异常
 * 继承:extends TypeAdapter<Integer>
 * 解决方法:
 * String baseJson = "{\"isTest\":\"\",\"isTest2\":1}";
 * Gson gson = new GsonBuilder()
 * .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
 * .registerTypeAdapter(int.class, new IntegerTypeAdapter())
 * .create();
 * TestBean testBean = gson.fromJson(baseJson, TestBean.class);
 */
public class IntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter jsonWriter, Integer value) throws IOException {
        jsonWriter.value(value);
    }

    @Override
    public Integer read(JsonReader jsonReader) throws IOException {

        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        if (jsonReader.peek() == JsonToken.STRING) {
            String s = jsonReader.nextString();
            try {
                // "12" gives 12, while "", "1.5" and "3000000000" all give 0.
                return Integer.valueOf(s);
            } catch (NumberFormatException e) {
                return Integer.valueOf(0);
            }
        }
        try {
            // An unquoted 1.5, or a value beyond int range, makes nextInt throw
            // NumberFormatException. It is rethrown as JsonSyntaxException so Gson reports it as
            // malformed JSON.
            return jsonReader.nextInt();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }

    }

}
