// Stand-in for ActiveAndroid (not served by any registry): table facts read from the model classes.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Table names and columns of Model classes; makes each table on first use. */
public final class Cache {
    private static final Set<Class<?>> created = new HashSet<>();

    private Cache() {
    }

    static synchronized void clear() {
        created.clear();
    }

    static synchronized void forgetCreatedTables() {
        created.clear();
    }

    public static String getTableName(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    public static String getIdName(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.id() : Table.DEFAULT_ID_NAME;
    }

    /** The @Column fields of the class and its superclasses. */
    public static List<Field> getColumnFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    public static String getColumnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    /** Makes the table (and its indexes) if it does not exist yet. */
    public static synchronized void ensureTable(Class<? extends Model> type) {
        // ActiveAndroid makes all tables when the database is created. This stub instead makes
        // each table on its class's first use, and makes it again after clear or execSQL empties
        // the set.
        if (created.contains(type)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(type))
                .append(" (").append(getIdName(type)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        List<String> indexes = new ArrayList<>();
        for (Field f : getColumnFields(type)) {
            Column column = f.getAnnotation(Column.class);
            String name = getColumnName(f);
            sql.append(", ").append(name).append(' ').append(sqlType(f.getType()));
            if (column.notNull()) {
                sql.append(" NOT NULL");
            }
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            if (column.index()) {
                indexes.add("CREATE INDEX IF NOT EXISTS index_" + getTableName(type) + "_" + name
                        + " ON " + getTableName(type) + "(" + name + ")");
            }
        }
        sql.append(')');
        ActiveAndroid.getDatabase().execSQL(sql.toString());
        for (String index : indexes) {
            ActiveAndroid.getDatabase().execSQL(index);
        }
        created.add(type);
    }

    static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == short.class || type == Short.class
                || type == byte.class || type == Byte.class || Date.class.isAssignableFrom(type)
                || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }
}
