package c.h;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Stand-in for Kotlin's list search and creation (kotlin.collections.CollectionsKt): hands the
 * work to kotlin-stdlib. A set bit in mask means that argument takes Kotlin's default.
 */
class j {
    static int a(List list, Comparable element, int fromIndex, int toIndex, int mask, Object unused) {
        return CollectionsKt.binarySearch(list, element, (mask & 2) != 0 ? 0 : fromIndex, (mask & 4) != 0 ? list.size() : toIndex);
    }

    static <T> List<T> b(T... elements) {
        return CollectionsKt.listOf(elements);
    }
}
