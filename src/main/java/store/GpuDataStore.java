/*
 * Static map from key to colour-adjustment data; put replaces any earlier value under the same
 * key, and getMap returns the live map.
 */
package store;

import java.util.HashMap;
import java.util.Map;

import com.elrirel.data.compositor_entity.ForegroundGPUData;

/** The colour adjustments (light, contrast, saturation ...) the compositor saved, by key. */
public class GpuDataStore {
    private static final Map<String, ForegroundGPUData> map = new HashMap<>();

    public static synchronized void put(String key, ForegroundGPUData data) {
        map.put(key, data);
    }

    public static synchronized Map<String, ForegroundGPUData> getMap() {
        return map;
    }
}
