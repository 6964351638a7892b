// Stand-in for ActiveAndroid (not served by any registry): a row of a table, saved and loaded through
// its @Column fields.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.util.SQLiteUtils;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

/** Base class of the app's database rows. */
public abstract class Model {
    private Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    /** Inserts the row (or replaces it, as the table's unique columns say) or updates it by Id. */
    public final Long save() {
        Class<? extends Model> type = getClass();
        Cache.ensureTable(type);
        ContentValues values = new ContentValues();
        try {
            for (Field field : Cache.getColumnFields(type)) {
                SQLiteUtils.putValue(values, Cache.getColumnName(field), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insertOrThrow(Cache.getTableName(type), null, values);
        } else {
            ActiveAndroid.getDatabase().update(Cache.getTableName(type), values,
                    Cache.getIdName(type) + "=?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        Class<? extends Model> type = getClass();
        Cache.ensureTable(type);
        ActiveAndroid.getDatabase().delete(Cache.getTableName(type), Cache.getIdName(type) + "=?",
                new String[]{String.valueOf(mId)});
    }

    /**
     * This queries the row every time and returns a new instance. ActiveAndroid first hands back
     * the instance it already cached for that Id, so in this stub two loads of one row give
     * distinct objects.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        Cache.ensureTable(type);
        List<T> list = SQLiteUtils.rawQuery(type, "SELECT * FROM " + Cache.getTableName(type) + " WHERE "
                + Cache.getIdName(type) + "=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Fills the fields from the cursor's current row; columns the cursor lacks are left as they are. */
    public final void loadFromCursor(Cursor cursor) {
        Class<? extends Model> type = getClass();
        int idIndex = cursor.getColumnIndex(Cache.getIdName(type));
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        try {
            for (Field field : Cache.getColumnFields(type)) {
                int index = cursor.getColumnIndex(Cache.getColumnName(field));
                if (index < 0) {
                    continue;
                }
                Class<?> t = field.getType();
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(this, null);
                    }
                } else if (t == String.class) {
                    field.set(this, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else if (t == short.class || t == Short.class) {
                    field.set(this, cursor.getShort(index));
                } else if (t == float.class || t == Float.class) {
                    field.set(this, cursor.getFloat(index));
                } else if (t == double.class || t == Double.class) {
                    field.set(this, cursor.getDouble(index));
                } else if (Date.class.isAssignableFrom(t)) {
                    field.set(this, new Date(cursor.getLong(index)));
                } else if (t == byte[].class) {
                    field.set(this, cursor.getBlob(index));
                } else if (t.isEnum()) {
                    field.set(this, Enum.valueOf((Class) t, cursor.getString(index)));
                } else if (Model.class.isAssignableFrom(t)) {
                    // A Model-typed field is filled by a fresh, recursive load of the referenced
                    // row rather than from ActiveAndroid's entity cache; a stored Id with no
                    // matching row gives null.
                    field.set(this, load((Class) t, cursor.getLong(index)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return Cache.getTableName(getClass()) + "@" + getId();
    }
}
