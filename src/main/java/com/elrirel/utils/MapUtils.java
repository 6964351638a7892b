/*
 * Compares two maps by size and by looking up each key of the first map in the second. Values
 * match when they are the same reference or both are non-null and equal; a null matches only null.
 */
package com.elrirel.utils;

import java.util.Map;

public class MapUtils {
    public static <K, V> boolean mapsEqual(Map<K, V> map1, Map<K, V> map2) {
        if (map1 == map2) {
            return true;
        }
        if (map1 == null || map2 == null) {
            return false;
        }

        if (map1.keySet().size() != map2.keySet().size()) {
            return false;
        }

        for (K k : map1.keySet()) {
            V val1 = map1.get(k);
            V val2 = map2.get(k);
            if (val1 != val2 && (val1 == null || val2 == null || !val1.equals(val2))) {
                return false;
            }


        }
        return true;
    }

}
