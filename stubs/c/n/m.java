package c.n;

import kotlin.text.StringsKt;

/**
 * Stand-in for Kotlin's string replace (kotlin.text.StringsKt): hands the work to kotlin-stdlib.
 * A set bit in mask means that argument takes Kotlin's default.
 */
class m {
    static String a(String string, String oldValue, String newValue, boolean ignoreCase, int mask, Object unused) {
        return StringsKt.replace(string, oldValue, newValue, (mask & 4) == 0 && ignoreCase);
    }
}
