package com.fm1031.app.util.request;

/**
 * 请求结果: status 为服务器返回的 state (200 成功), 网络错误时为 -1
 */
public class DataHull {

    private final int status;
    private final Object parsedData;

    public DataHull(int status, Object parsedData) {
        this.status = status;
        this.parsedData = parsedData;
    }

    public boolean isRequestSuccess() {
        return status == 200;
    }

    public Object getParsedData() {
        return parsedData;
    }

    public int getStatus() {
        return status;
    }
}
