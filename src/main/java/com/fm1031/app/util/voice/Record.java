package com.fm1031.app.util.voice;

import android.os.SystemClock;

import java.io.File;

/**
 * 一段录音
 */
public class Record {

    private final String filePath;
    private final long startTime = SystemClock.elapsedRealtime();
    private long durance;

    Record(String filePath) {
        this.filePath = filePath;
    }

    void finish() {
        durance = SystemClock.elapsedRealtime() - startTime;
    }

    public String getFilePath() {
        return filePath;
    }

    /** 时长, 毫秒 */
    public long getDurance() {
        return durance;
    }

    public void deleteFile() {
        new File(filePath).delete();
    }

    @Override
    public String toString() {
        return "Record{" + filePath + ", " + durance + "ms}";
    }
}
