package c.i;

import kotlin.comparisons.ComparisonsKt;

/**
 * Stand-in for Kotlin's value comparison (kotlin.comparisons.ComparisonsKt): hands the work to
 * kotlin-stdlib.
 */
class b_2 {
    static <T extends Comparable<?>> int a(T a, T b) {
        return ComparisonsKt.compareValues(a, b);
    }
}
