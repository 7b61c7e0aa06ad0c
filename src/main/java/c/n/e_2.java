/*
 * Three static pass-through methods, each calling a different class in this package with the same
 * arguments. The method taking an Appendable passes on any IOException its delegate throws.
 */
package c.n;

import java.io.IOException;

public final class e_2 extends p {
    public static String a(String str, String str2, String str3, boolean ignore, int mask, Object suffix) {
        return m.a(str, str2, str3, ignore, mask, suffix);
    }

    public static <T> void a(Appendable appendable, T t, c.k.a.a_2<? super T, ? extends CharSequence> listener) throws IOException {
        j.a(appendable, t, listener);
    }

    public static boolean a(CharSequence contains, CharSequence charSequence, boolean ignore, int mask, Object str) {
        return n.a(contains, charSequence, ignore, mask, str);
    }
}
