/*
 * Searches, filters and cuts java.util.List instances in place through callback predicates.
 * removeAll and removeAllIndexed advance their index only when nothing was removed, so a removal
 * never causes the next element to be skipped. removeAll also backs hasDuplicates. EMPTY is one
 * shared list handed out for empty results, so callers must not modify what emptyList or cutRange
 * return.
 */
package com.elrirel.utils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import callback.ResultCallback;
import functions.BiFunction;
import functions.Function;

public class ListUtils {
    public final static ArrayList EMPTY = new ArrayList();

    public static <T> List<T> asList(T... objs) {
        // Returns a new, modifiable ArrayList, unlike Arrays.asList.
        List<T> list = new ArrayList<>();
        for (T obj : objs) {
            list.add(obj);
        }
        return list;
    }

    public static <T> ArrayList<T> distinct(@NonNull ArrayList<T> list) {
        // The result follows HashSet iteration order, not input order, and equality is by
        // equals/hashCode.
        HashSet<T> set = new HashSet(list.size());
        for (T t : list) {
            if (!set.contains(t)) {
                set.add(t);
            }
        }

        return new ArrayList<T>(set);
    }

    public static <T> boolean hasDuplicates(List<T> list) {
        Set<T> set = new HashSet<>();
        // Repeats are counted by removing every element already seen, so the given list is left
        // holding only first occurrences: [a, b, a, a] becomes [a, b] and the method returns true.
        int removed = removeAll(list, new Function<Boolean, T>() {
            @Override
            public Boolean Func1(T t) {
                if (set.contains(t)) {
                    return true;
                } else {
                    set.add(t);
                    return false;
                }
            }
        });
        return removed > 0;
    }

    public static <T> ArrayList<T> emptyList() {
        return EMPTY;
    }

    public static <T> int indexOf(List<T> list, Function<Boolean, T> func) {
        // A null list or no accepted element both give -1; otherwise the position of the first
        // accepted element.
        if (list == null) {
            return -1;
        }
        int i = 0;
        for (T t : list) {
            if (func.Func1(t)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public static <T> T findFirst(List<T> list, Function<Boolean, T> func) {
        if (list == null) {
            return null;
        }
        for (T t : list) {
            if (func.Func1(t)) {
                return t;
            }
        }
        return null;
    }

    public static <T> void forEach(List<T> list, ResultCallback<T> callback) {
        if (list == null || list.isEmpty()) {
            return;
        }

        int i = 0;
        // A do-while is used because the empty case returned above. If the callback removed the
        // current element, continue jumps to the loop test without advancing, so the element that
        // moved into slot i is visited next.
        do {
            T obj = list.get(i);
            callback.onResult(obj);
            if (i >= list.size() || list.get(i) != obj) {
                continue;
            }
            i++;
        } while (i < list.size());
    }

    public static <T> T removeFirstMatch(List<T> list, Function<Boolean, T> func) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        int index = 0;
        // Removing by index and returning at once keeps the iterator from advancing after the list
        // changed, which would throw ConcurrentModificationException for an ArrayList.
        for (T t : list) {
            if (func.Func1(t)) {
                list.remove(index);
                return t;
            }
            index++;
        }
        return null;
    }

    public static <T> int removeAll(List<T> list, Function<Boolean, T> func) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        int removed = 0;
        int i = 0;
        // i advances only past a kept element, since a removal shifts the next element into slot
        // i. Removing a from [a, b, a] checks indices 0, 0, 1 and returns 2, leaving [b].
        do {
            if (func.Func1(list.get(i))) {
                list.remove(i);
                removed += 1;
            } else {
                i++;
            }
        } while (i < list.size());
        return removed;
    }

    public static <T> int removeAllIndexed(List<T> list, BiFunction<Boolean, T, Integer> func) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        int removed = 0;
        int i = 0;
        do {
            // The predicate receives the current index, which after earlier removals is the
            // element's position in the shrunk list, not its original one.
            if (func.apply(list.get(i), i)) {
                list.remove(i);
                removed += 1;
            } else {
                i++;
            }
        } while (i < list.size());
        return removed;
    }

    /**
     * 删除范围[start,start+length)之间的对象
     * 返回删除数量
     */
    public static <T> int removeRange(List<T> list, int start, int length) {
        if (list == null || list.size() <= start) {
            return 0;
        }
        // An overlong length is clamped: size 5, start 3, length 4 removes 2 elements.
        if (start + length > list.size()) {
            length = list.size() - start;
        }
        for (int i = 0; i < length; i++) {
            // Removing at start each time works because the following element shifts down into
            // that slot.
            list.remove(start);
        }
        return length;
    }

    public static <T> List<T> cutRange(List<T> list, int start, int length) {
        // A null list, a negative start, or a start at or past the end all yield the shared EMPTY.
        if (list == null) {
            return EMPTY;
        }
        if (start < 0) {
            return EMPTY;
        }
        if (start >= list.size()) {
            return EMPTY;
        }
        // Clamped as in removeRange: size 5, start 3, length 4 cuts 2.
        if (start + length > list.size()) {
            length = list.size() - start;
        }
        List<T> result = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            // Elements are copied in order and removed from the source, which shrinks by the
            // returned count.
            result.add(list.get(start));
            list.remove(start);
        }
        return result;
    }
}
