package com.fm1031.app.util.upload;

import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.thread.GlobalThreadManager;

import java.util.ArrayList;

/**
 * 在后台线程逐个上传图片, 在主线程回调; cancelAll 后不再回调
 */
public class ImageUploader {

    private final String tag;
    private volatile boolean cancelled;

    public ImageUploader(String tag) {
        this.tag = tag;
    }

    public void uploadArray(final String[] paths, UploadImageHelper.Type type,
                            final UploadImageHelper.UploadArrayListener listener) {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ImageInfoModel> success = new ArrayList<ImageInfoModel>();
                final ArrayList<String> failed = new ArrayList<String>();
                for (String path : paths) {
                    String name = cancelled ? null : UploadImageHelper.upload(path);
                    if (name == null) {
                        failed.add(path);
                    } else {
                        ImageInfoModel model = new ImageInfoModel();
                        model.pic_url = name;
                        success.add(model);
                    }
                }
                Log.d(tag, "uploaded " + success.size() + ", failed " + failed.size());
                GlobalThreadManager.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            listener.onUploadComplete(success.toArray(new ImageInfoModel[0]),
                                    failed.toArray(new String[0]));
                        }
                    }
                });
            }
        }).start();
    }

    public void cancelAll() {
        cancelled = true;
    }
}
