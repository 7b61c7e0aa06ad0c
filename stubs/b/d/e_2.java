package b.d;

/**
 * Stand-in for the download library's progress listener.
 */
public interface e_2 {
    void a(j progress);
}
