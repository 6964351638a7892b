/*
 * Holds the SET and WHERE part of an UPDATE started by Update.set. toSql appends them to the
 * Update's "UPDATE table " text. getArgs lines up the bound values in placeholder order. execute
 * runs the SQL with those values through ActiveAndroid's SQLiteUtils, so any where() call must
 * come before it.
 */
package sql;

import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Set2 implements Statement {

    public Update from;

    public String assignments;
    public List<Object> args;

    public String where;
    public List<Object> whereArgs;

    /**
     * Copies the SET values into a new list; the WHERE list starts empty until where() fills it.
     */
    public Set2(Update from, String assignments, Object... args) {
        this.from = from;
        this.assignments = assignments;

        this.args = new ArrayList<Object>();
        this.whereArgs = new ArrayList<Object>();
        this.args.addAll(Arrays.asList(args));
    }

    @Override
    public String toSql() {
        StringBuilder sql = new StringBuilder();

        sql.append(from.toSql());
        sql.append("SET ");
        sql.append(assignments);
        sql.append(" ");

        // Without a where() call the statement has no WHERE clause and applies to every row of the
        // table.
        if (where != null) {
            sql.append("WHERE ");
            sql.append(where);
            sql.append(" ");
        }

        return sql.toString();
    }

    

    public void execute() {
        SQLiteUtils.execSql(toSql(), getArgs());
    }

    /**
     * SET values come first, then WHERE values, matching the order of the ? marks in the text. For
     * example, set("a = ?", 5).where("b = ?", "x") gives "UPDATE T SET a = ? WHERE b = ? " with
     * {"5", "x"}. Every value is bound in its toString form.
     */
    public String[] getArgs() {
        final int variableCount = this.args.size();
        final int whereCount = this.whereArgs.size();
        final String[] args = new String[variableCount + whereCount];

        for (int i = 0; i < variableCount; i++) {
            args[i] = this.args.get(i).toString();
        }

        for (int i = 0; i < whereCount; i++) {
            args[i + variableCount] = this.whereArgs.get(i).toString();
        }

        return args;
    }

    public Set2 where(String where, Object... args) {
        this.where = where;

        // Clearing first means a second where() call replaces the earlier condition's values
        // instead of adding to them.
        this.whereArgs.clear();
        this.whereArgs.addAll(Arrays.asList(args));

        return this;
    }

}
