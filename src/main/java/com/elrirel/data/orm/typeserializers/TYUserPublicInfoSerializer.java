/*
 * Lets ActiveAndroid store a TYUserPublicInfo field as a JSON string column through a shared Gson
 * instance. Null maps to null both ways, and deserialize casts the stored column value to String
 * before parsing.
 */
package com.elrirel.data.orm.typeserializers;

import com.google.gson.Gson;
import com.elrirel.data.TYUserPublicInfo;

import com.activeandroid.serializer.TypeSerializer;

public class TYUserPublicInfoSerializer extends TypeSerializer {
    static final Gson GSON = new Gson();
    @Override
    public Class<?> getDeserializedType() {
        return TYUserPublicInfo.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public TYUserPublicInfo deserialize(Object data) {
        if (data == null) {
            return null;
        }
        return GSON.fromJson((String)data, TYUserPublicInfo.class);
    }

    @Override
    public String serialize(Object data) {
        if (data == null) {
            return null;
        }
        return GSON.toJson(data);
    }
}
