/*
 * Stores one server stamp per cache key in the Stamps table. The unique key with REPLACE keeps a
 * single row per key when it is saved again, and deleteTable drops the whole table.
 */
package com.elrirel.data.orm;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The server stamp last seen for a cached list, by its cache key.
 */
@Table(name = "Stamps")
public class Stamp extends Model {
    @Column(name = "key", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true, index = true)
    public String key;

    @Column(name = "stamp")
    public long stamp;

    public Stamp() {
        super();
    }

    public static void deleteTable() {
        ActiveAndroid.execSQL("DROP TABLE IF EXISTS Stamps");
    }
}
