/*
 * Treats a null list like an empty one, so callers need no separate null check.
 */
package util;

import java.util.List;

/** Null-safe list checks. */
public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(List<?> list) {
        return !isEmpty(list);
    }
}
