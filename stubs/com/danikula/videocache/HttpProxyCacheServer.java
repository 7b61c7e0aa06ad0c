// Stand-in for AndroidVideoCache's proxy (com.danikula.videocache), which no registry here serves:
// downloads each video once into the app's cache dir in the background, reporting the cached
// percentage to the listeners on the main thread; until the copy is complete the url plays as is.
package com.danikula.videocache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Set<String> downloading = new HashSet<>();

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    /** The cached copy's path once complete, else the url itself (and its download starts). */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        synchronized (downloading) {
            if (downloading.add(url)) {
                new Thread(() -> download(url, file)).start();
            }
        }
        // The url unchanged, where AndroidVideoCache gives a local proxy URL so playback fills the
        // cache.
        return url;
    }

    public void registerCacheListener(CacheListener listener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(url, list);
            }
            list.add(listener);
        }
        File file = cacheFile(url);
        if (file.exists()) {
            notifyListeners(file, url, 100);
        }
    }

    private File cacheFile(String url) {
        return new File(cacheDir, UUID.nameUUIDFromBytes(url.getBytes()) + ".mp4");
    }

    private void download(String url, File file) {
        File partFile = new File(file.getPath() + ".download");
        try {
            cacheDir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(partFile)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    int now = total > 0 ? (int) (done * 100 / total) : 0;
                    if (now != percent && now < 100) {
                        percent = now;
                        notifyListeners(partFile, url, now);
                    }
                }
            } finally {
                connection.disconnect();
            }
            if (partFile.renameTo(file)) {
                notifyListeners(file, url, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            partFile.delete();
        } finally {
            synchronized (downloading) {
                downloading.remove(url);
            }
        }
    }

    private void notifyListeners(File file, String url, int percent) {
        mainHandler.post(() -> {
            List<CacheListener> list;
            synchronized (listeners) {
                list = listeners.containsKey(url) ? new ArrayList<>(listeners.get(url)) : new ArrayList<>();
            }
            for (CacheListener listener : list) {
                listener.onCacheAvailable(file, url, percent);
            }
        });
    }
}
