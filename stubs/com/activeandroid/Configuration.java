// Stand-in for ActiveAndroid (not served by any registry): the database configuration.
package com.activeandroid;

import android.content.Context;

/** Which database file ActiveAndroid opens. */
public class Configuration {
    public static final String DEFAULT_DATABASE_NAME = "Application.db";

    final Context context;
    final String databaseName;

    private Configuration(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    public Context getContext() {
        return context;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public static class Builder {
        private final Context context;
        /**
         * The name defaults to Application.db without reading the manifest, whereas
         * ActiveAndroid's builder first falls back to the AA_DB_NAME meta-data.
         */
        private String databaseName = DEFAULT_DATABASE_NAME;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Configuration create() {
            return new Configuration(context, databaseName);
        }
    }
}
