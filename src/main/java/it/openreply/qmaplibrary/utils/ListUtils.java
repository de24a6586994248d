package it.openreply.qmaplibrary.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collection helpers of the map library; the list-only ones (isEmpty, copy) come from the androidlab ListUtils.
 */
public class ListUtils extends it.open.androidlab.util.ListUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Null counts as empty.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * A synchronized view of the list; null gives a new empty one.
     */
    public static <T> List<T> safeSynch(List<T> list) {
        return synchronizedOrNew(list);
    }

    public static <T> Set<T> safeSynch(Set<T> set) {
        return Collections.synchronizedSet(set == null ? new HashSet<T>() : set);
    }

    public static <K, V> Map<K, V> safeSynch(Map<K, V> map) {
        return Collections.synchronizedMap(map == null ? new HashMap<K, V>() : map);
    }

    /**
     * A new list with the items of list that are not in toRemove; the list passed in is not
     * changed. A null list gives an empty list.
     */
    public static <T> List<T> removeFromList(List<T> list, Collection<?> toRemove) {
        List<T> result = new LinkedList<>();
        if (list != null) {
            synchronized (list) {
                result.addAll(list);
            }
        }
        if (!isEmpty(toRemove)) {
            result.removeAll(toRemove);
        }
        return result;
    }
}
