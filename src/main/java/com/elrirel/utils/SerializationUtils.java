package com.elrirel.utils;

import com.google.gson.Gson;

import org.nustaq.serialization.FSTConfiguration;

import java.lang.reflect.Type;

/**
 * Binary serialization through FST (the format of the classes marked with FST's
 * {@code @Version}) and JSON through Gson.
 */
public class SerializationUtils {

    static final String TAG = "SerializationUtils";

    private static FSTConfiguration fst;
    private static final Gson gson = new Gson();

    /**
     * Created on first use, so a configuration that can't be built fails the call, not the class.
     */
    static synchronized FSTConfiguration fst() {
        if (fst == null) {
            FSTConfiguration conf = FSTConfiguration.createAndroidDefaultConfiguration();
            conf.setClassLoader(SerializationUtils.class.getClassLoader());
            conf.setForceSerializable(true);
            fst = conf;
        }
        return fst;
    }

    /**
     * Returns null when the object can't be serialized; the error is logged.
     */
    public static byte[] toBytes(Object obj) {
        try {
            return fst().asByteArray(obj);
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, e);
            return null;
        }
    }

    /**
     * Reads an object written by {@link #toBytes}. Returns null for null or empty data and
     * throws when the data can't be read.
     */
    public static Object fromBytes(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return fst().asObject(data);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static String toJsonString(Object obj) {
        return gson.toJson(obj);
    }

    public static String serialize(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson2(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> T fromJsonType(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
