/*
 * Parser hook storing a parsed value under a key on an object.
 */
package reader;

public interface FieldSetter extends ParserBase {
    void set(Object object, String key, Object value);
}
