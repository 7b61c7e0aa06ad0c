/*
 * Null checks and null-safe equality. The exceptions these helpers throw have this class's own
 * frames cut from their stack traces, so the trace begins at the calling code. b reports a null
 * parameter, and a(Object, String) reports a null state value.
 */
package c.k.b;

import java.util.Arrays;

public class f_2 {

    private f_2() {
    }

    private static <T extends Throwable> T a(T e) {
        a(e, f_2.class.getName());
        return e;
    }

    /**
     * Keeps only the frames after the last frame whose class equals className. For example, five
     * frames with matches at 0 and 1 give lastIntrinsic 1, so frames 2 to 4 are kept. With no
     * match, -1 + 1 keeps the whole trace.
     */
    static <T extends Throwable> T a(T e, String className) {

        StackTraceElement[] trace = e.getStackTrace();
        int size = trace.length;
        int lastIntrinsic = -1;
        for (int i = 0; i < size; i++) {
            if (className.equals(trace[i].getClassName())) {
                lastIntrinsic = i;
            }
        }
        e.setStackTrace(Arrays.copyOfRange(trace, lastIntrinsic + 1, size));
        return e;
    }

    public static void a() {
        throw a(new c.b_2());
    }

    public static void b(Object param, String name) {
        if (param == null) {
            a(name);
        }
    }

    public static void a(Object param, String name) {
        if (param == null) {
            throw a(new IllegalStateException(name + " must not be null"));
        }
    }

    private static void a(String name) {
        // The frame at index 3 supplies the class and method named in the message, so this count
        // holds only while this method is reached through b.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String className = caller.getClassName();
        String methodName = caller.getMethodName();
        throw a(new IllegalArgumentException("Parameter specified as non-null is null: method " + className + "." + methodName + ", parameter " + name));
    }

    public static boolean a(Object a, Object b) {
        // Null-safe equality: two nulls are equal, and null never equals a non-null value.
        return a == null ? b == null : a.equals(b);
    }
}
