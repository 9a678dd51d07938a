package org.dallelia.common.util;

import java.lang.reflect.Array;

public final class ArrayUtil {

    private ArrayUtil() {}

    /**
     * Works on primitive arrays too: a boxed value is unwrapped into an int[] and the like.
     */
    public static void set(Object array, int index, Object value) {
        Array.set(array, index, value);
    }
}
