/*
 * Process-wide holder of the audio cache folder: it maps each URL to a file named by the URL's MD5
 * string and can wipe the folder.
 */
package com.fm1031.app.activity.rout;

import android.content.Context;

import com.ahedy.app.im.util.MD5;

import java.io.File;

/**
 * 语音缓存目录：cacheDir/audio
 */
public class AudioCacheManager {
    private static AudioCacheManager instance;

    private File cacheDir;

    private AudioCacheManager(Context context) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "audio");
    }

    public static synchronized AudioCacheManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the activity passed in is not held.
            instance = new AudioCacheManager(context);
        }
        return instance;
    }

    /** 地址对应的缓存文件 */
    public File getFile(String url) {
        // Recreated on every call, so lookups still work after clear() has removed the folder.
        cacheDir.mkdirs();
        return new File(cacheDir, MD5.getMD5Str(url));
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        cacheDir.delete();
    }
}
