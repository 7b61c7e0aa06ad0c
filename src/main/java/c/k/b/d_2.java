/*
 * Declares an empty final class with no fields or methods.
 */
package c.k.b;

public final class d_2 {}
