/*
 * Two static pass-through methods. Each hands all its arguments, in the same order, to the parent
 * class's method of the same name and returns its result unchanged.
 */
package c.m;

public final class b_2 extends g {
    public static <T, R> a_2<R> a(a_2<? extends T> sequence, c.k.a.a_2<? super T, ? extends R> listener) {
        return g.a(sequence, listener);
    }

    public static String a(a_2 source, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int passes, CharSequence separator, c.k.a.a_2 listener, int mask, Object suffix) {
        return g.a(source, charSequence, charSequence2, charSequence3, passes, separator, listener, mask, suffix);
    }
}
