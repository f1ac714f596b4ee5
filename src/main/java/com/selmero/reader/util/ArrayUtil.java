/*
 * True for a null collection or one with no elements.
 */
package com.selmero.reader.util;

import java.util.Collection;

public class ArrayUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
