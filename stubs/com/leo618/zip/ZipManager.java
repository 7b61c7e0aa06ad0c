package com.leo618.zip;

import android.os.Handler;
import android.os.Looper;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the unzip library com.leo618.zip: unzips a (password-protected) zip with zip4j on
 * a background thread and reports start, progress and the result to the callback on the main
 * thread.
 */
public class ZipManager {

    public static void unzip(final String zipPath, final String destDir, final String password,
                             final IZipCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
                boolean success = false;
                char[] secret = password == null || password.isEmpty() ? null : password.toCharArray();
                try (ZipFile zipFile = new ZipFile(zipPath, secret)) {
                    List<FileHeader> headers = zipFile.getFileHeaders();
                    for (int i = 0; i < headers.size(); i++) {
                        zipFile.extractFile(headers.get(i), destDir);
                        final int percent = (i + 1) * 100 / headers.size();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(percent);
                            }
                        });
                    }
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final boolean result = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(result);
                    }
                });
            }
        }, "unzip").start();
    }
}
