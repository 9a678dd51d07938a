package org.dallelia.common.util;

import java.util.Map;

public final class MapUtil {

    private MapUtil() {}

    /**
     * The first map's value for the key, else the fallback map's.
     */
    public static <K, V> V get(K key, Map<K, V> first, Map<K, V> fallback) {
        V value = first.get(key);
        return value != null ? value : fallback.get(key);
    }
}
