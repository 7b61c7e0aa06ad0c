package b.d;

import b.d.r.a_2;

/**
 * Stand-in for the download library the app calls under shortened names (its entry point):
 * a(url, dir, fileName) gives a request builder, b(id) pauses a download, c(id) resumes it and
 * a() cancels every download.
 */
public class g {

    public static Builder a(String url, String dir, String fileName) {
        return new Builder(url, dir, fileName);
    }

    public static void b(int id) {
        a_2.pause(id);
    }

    public static void c(int id) {
        a_2.resume(id);
    }

    public static void a() {
        a_2.cancelAll();
    }

    public static class Builder {
        private final String url;
        private final String dir;
        private final String fileName;

        Builder(String url, String dir, String fileName) {
            this.url = url;
            this.dir = dir;
            this.fileName = fileName;
        }

        public a_2 a() {
            return new a_2(url, dir, fileName);
        }
    }
}
