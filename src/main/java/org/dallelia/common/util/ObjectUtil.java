/*
 * Tells whether an object array is null or has no elements.
 */
package org.dallelia.common.util;

public final class ObjectUtil {

    private ObjectUtil() {}

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
