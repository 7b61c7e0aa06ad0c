/*
 * Runs the delayed unzip that DownloadCallback schedules, rebuilding the archive path and target
 * folder from that callback's fields and passing on its password and handler.
 */
package com.obvevex.model.mini.activity;

import app.support.AppUtils;

/**
 * 解压任务
 */
class UnzipTask implements Runnable {

    final DownloadCallback callback;

    UnzipTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        String zipFilePath = callback.dirPath + callback.fileBaseName + ".zip";
        String destPath = callback.dirPath + callback.fileBaseName;
        AppUtils.unzipFile(zipFilePath, destPath, callback.password, callback.handler);
    }
}
