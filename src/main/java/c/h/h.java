/*
 * Static pass-through methods. Each forwards its arguments unchanged to a method of another class
 * in this package and returns that result, if there is one.
 */
package c.h;

import java.util.List;

public final class h extends r {
    public static int a(List list, Comparable key, int start, int end, int passes, Object prefix) {
        return j.a(list, key, start, end, passes, prefix);
    }

    public static <T> T a(Iterable<? extends T> iterable) {
        return r.a(iterable);
    }

    public static <T extends Comparable<? super T>> void a(List<T> list) {
        n.a(list);
    }

    public static <T> List<T> b(T... x) {
        return j.b(x);
    }
}
