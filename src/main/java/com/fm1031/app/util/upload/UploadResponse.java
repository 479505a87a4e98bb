package com.fm1031.app.util.upload;

public class UploadResponse {

    private final Object result;

    public UploadResponse(Object result) {
        this.result = result;
    }

    public boolean isSuccess() {
        return result != null;
    }

    /** 保存的文件名 */
    public Object getResult() {
        return result;
    }
}
