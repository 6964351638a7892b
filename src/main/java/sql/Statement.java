package sql;

import com.activeandroid.query.Sqlable;

/**
 * A part of an SQL statement that can write itself as SQL text.
 */
public interface Statement extends Sqlable {
}
