package c.n;

/**
 * Stand-in for a part of Kotlin's kotlin.text functions that e_2 extends; nothing of it is
 * called.
 */
class p {
}
