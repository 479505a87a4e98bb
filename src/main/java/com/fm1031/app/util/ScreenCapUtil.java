package com.fm1031.app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏: 保存到 FILE_MY_SNAPSHOT + "/ahedy__screen.png"
 */
public class ScreenCapUtil {

    private static final String TAG = ScreenCapUtil.class.getSimpleName();

    public static void GetandSaveCurrentImage(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(FileUtil.FILE_MY_SNAPSHOT);
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, "ahedy__screen.png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "save screen failed: " + e);
        }
        bitmap.recycle();
    }
}
