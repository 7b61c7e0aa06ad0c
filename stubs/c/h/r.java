package c.h;

import kotlin.collections.CollectionsKt;

/**
 * Stand-in for Kotlin's iterable functions (kotlin.collections.CollectionsKt): hands the work to
 * kotlin-stdlib.
 */
class r {
    static <T> T a(Iterable<? extends T> iterable) {
        return CollectionsKt.first(iterable);
    }
}
