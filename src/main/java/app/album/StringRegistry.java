/*
 * Set of strings shared through one static instance. Add and contains each lock the set, so calls
 * from several threads run one at a time.
 */
package app.album;

import java.util.HashSet;
import java.util.Set;

/**
 * 线程安全的字符串集合
 */
public class StringRegistry {
    public static StringRegistry INSTANCE = new StringRegistry();

    public static StringRegistry getInstance() {
        return INSTANCE;
    }

    public Set<String> values = new HashSet<>();

    public void add(String value) {
        synchronized (values) {
            values.add(value);
        }
    }

    public boolean contains(String value) {
        synchronized (values) {
            return values.contains(value);
        }
    }
}
