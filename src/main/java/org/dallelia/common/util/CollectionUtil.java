package org.dallelia.common.util;

public final class CollectionUtil {

    private CollectionUtil() {}

    /**
     * The fallback stands in for a null array and for an index out of range.
     */
    public static <T> T elementAt(T[] array, int index, T fallback) {
        if (array == null || index < 0 || index >= array.length) {
            return fallback;
        }
        return array[index];
    }
}
