package c.l;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Stand-in for Kotlin's integer bound and range functions (kotlin.ranges.RangesKt): hands the
 * work to kotlin-stdlib.
 */
class h {
    static int a(int value, int minimumValue) {
        return RangesKt.coerceAtLeast(value, minimumValue);
    }

    static int a(int value, int minimumValue, int maximumValue) {
        return RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    static int b(int value, int maximumValue) {
        return RangesKt.coerceAtMost(value, maximumValue);
    }

    static b_2 c(int from, int to) {
        IntProgression progression = RangesKt.downTo(from, to);
        return new b_2(progression.getFirst(), progression.getLast(), progression.getStep());
    }

    static d_2 d(int from, int to) {
        IntRange range = RangesKt.until(from, to);
        return new d_2(range.getFirst(), range.getLast());
    }
}
