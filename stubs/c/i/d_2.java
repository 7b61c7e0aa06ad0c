package c.i;

/**
 * Stand-in for a part of Kotlin's kotlin.comparisons functions that a_2 extends; nothing of it
 * is called.
 */
class d_2 {
}
