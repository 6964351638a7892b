/*
 * Starts an ActiveAndroid DELETE: toSql yields only "DELETE " with a trailing space, and from()
 * hands this builder to From for the table part.
 */
package sql;

import com.activeandroid.Model;
import com.activeandroid.query.From;

public final class DeleteQueryBuilder implements Statement {

    

    public DeleteQueryBuilder() {

    }

    @Override
    public String toSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("DELETE ");

        return sql.toString();
    }


    public From
    from(Class<? extends Model> table) {
        return new From(table, this);
    }

}
