// Stand-in for ActiveAndroid (not served by any registry): opens the app's SQLite database and runs
// transactions and plain SQL on it.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The database the models are kept in. Tables are made when a model class is first used. */
public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    private static boolean logging;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Configuration configuration, boolean loggingEnabled) {
        if (helper != null) {
            return;
        }
        logging = loggingEnabled;
        // The version is fixed at 1 and onCreate and onUpgrade do nothing in this stub.
        // ActiveAndroid, by contrast, reads its version from the manifest and makes all model
        // tables when the database is created; this stub leaves tables to Cache.ensureTable.
        helper = new SQLiteOpenHelper(configuration.getContext(), configuration.getDatabaseName(), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        Cache.clear();
    }

    /** Closes the database; initialize may open it again. */
    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        Cache.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return helper.getWritableDatabase();
    }

    public static boolean isLoggingEnabled() {
        return logging;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static boolean inTransaction() {
        return getDatabase().inTransaction();
    }

    /** Runs the SQL; a DROP TABLE makes the table be made again on its next use. */
    public static void execSQL(String sql) {
        getDatabase().execSQL(sql);
        Cache.forgetCreatedTables();
    }

    public static void execSQL(String sql, Object[] bindArgs) {
        getDatabase().execSQL(sql, bindArgs);
        Cache.forgetCreatedTables();
    }
}
