package com.fm1031.app.util.upload;

import com.fm1031.app.util.thread.GlobalThreadManager;

/**
 * 上传语音文件, 在主线程回调, 结果为语音的 key
 */
public class UploadAudioHelper {

    public static void upload(final String path, final UploadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String key = UploadImageHelper.upload(path);
                GlobalThreadManager.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadComplete(new UploadResponse(key));
                    }
                });
            }
        }).start();
    }
}
