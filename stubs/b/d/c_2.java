package b.d;

/**
 * Stand-in for the download library's status listener: a() when the file is complete,
 * a(error) when the download failed.
 */
public interface c_2 {
    void a();

    void a(a_2 error);
}
