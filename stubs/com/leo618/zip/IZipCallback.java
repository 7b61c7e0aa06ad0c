package com.leo618.zip;

/**
 * Stand-in for the unzip library's callback (com.leo618.zip), called on the main thread.
 */
public interface IZipCallback {
    void onStart();

    void onProgress(int percentDone);

    void onFinish(boolean success);
}
