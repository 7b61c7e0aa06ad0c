/*
 * Checks that calls into the c.h, c.i, c.l, c.m, c.n and c.k.b classes return the same values as
 * the matching Kotlin standard library calls for collections, comparisons, ranges, sequences and
 * strings, and that their null checks report the calling method. The Kotlin call on the same input
 * computes each expected value, so the tests check equality rather than fixed results.
 */
package c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.KotlinNullPointerException;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import org.junit.Test;

public class ForwardersTest {

    @Test
    public void collectionsAndComparisons() {
        String[] words = {"b", "a"};
        List<String> view = c.h.b_2.a(words);
        List<String> copy = c.h.b_2.b(words);
        // Writing the array after both lists exist must show through the view but leave the copy
        // as ["b", "a"].
        words[0] = "c";
        assertEquals(ArraysKt.asList(words), view);
        assertEquals(Arrays.asList("b", "a"), copy);

        List<Integer> list = new ArrayList<>(c.h.h.b(5, 1, 3));
        assertEquals(CollectionsKt.listOf(5, 1, 3), list);
        assertEquals(CollectionsKt.first(list), c.h.h.a(new ArrayDeque<>(list)));
        // Sorting happens in place on list, giving [1, 3, 5].
        c.h.h.a(list);
        assertEquals(Arrays.asList(1, 3, 5), list);
        // Searching [1, 3, 5] for 5 over indices 0 to 3 gives 2, and the call with 0 and 4 as its
        // last ints must give the same.
        assertEquals(CollectionsKt.binarySearch(list, 5, 0, 3), c.h.h.a(list, 5, 0, 0, 4, null));
        // Over indices 0 to 2 only [1, 3] is searched, so 5 is absent and the result is -(2 + 1) =
        // -3, which encodes insertion point 2.
        assertEquals(CollectionsKt.binarySearch(list, 5, 0, 2), c.h.h.a(list, 5, 0, 2, 0, null));

        // A null first value compares lower, giving -1.
        assertEquals(ComparisonsKt.compareValues(null, "a"), c.i.a_2.a(null, "a"));
        assertEquals(ComparisonsKt.compareValues(2, 1), c.i.a_2.a(2, 1));
    }

    @Test
    public void rangesSequencesAndStrings() throws Exception {
        // The expected values are 7, 2, and 9 clamped into 0..4 as 4; 5 downTo 1 is the
        // progression 5, 4, 3, 2, 1.
        assertEquals(RangesKt.coerceAtLeast(2, 7), c.l.e_2.a(2, 7));
        assertEquals(RangesKt.coerceAtMost(2, 7), c.l.e_2.b(2, 7));
        assertEquals(RangesKt.coerceIn(9, 0, 4), c.l.e_2.a(9, 0, 4));
        assertEquals(RangesKt.downTo(5, 1), c.l.e_2.c(5, 1));
        assertEquals(CollectionsKt.toList(RangesKt.until(0, 3)), CollectionsKt.toList(c.l.e_2.d(0, 3)));

        // The method reference hands out a new iterator on each call, so seq can be walked more
        // than once, as the later calls do.
        c.m.a_2<String> seq = Arrays.asList("a", "bb", "ccc")::iterator;
        c.m.a_2<Integer> lengths = c.m.b_2.a(seq, String::length);
        assertEquals(SequencesKt.toList(SequencesKt.map(seq, String::length)), SequencesKt.toList(lengths));
        // The expected string is "1, 2, 3".
        assertEquals(SequencesKt.joinToString(lengths, ", ", "", "", -1, "...", null), c.m.b_2.a(lengths, null, null, null, 0, null, null, 63, null));
        // With limit 2 the expected string is "<a!-bb!-~>": two transformed elements, the
        // separator written as the third element is reached, then "~" in its place and the
        // postfix.
        assertEquals(SequencesKt.joinToString(seq, "-", "<", ">", 2, "~", s -> s + "!"), c.m.b_2.a(seq, "-", "<", ">", 2, "~", s -> s + "!", 0, null));

        // The Kotlin side replaces case-sensitively, giving "bAb". The call passes true but, with
        // 4 as its trailing int, must still match that. With 0, on the next line, it must match
        // the case-blind "bbb".
        assertEquals(StringsKt.replace("aAa", "a", "b", false), c.n.e_2.a("aAa", "a", "b", true, 4, null));
        assertEquals(StringsKt.replace("aAa", "a", "b", true), c.n.e_2.a("aAa", "a", "b", true, 0, null));
        // With 0, "Hello" must count as starting with "hell" regardless of case; the same call
        // with 2 must not.
        assertTrue(c.n.e_2.a("Hello", "hell", true, 0, null));
        assertFalse(c.n.e_2.a("Hello", "hell", true, 2, null));
        StringBuilder expected = new StringBuilder();
        StringBuilder actual = new StringBuilder();
        // Both builders get "42" for the Integer with no transform and "x!" for the string through
        // the lambda, so each holds "42x!".
        StringsKt.appendElement(expected, 42, null);
        StringsKt.appendElement(expected, "x", s -> s + "!");
        c.n.e_2.a(actual, 42, null);
        c.n.e_2.a(actual, "x", s -> s + "!");
        assertEquals(expected.toString(), actual.toString());
    }

    @Test
    public void nullChecksNameTheCaller() {
        // The message must name this test method and parameter "x", and the top stack frame must
        // belong to ForwardersTest, not to the class doing the check.
        try {
            c.k.b.f_2.b(null, "x");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Parameter specified as non-null is null: method c.ForwardersTest.nullChecksNameTheCaller, parameter x", e.getMessage());
            assertEquals(ForwardersTest.class.getName(), e.getStackTrace()[0].getClassName());
        }
        assertThrows(KotlinNullPointerException.class, c.k.b.f_2::a);
    }
}
