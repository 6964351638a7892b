package sql;

/**
 * A part of an SQL statement that can write itself as SQL text.
 */
public interface Statement {
    String toSql();
}
