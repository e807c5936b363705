/*
 * Gson adapter for Double that also accepts quoted numbers. JSON null stays null. A string is
 * parsed with Double.valueOf and falls back to 0.0 when parsing fails. Other tokens go to
 * nextDouble, and writing emits the value unchanged.
 */
package com.pribevel.wechatrestore.utils.gson.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 类名:DoubleTypeAdapter
 * 描述:解决后台返回数据可能出现int以及string的异常
 * 继承:extends TypeAdapter<Double>
 * 解决方法:
 * String baseJson = "{\"isTest\":12.12}";
 * Gson gson = new GsonBuilder()
 * .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
 * .registerTypeAdapter(double.class, new DoubleTypeAdapter())
 * .create();
 * TestBean testBean = gson.fromJson(baseJson, TestBean.class);
 */
public class DoubleTypeAdapter extends TypeAdapter<Double> {


    @Override
    public void write(JsonWriter jsonWriter, Double aDouble) throws IOException {
        jsonWriter.value(aDouble);
    }

    @Override
    public Double read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        if (jsonReader.peek() == JsonToken.STRING) {
            String s = jsonReader.nextString();
            try {
                // "12.12" gives 12.12; "" and "abc" throw NumberFormatException and give 0.0.
                return Double.valueOf(s);
            } catch (NumberFormatException e) {
                return Double.valueOf("0");
            }
        }

        // Tokens that are not numbers, such as booleans or objects, make nextDouble throw instead
        // of defaulting to 0.
        return jsonReader.nextDouble();
    }

}
