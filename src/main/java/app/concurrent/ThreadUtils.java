/*
 * Offers three places to run work: the main thread, through a Handler on the main Looper; one
 * scheduled background thread that runs tasks one at a time in submission order; and a cached pool
 * that adds threads as needed. All three are static and live for the whole process.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The main thread, one background thread for ordered and delayed work, and a pool for the rest.
 */
public class ThreadUtils {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static final ScheduledExecutorService background = Executors.newSingleThreadScheduledExecutor();
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void postToUi(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public static void postToBackground(Runnable runnable) {
        background.execute(runnable);
    }

    public static void postDelayedToBackground(Runnable runnable, long delayMillis) {
        // Delayed tasks share the one background thread, so a long task there holds back every
        // delayed task behind it.
        background.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void executeOnPool(Runnable runnable) {
        pool.execute(runnable);
    }
}
