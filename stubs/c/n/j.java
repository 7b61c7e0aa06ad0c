package c.n;

import kotlin.text.StringsKt;

/**
 * Stand-in for Kotlin's appending of an element (kotlin.text.StringsKt): hands the work to
 * kotlin-stdlib.
 */
class j {
    static <T> void a(Appendable appendable, T element, c.k.a.a_2<? super T, ? extends CharSequence> transform) {
        StringsKt.appendElement(appendable, element, transform);
    }
}
