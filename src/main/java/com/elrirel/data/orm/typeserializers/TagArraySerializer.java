/*
 * Stores a MyTag[] field as a JSON string column through a shared Gson instance. serialize and
 * deserialize are inverse conversions, and null passes through unchanged in both.
 */
package com.elrirel.data.orm.typeserializers;

import com.google.gson.Gson;
import com.elrirel.data.MyTag;

import com.activeandroid.serializer.TypeSerializer;

public class TagArraySerializer extends TypeSerializer {
    static final Gson GSON = new Gson();
    @Override
    public Class<?> getDeserializedType() {
        return MyTag[].class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public MyTag[] deserialize(Object data) {
        if (data == null) {
            return null;
        }
        return GSON.fromJson((String)data, MyTag[].class);
    }

    @Override
    public String serialize(Object data) {
        if (data == null) {
            return null;
        }
        return GSON.toJson(data);
    }
}
