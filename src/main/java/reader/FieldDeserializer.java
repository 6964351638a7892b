/*
 * Base for writing one parsed JSON value into a property of a target object, by direct field
 * access or through a reflected method. For enum-typed fields the constructor hashes every
 * constant name, sorts the hashes and builds a parallel array of constants, so findEnumByHash can
 * map a hash to a constant by binary search. Subclasses do the parsing in parseField; setValue and
 * the typed setters do the write.
 */
package reader;

import com.alibaba.fastjson.JSONException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.util.FieldInfo;

public abstract class FieldDeserializer {

    /**
     * Its field, method, fieldAccess and getOnly entries decide how setValue writes.
     */
    public final FieldInfo fieldInfo;
    public final Class<?> clazz;
    /**
     * Both arrays stay null unless the field's type is an enum; otherwise they hold one entry per
     * constant, and enumValues[i] is the constant whose name hashes to enumHashes[i].
     */
    public long[] enumHashes;
    public Enum[] enumValues;

    public FieldDeserializer(Class<?> clazz, FieldInfo fieldInfo, int ordinal) {
        this.clazz = clazz;
        this.fieldInfo = fieldInfo;
        // With no field info nothing is precomputed, and findEnumByHash answers null.
        if (fieldInfo != null) {
            Class<?> fieldClass = fieldInfo.fieldClass;
            if (fieldClass.isEnum()) {
                Enum[] enums = (Enum[]) fieldClass.getEnumConstants();
                long[] originalHashes = new long[enums.length];
                enumHashes = new long[enums.length];
                for (int i = 0; i < enums.length; ++i) {
                    Enum e = enums[i];
                    String name = e.name();
                    // FNV-1a 64-bit hash of the constant name
                    long hash = -3750763034362895579L;
                    int j = 0;

                    // Each char is XORed in before the multiply, so the hash depends on every
                    // character and on their order.
                    for (int len = name.length(); j < len; ) {
                        hash ^= name.charAt(j++);
                        hash *= 1099511628211L;
                    }

                    // The unsorted copy keeps declaration order so each sorted hash can be matched
                    // back to its constant below.
                    originalHashes[i] = hash;
                    enumHashes[i] = hash;
                }

                // Example: constants A, B, C hashing to 30, 10, 20 give enumHashes [10, 20, 30]
                // and enumValues [B, C, A].
                Arrays.sort(enumHashes);
                enumValues = new Enum[enums.length];
                for (int i = 0; i < enumHashes.length; ++i) {
                    // A linear scan per sorted entry; if two names shared a hash, both sorted
                    // slots would take the first matching constant.
                    for (int j = 0; j < originalHashes.length; ++j) {
                        if (enumHashes[i] == originalHashes[j]) {
                            enumValues[i] = enums[j];
                            break;
                        }
                    }
                }
            }
        }
    }

    public Enum findEnumByHash(long hash) {
        if (enumValues == null) {
            return null;
        }

        // binarySearch relies on the ascending order built in the constructor; a negative index
        // means no constant has this hash.
        int index = Arrays.binarySearch(enumHashes, hash);
        if (index < 0) {
            return null;
        }
        return enumValues[index];
    }

    public abstract void parseField(DefaultJSONParser lexer, Object object, Type objectType, Map<String, Object> fieldValues);

    /**
     * The typed setters write primitives straight through the reflected field without boxing and
     * ignore fieldAccess, so they need fieldInfo.field to be non-null.
     */
    public void setDoubleField(Object objectValue, double value) throws IllegalAccessException {
        fieldInfo.field.setDouble(objectValue, value);
    }

    public void setFloatField(Object objectValue, float value) throws IllegalAccessException {
        fieldInfo.field.setFloat(objectValue, value);
    }

    public void setIntField(Object objectValue, int value) throws IllegalAccessException {
        fieldInfo.field.setInt(objectValue, value);
    }

    public void setLongField(Object objectValue, long value) throws IllegalAccessException {
        fieldInfo.field.setLong(objectValue, value);
    }

    public void setValue(Object object, Object value) {
        // A null cannot go into a primitive, so the write is skipped and the field keeps its
        // current value.
        if (value == null && fieldInfo.fieldClass.isPrimitive()) {
            return;
        }

        FieldInfo fieldInfo = this.fieldInfo;
        Field field = fieldInfo.field;
        Method method = fieldInfo.method;

        try {
            if (fieldInfo.fieldAccess) {
                // For a get-only property the value is merged into the existing Map or Collection
                // instead of replacing it; any type that is not a Map is treated as a Collection.
                if (!fieldInfo.getOnly) {
                    field.set(object, value);
                } else {
                    if (Map.class.isAssignableFrom(fieldInfo.fieldClass)) {
                        Map map = (Map) field.get(object);
                        // If the existing container is null, the value is dropped without error.
                        if (map != null) {
                            map.putAll((Map) value);
                        }
                    } else {
                        Collection collection = (Collection) field.get(object);
                        if (collection != null) {
                            collection.addAll((Collection) value);
                        }
                    }
                }
            } else {
                if (!fieldInfo.getOnly) {
                    method.invoke(object, value);
                } else {
                    if (Map.class.isAssignableFrom(fieldInfo.fieldClass)) {
                        // The getter is called with no arguments to fetch the container to merge
                        // into.
                        Map map = (Map) method.invoke(object);
                        if (map != null) {
                            map.putAll((Map) value);
                        }
                    } else {
                        Collection collection = (Collection) method.invoke(object);
                        if (collection != null) {
                            collection.addAll((Collection) value);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any reflective or cast error is rethrown as JSONException naming the property, with
            // the cause attached.
            throw new JSONException("set property error, " + fieldInfo.name, ex);
        }
    }


}
