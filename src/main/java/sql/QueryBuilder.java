/*
 * Supplies the SELECT head of an ActiveAndroid query; from() passes this builder to From, which
 * continues the statement with the table.
 */
package sql;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.query.From;

public final class QueryBuilder implements Statement {
    public String[] columns;

    public boolean distinct = false;
    public boolean all = false;

    public QueryBuilder() {
    }

    public QueryBuilder(String... columns) {
        this.columns = columns;
    }

    @Override
    public String toSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT ");

        // DISTINCT wins when both flags are set, so ALL is emitted only when distinct is false.
        if (distinct) {
            sql.append("DISTINCT ");
        }
        else if (all) {
            sql.append("ALL ");
        }

        // Null or empty columns select *. Otherwise, for example, {"id","name"} with distinct
        // gives "SELECT DISTINCT id, name ", and the trailing space leaves room for the next
        // clause.
        if (columns != null && columns.length > 0) {
            sql.append(TextUtils.join(", ", this.columns) + " ");
        }
        else {
            sql.append("* ");
        }

        return sql.toString();
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

}
