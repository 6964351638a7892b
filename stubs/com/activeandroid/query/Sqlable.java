// Stand-in for ActiveAndroid (not served by any registry): a part of a statement that writes itself as SQL.
package com.activeandroid.query;

/** A statement part that writes itself as SQL text. */
public interface Sqlable {
    String toSql();
}
