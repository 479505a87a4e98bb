package com.fm1031.app.util.upload;

public interface UploadListener {
    void onUploadComplete(UploadResponse response);
}
