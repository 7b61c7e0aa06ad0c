package c.l;

/**
 * Stand-in for Kotlin's integer progression (kotlin.ranges.IntProgression), which it extends.
 */
public class b_2 extends kotlin.ranges.IntProgression {
    b_2(int first, int last, int step) {
        super(first, last, step);
    }
}
