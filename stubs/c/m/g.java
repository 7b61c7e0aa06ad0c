package c.m;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * Stand-in for Kotlin's sequence functions (kotlin.sequences.SequencesKt): hands the work to
 * kotlin-stdlib. A set bit in mask means that argument takes Kotlin's default.
 */
class g {
    static <T, R> a_2<R> a(a_2<? extends T> sequence, c.k.a.a_2<? super T, ? extends R> transform) {
        Sequence<R> mapped = SequencesKt.map(sequence, transform);
        return mapped::iterator;
    }

    static String a(a_2 sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, c.k.a.a_2 transform, int mask, Object unused) {
        return SequencesKt.joinToString(sequence, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix,
                (mask & 8) != 0 ? -1 : limit, (mask & 16) != 0 ? "..." : truncated, (mask & 32) != 0 ? null : transform);
    }
}
