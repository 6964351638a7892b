/*
 * Static map from key to rectangle; put overwrites an earlier region for the same key under the
 * class lock.
 */
package store;

import java.util.HashMap;
import java.util.Map;

import com.elrirel.data.MyRectangle;

/** The region (its place and size) the compositor saved for each key. */
public class MaskStore {
    private static final Map<String, MyRectangle> regions = new HashMap<>();

    public static synchronized void put(String key, MyRectangle region) {
        regions.put(key, region);
    }
}
