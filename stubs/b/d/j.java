package b.d;

/**
 * Stand-in for the download library's progress: bytes received so far and the total size
 * (-1 when the server does not tell it).
 */
public class j {
    public final long currentBytes;
    public final long totalBytes;

    public j(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
