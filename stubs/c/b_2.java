package c;

/**
 * Stand-in for Kotlin's KotlinNullPointerException (kotlin-stdlib), thrown by c.k.b.f_2.a().
 */
public class b_2 extends kotlin.KotlinNullPointerException {
}
