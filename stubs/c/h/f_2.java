package c.h;

import java.util.List;

import kotlin.collections.ArraysKt;

/**
 * Stand-in for Kotlin's array functions (kotlin.collections.ArraysKt): hands the work to
 * kotlin-stdlib.
 */
class f_2 {
    static <T> List<T> b(T[] array) {
        return ArraysKt.toList(array);
    }
}
