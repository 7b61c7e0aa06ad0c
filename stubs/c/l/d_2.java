package c.l;

/**
 * Stand-in for Kotlin's integer range (kotlin.ranges.IntRange): the progression with step 1.
 */
public final class d_2 extends b_2 {
    d_2(int first, int last) {
        super(first, last, 1);
    }
}
