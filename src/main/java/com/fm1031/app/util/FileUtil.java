package com.fm1031.app.util;

import com.fm1031.app.abase.BaseApp;

import java.io.File;

public class FileUtil {

    /** 截图目录 (外部存储不可用时用内部目录), 末尾没有 "/" */
    public static final String FILE_MY_SNAPSHOT = snapshotDir();

    private static String snapshotDir() {
        File root = BaseApp.mApp.getExternalFilesDir(null);
        return new File(root != null ? root : BaseApp.mApp.getFilesDir(), "snapshot").getPath();
    }
}
