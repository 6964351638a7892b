/*
 * Lets ActiveAndroid store a MyMediaInfoItem[] field as a JSON string column through one shared
 * Gson instance. serialize converts the array to JSON, deserialize parses it back, and a null
 * value stays null in both directions.
 */
package com.elrirel.data.orm.typeserializers;

import com.google.gson.Gson;
import com.elrirel.data.MyMediaInfoItem;

import com.activeandroid.serializer.TypeSerializer;

public class MyMediaInfoItemArraySerializer extends TypeSerializer {
    static final Gson GSON = new Gson();
    @Override
    public Class<?> getDeserializedType() {
        return MyMediaInfoItem[].class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public MyMediaInfoItem[] deserialize(Object data) {
        if (data == null) {
            return null;
        }
        return GSON.fromJson((String)data, MyMediaInfoItem[].class);
    }

    @Override
    public String serialize(Object data) {
        if (data == null) {
            return null;
        }
        return GSON.toJson(data);
    }
}
