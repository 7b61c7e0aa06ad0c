package b.d;

/**
 * Stand-in for the download library's error: the failure that ended a download.
 */
public class a_2 {
    public final Exception cause;

    public a_2(Exception cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return String.valueOf(cause);
    }
}
