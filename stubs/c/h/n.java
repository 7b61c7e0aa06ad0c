package c.h;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Stand-in for Kotlin's in-place list sort (kotlin.collections.CollectionsKt): hands the work to
 * kotlin-stdlib.
 */
class n {
    static <T extends Comparable<? super T>> void a(List<T> list) {
        CollectionsKt.sort(list);
    }
}
