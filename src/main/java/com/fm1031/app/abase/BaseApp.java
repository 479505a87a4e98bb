/*
 * Application that, at start, publishes itself through the static mApp, opens a private
 * preferences store and initialises Fresco and the universal image loader. AppManager maps an
 * activity's simple class name to the live instance; MyActivity fills it on create and clears it
 * on destroy, and exitActivity finishes a screen by that name. KV wraps one preferences file with
 * chainable puts that reach storage only when commit is called.
 */
package com.fm1031.app.abase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

public class BaseApp extends Application {

    /**
     * Set in onCreate; the static exitActivity and MyActivity's lifecycle calls dereference it, so
     * they rely on the Application having been created first.
     */
    public static BaseApp mApp;

    /** 键值存储 */
    public KV kv;

    private final AppManager appManager = new AppManager();

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        kv = new KV(this);
        Fresco.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public AppManager getAppManager() {
        return appManager;
    }

    /** 关闭并移除以此名登记的界面 */
    public static void exitActivity(String tag) {
        // Removing before finishing means the later removeActivity from onDestroy finds nothing
        // left; an unknown tag does nothing.
        Activity activity = mApp.appManager.activities.remove(tag);
        if (activity != null) {
            activity.finish();
        }
    }

    /** 界面登记: 类名 → Activity */
    public static class AppManager {

        /**
         * Keyed by simple class name, so a second instance of the same screen replaces the first
         * one's entry.
         */
        private final Map<String, Activity> activities = new HashMap<String, Activity>();

        public void putActivity(String name, Activity activity) {
            activities.put(name, activity);
        }

        public void removeActivity(String name, Activity activity) {
            // The two-argument remove deletes only while the name still maps to this very
            // instance, so a destroyed older instance cannot drop a newer one's entry.
            activities.remove(name, activity);
        }
    }

    public static class KV {

        private final SharedPreferences sp;
        /**
         * One editor shared by all puts, so changes from separate calls accumulate until commit
         * writes them together.
         */
        private final SharedPreferences.Editor editor;

        KV(Context context) {
            sp = context.getSharedPreferences("kv", Context.MODE_PRIVATE);
            editor = sp.edit();
        }

        public int getInt(String key, int defValue) {
            return sp.getInt(key, defValue);
        }

        public String getString(String key, String defValue) {
            return sp.getString(key, defValue);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return sp.getBoolean(key, defValue);
        }

        public KV put(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public KV put(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public KV put(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        /**
         * Writes synchronously and returns whether the write succeeded.
         */
        public boolean commit() {
            return editor.commit();
        }
    }
}
