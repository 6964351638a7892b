// Stand-in for ActiveAndroid (not served by any registry): the FROM part of a query built by the app's
// sql/ builders (sql.QueryBuilder = SELECT, sql.DeleteQueryBuilder = DELETE).
package com.activeandroid.query;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FROM table, with WHERE (values bound as parameters), ORDER BY, LIMIT and OFFSET. */
public final class From implements Sqlable {
    private final Sqlable queryBase;
    private final Class<? extends Model> type;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> arguments = new ArrayList<>();
    private String orderBy;
    private String limit;
    private String offset;

    public From(Class<? extends Model> table, Sqlable queryBase) {
        this.type = table;
        this.queryBase = queryBase;
    }

    public From where(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        arguments.addAll(Arrays.asList(args));
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    public From offset(int offset) {
        this.offset = String.valueOf(offset);
        return this;
    }

    @Override
    public String toSql() {
        StringBuilder sql = new StringBuilder(queryBase.toSql());
        sql.append("FROM ").append(Cache.getTableName(type)).append(' ');
        if (where.length() > 0) {
            sql.append("WHERE ").append(where).append(' ');
        }
        if (!TextUtils.isEmpty(orderBy)) {
            sql.append("ORDER BY ").append(orderBy).append(' ');
        }
        if (limit != null) {
            sql.append("LIMIT ").append(limit).append(' ');
        }
        if (offset != null) {
            if (limit == null) {
                sql.append("LIMIT -1 ");
            }
            sql.append("OFFSET ").append(offset).append(' ');
        }
        return sql.toString().trim();
    }

    private boolean isSelect() {
        return queryBase.toSql().startsWith("SELECT");
    }

    public String[] getArguments() {
        String[] args = new String[arguments.size()];
        for (int i = 0; i < args.length; i++) {
            Object v = SQLiteUtils.toSqlValue(arguments.get(i));
            args[i] = v == null ? null : v.toString();
        }
        return args;
    }

    /** SELECT gives the rows as models; DELETE runs and gives null. */
    public <T extends Model> List<T> execute() {
        Cache.ensureTable(type);
        if (isSelect()) {
            return SQLiteUtils.rawQuery(type, toSql(), getArguments());
        }
        Object[] args = new Object[arguments.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = SQLiteUtils.toSqlValue(arguments.get(i));
        }
        // Unlike ActiveAndroid, whose From.execute also notifies content observers of the table's
        // URI after a non-SELECT statement runs, this stub only runs the statement and notifies no
        // one.
        ActiveAndroid.getDatabase().execSQL(toSql(), args);
        return null;
    }

    public <T extends Model> T executeSingle() {
        if (isSelect()) {
            limit(1);
            List<T> list = execute();
            return list.isEmpty() ? null : list.get(0);
        }
        execute();
        return null;
    }

    public boolean exists() {
        Cache.ensureTable(type);
        String sql = "SELECT EXISTS(SELECT 1 " + toSql().substring(toSql().indexOf("FROM ")) + ")";
        return SQLiteUtils.intQuery(sql, getArguments()) != 0;
    }

    public int count() {
        Cache.ensureTable(type);
        String sql = "SELECT COUNT(*) " + toSql().substring(toSql().indexOf("FROM "));
        return SQLiteUtils.intQuery(sql, getArguments());
    }
}
