/*
 * Two static methods that each build a List from an array by delegating to another class.
 */
package c.h;

import java.util.List;

public final class b_2 extends f_2 {
    public static <T> List<T> a(T[] array) {
        return g.a(array);
    }

    public static <T> List<T> b(T[] array) {
        return f_2.b(array);
    }
}
