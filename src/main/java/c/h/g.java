/*
 * Wraps an array in Arrays.asList, giving a fixed-size List backed by that same array.
 */
package c.h;

import java.util.Arrays;
import java.util.List;

class g {
    static <T> List<T> a(T[] array) {
        return Arrays.asList(array);
    }
}
