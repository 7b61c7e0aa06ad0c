/*
 * Forwards two Comparable values to another class and returns its int result.
 */
package c.i;

public final class a_2 extends d_2 {
    public static <T extends Comparable<?>> int a(T a, T b) {
        return b_2.a(a, b);
    }
}
