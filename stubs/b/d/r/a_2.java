package b.d.r;

import android.os.Handler;
import android.os.Looper;

import b.d.c_2;
import b.d.e_2;
import b.d.j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the download library's request: a(c_2) downloads the url over HTTP on its own
 * thread into dir/fileName (written as fileName.part, renamed when complete) and reports to the
 * listeners on the main thread. A paused download holds its transfer until it is resumed;
 * a cancelled one stops, deletes the partial file and reports nothing.
 */
public class a_2 implements Runnable {

    private static final AtomicInteger lastId = new AtomicInteger();
    private static final Map<Integer, a_2> running = new ConcurrentHashMap<>();

    private final String url;
    private final String dir;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private e_2 progressListener;
    private c_2 listener;
    private int id;
    private boolean paused;
    private volatile boolean cancelled;

    public a_2(String url, String dir, String fileName) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
    }

    public a_2 a(e_2 progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public int a(c_2 listener) {
        this.listener = listener;
        id = lastId.incrementAndGet();
        running.put(id, this);
        new Thread(this, "download-" + id).start();
        return id;
    }

    public static void pause(int id) {
        a_2 request = running.get(id);
        if (request != null) {
            request.setPaused(true);
        }
    }

    public static void resume(int id) {
        a_2 request = running.get(id);
        if (request != null) {
            request.setPaused(false);
        }
    }

    public static void cancelAll() {
        for (a_2 request : new ArrayList<>(running.values())) {
            request.cancel();
        }
    }

    private synchronized void setPaused(boolean paused) {
        this.paused = paused;
        notifyAll();
    }

    /** The transfer stops at its next read. */
    private synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }

    /** Waits while paused; false once cancelled. */
    private synchronized boolean proceed() throws InterruptedIOException {
        try {
            while (paused && !cancelled) {
                wait();
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        return !cancelled;
    }

    @Override
    public void run() {
        File part = new File(dir, fileName + ".part");
        HttpURLConnection connection = null;
        try {
            new File(dir).mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // no keep-alive: a stopped transfer closes its connection instead of draining it
            connection.setRequestProperty("Connection", "close");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while (proceed() && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final j progress = new j(done, total);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressListener != null) {
                                progressListener.a(progress);
                            }
                        }
                    });
                }
            }
            if (!proceed()) {
                return;
            }
            if (!part.renameTo(new File(dir, fileName))) {
                throw new IOException("cannot write " + fileName);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.a();
                }
            });
        } catch (final IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.a(new b.d.a_2(e));
                }
            });
        } finally {
            running.remove(id);
            if (connection != null) {
                connection.disconnect();
            }
            if (cancelled) {
                part.delete();
            }
        }
    }

    private void post(Runnable runnable) {
        if (!cancelled) {
            mainHandler.post(runnable);
        }
    }
}
