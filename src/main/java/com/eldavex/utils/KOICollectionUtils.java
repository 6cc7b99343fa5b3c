/*
 * Null-safe emptiness test for arrays, in a class that cannot be instantiated.
 */
package com.eldavex.utils;

public class KOICollectionUtils {

    private KOICollectionUtils() {
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
