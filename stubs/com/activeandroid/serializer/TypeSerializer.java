// Stand-in for ActiveAndroid's TypeSerializer (ActiveAndroid is not served by any registry): the base
// of a converter between a field type and the type stored in its column.
package com.activeandroid.serializer;

/** Converts values of one field type to and from the type kept in the database column. */
public abstract class TypeSerializer {
    public abstract Class<?> getDeserializedType();

    public abstract Class<?> getSerializedType();

    public abstract Object serialize(Object data);

    public abstract Object deserialize(Object data);
}
