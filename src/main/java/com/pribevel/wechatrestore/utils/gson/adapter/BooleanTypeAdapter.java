package com.pribevel.wechatrestore.utils.gson.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 类名:BooleanTypeAdapter
 * 继承:extends TypeAdapter<Boolean>
 * 描述:解决后台开发人员标识true/false使用1/0标识时导致的无法解析异常
 * 解决方法:
 * String baseJson = "{\"isTest\":\"1\",\"isTest3\":\"true\"}";
 * Gson gson = new GsonBuilder()
 * .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
 * .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
 * .create();
 * TestBean testBean = gson.fromJson(baseJson, TestBean.class);
 */
public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public Boolean read(JsonReader jsonReader) throws IOException {
        // A JSON null gives a null Boolean, which fails when the target field is a primitive
        // boolean.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        if (jsonReader.peek() == JsonToken.STRING) {
            String stringValue = jsonReader.nextString();
            if (stringValue != null) {
                // Only "true" in any case or exactly "1" gives true; any other string, including
                // "0" and "", gives false.
                return Boolean.valueOf("true".equalsIgnoreCase(stringValue) || ("1").equals(stringValue));
            } else {
                return false;
            }
        } else if (jsonReader.peek() == JsonToken.NUMBER) {
            // An unquoted number reads as the string does: only 1 gives true.
            return ("1").equals(jsonReader.nextString());
        } else {
            return jsonReader.nextBoolean();
        }
    }

    @Override
    public void write(JsonWriter jsonWriter, Boolean value) throws IOException {
        jsonWriter.value(value);
    }

}
