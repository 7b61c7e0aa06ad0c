/*
 * Static int helpers. Each forwards its arguments unchanged to the parent class's method of the
 * same name and returns that int or object result.
 */
package c.l;

public final class e_2 extends h {
    public static int a(int max, int a) {
        return h.a(max, a);
    }

    public static int a(int range, int min, int max) {
        return h.a(range, min, max);
    }

    public static int b(int min, int a) {
        return h.b(min, a);
    }

    public static b_2 c(int min, int bound) {
        return h.c(min, bound);
    }

    public static d_2 d(int min, int bound) {
        return h.d(min, bound);
    }
}
