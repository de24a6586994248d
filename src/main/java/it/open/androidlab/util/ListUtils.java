/*
 * Null-tolerant list helpers; isEmpty, isNotEmpty and first treat a null list as empty.
 */
package it.open.androidlab.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ListUtils {

    public static <T> T first(List<T> list) {
        return isNotEmpty(list) ? list.get(0) : null;
    }

    public static <T> boolean isNotEmpty(List<T> list) {
        return list != null && !list.isEmpty();
    }

    public static <T> boolean isEmpty(List<T> list) {
        return !isNotEmpty(list);
    }

    /**
     * Shallow copy into a new ArrayList, so elements are shared; null input returns null.
     */
    public static <T> List<T> copy(List<T> list) {
        List<T> r = list == null ? null : new ArrayList<T>(list.size());
        if (list != null) {
            for (T t : list) {
                r.add(t);
            }
        }
        return r;
    }

    /**
     * The synchronized wrapper is a view backed by the given list, so direct access to the
     * original list bypasses its lock; null yields a new LinkedList.
     */
    public static <T> List<T> synchronizedOrNew(List<T> list) {
        list = list == null ? new LinkedList<T>() : list;
        return Collections.synchronizedList(list);
    }
}
