/*
 * Treats a null list the same as an empty one.
 */
package com.talrinor.wepay.utils;

import java.util.List;

public final class ListUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
