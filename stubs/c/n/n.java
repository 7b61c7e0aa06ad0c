package c.n;

import kotlin.text.StringsKt;

/**
 * Stand-in for Kotlin's containment test (kotlin.text.StringsKt): hands the work to
 * kotlin-stdlib. A set bit in mask means that argument takes Kotlin's default.
 */
class n {
    static boolean a(CharSequence string, CharSequence other, boolean ignoreCase, int mask, Object unused) {
        return StringsKt.contains(string, other, (mask & 2) == 0 && ignoreCase);
    }
}
