package com.fm1031.app.util.request;

import android.text.TextUtils;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.widget.ToastFactory;

public abstract class ErrorHandler {

    public abstract void handleError(DataHull dataHull);

    public static class ErrorHandlerFactory {

        /** 提示 JsonHolder 中的 msg, 没有时提示网络错误 */
        public static ErrorHandler typeJsonHolder() {
            return new ErrorHandler() {
                @Override
                public void handleError(DataHull dataHull) {
                    Object data = dataHull.getParsedData();
                    String msg = data instanceof JsonHolder ? ((JsonHolder<?>) data).msg : null;
                    ToastFactory.toast(BaseApp.mApp, TextUtils.isEmpty(msg) ? "网络连接失败" : msg, "error");
                }
            };
        }
    }
}
