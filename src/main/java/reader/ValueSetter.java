/*
 * Callback receiving each parsed key and value, with no target object.
 */
package reader;

public interface ValueSetter {
    void set(String key, Object value);
}
