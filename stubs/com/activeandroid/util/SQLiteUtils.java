// Stand-in for ActiveAndroid (not served by any registry): SQL helpers over Android's SQLite.
package com.activeandroid.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Runs SQL with bound arguments and turns rows into models. */
public final class SQLiteUtils {
    private SQLiteUtils() {
    }

    public static void execSql(String sql) {
        ActiveAndroid.getDatabase().execSQL(sql);
    }

    public static void execSql(String sql, Object[] bindArgs) {
        ActiveAndroid.getDatabase().execSQL(sql, bindArgs);
    }

    public static <T extends Model> List<T> rawQuery(Class<? extends Model> type, String sql, String[] selectionArgs) {
        List<T> entities = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, selectionArgs)) {
            while (cursor.moveToNext()) {
                // Each row becomes a new instance made through the no-argument constructor,
                // whereas ActiveAndroid reuses the cached instance for an Id it has already
                // loaded.
                @SuppressWarnings("unchecked")
                T entity = (T) type.getDeclaredConstructor().newInstance();
                entity.loadFromCursor(cursor);
                entities.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + type.getName(), e);
        }
        return entities;
    }

    public static int intQuery(String sql, String[] selectionArgs) {
        try (Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, selectionArgs)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** A where/set argument as SQLite keeps it: booleans as 1/0, dates as milliseconds, models as their Id. */
    public static Object toSqlValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Model) {
            return ((Model) value).getId();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }

    public static void putValue(ContentValues values, String column, Object value) {
        Object v = toSqlValue(value);
        if (v == null) {
            values.putNull(column);
        } else if (v instanceof Integer) {
            values.put(column, (Integer) v);
        } else if (v instanceof Long) {
            values.put(column, (Long) v);
        } else if (v instanceof Short) {
            values.put(column, (Short) v);
        } else if (v instanceof Byte) {
            values.put(column, (Byte) v);
        } else if (v instanceof Float) {
            values.put(column, (Float) v);
        } else if (v instanceof Double) {
            values.put(column, (Double) v);
        } else if (v instanceof byte[]) {
            values.put(column, (byte[]) v);
        } else {
            values.put(column, v.toString());
        }
    }
}
