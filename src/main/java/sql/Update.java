/*
 * Starts an ActiveAndroid UPDATE: toSql gives "UPDATE ", the model class's table name from Cache
 * and a space, and set() hands this to Set2, which appends the rest.
 */
package sql;

import com.activeandroid.Cache;
import com.activeandroid.Model;

public final class Update implements Statement {
    public Class<? extends Model> table;

    public Update(Class<? extends Model> table) {
        this.table = table;
    }

    @Override
    public String toSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE ");
        sql.append(Cache.getTableName(table));
        sql.append(" ");

        return sql.toString();
    }

    public Set2 set(String assignments, Object... args) {
        return new Set2(this, assignments, args);
    }
}
