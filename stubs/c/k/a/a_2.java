package c.k.a;

/**
 * Stand-in for Kotlin's one-argument function (kotlin.jvm.functions.Function1), so it can be
 * handed to kotlin-stdlib as it is.
 */
public interface a_2<P, R> extends kotlin.jvm.functions.Function1<P, R> {
}
