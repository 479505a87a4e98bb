package com.fm1031.app.util.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.fm1031.app.util.FileUtil;

import java.io.File;

public class CameraUtil {

    /** 生成拍照文件的完整路径 */
    public static String getFileName() {
        return FileUtil.FILE_MY_SNAPSHOT + "/IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /** 打开相机, 照片写入 fileName, 请求码 1 */
    public static void startCamera(Activity activity, String fileName) {
        File file = new File(fileName);
        file.getParentFile().mkdirs();
        // file:// 地址交给相机应用
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, 1);
    }
}
