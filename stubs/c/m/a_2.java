package c.m;

/**
 * Stand-in for Kotlin's sequence (kotlin.sequences.Sequence), so it can be handed to
 * kotlin-stdlib as it is.
 */
public interface a_2<T> extends kotlin.sequences.Sequence<T> {
}
