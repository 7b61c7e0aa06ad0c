/*
 * Carries the folder, base name, password and handler of one template archive from the download to
 * its unzip. a() unzips dirPath + fileBaseName + ".zip" into dirPath + fileBaseName right away if
 * the archive exists, or else after 200 ms through UnzipTask. a(a_2) posts what 48 with arg1 1
 * instead.
 */
package com.obvevex.model.mini.activity;

import android.os.Handler;
import android.os.Message;

import b.d.a_2;
import b.d.c_2;
import app.concurrent.ThreadUtils;
import app.support.AppUtils;

import java.io.File;

/**
 * 下载回调类
 */
class DownloadCallback implements c_2 {

    /**
     * dirPath is joined to the name with no separator, so it must already end in one.
     */
    final String dirPath;
    final String fileBaseName;
    final String password;
    final Handler handler;

    DownloadCallback(FilesActivity activity, String dirPath, String fileBaseName, String password, Handler handler) {
        this.dirPath = dirPath;
        this.fileBaseName = fileBaseName;
        this.password = password;
        this.handler = handler;
    }

    @Override
    public void a() {
        // 判断是否下载完成
        if (new File(dirPath + fileBaseName + ".zip").exists()) {
            AppUtils.unzipFile(dirPath + fileBaseName + ".zip", dirPath + fileBaseName,
                    password, handler);
        } else {
            // 延迟200ms解压
            ThreadUtils.postDelayedToBackground(new UnzipTask(this), 200);
        }
    }

    @Override
    public void a(a_2 error) {
        // 发送失败信息提示重新下载
        Message message = new Message();
        // What 48 with arg1 1 is the failure code that FilesActivity's handler answers with its
        // retry prompt.
        message.what = 48;
        message.arg1 = 1;
        handler.sendMessage(message);
    }

}
