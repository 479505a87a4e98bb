/*
 * Builds the activity named by a system property and waits until its list holds content rows. It
 * then waits for pictures in a bounded loop that moves the main looper's clock, and draws the
 * decor view several times into one bitmap. Afterwards it prints the visible text and writes the
 * bitmap out. loading and print both walk the view tree recursively from the decor view.
 */
package com.fm1031.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.czfw.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (README): the server replacement up, a launcher activity (-Dactivity=FirstActivity or
 * HzHomeActivity) under Robolectric, its first page awaited, its visible text printed and a PNG of it written (-Dpng=FILE).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends ServerTest {

    @Test
    public void start() throws Exception {
        // The class must sit in the activity package; forName throws if it is absent, and
        // asSubclass throws ClassCastException if it is not an Activity.
        Class<?> c = Class.forName("com.fm1031.app.activity." + System.getProperty("activity", "FirstActivity"));
        Activity a = Robolectric.buildActivity(c.asSubclass(Activity.class)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.list_lv);
        // Content rows exist only once the adapter count exceeds the header and footer views
        // together; with one header and one footer that needs a count of at least 3.
        waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View root = a.getWindow().getDecorView();
        // the shown pictures that were given one: loaded, or 10 s passed
        for (int i = 0; i < 200 && loading(root); i++) {
            Thread.sleep(50);
            // Each round sleeps in real time for background loads, then advances the paused main
            // looper by 50 ms so that posted callbacks run; 200 rounds × 50 ms is the cap.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        // The bitmap is sized from the decor view after setup and layout, so it covers the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 6; i++) {
            // Fresco fades images in as the clock moves on between draws
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            // Six draws 200 ms apart span 1.2 s of looper time, and each overwrites the same
            // bitmap, so only the last frame is kept.
            root.draw(new Canvas(bitmap));
        }
        print(root);
        try (OutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * True when any shown drawee in the subtree has a controller but no image yet; a drawee
     * without a controller never had a picture set and does not hold up the wait.
     */
    private static boolean loading(View v) {
        if (v instanceof SimpleDraweeView) {
            SimpleDraweeView sdv = (SimpleDraweeView) v;
            return sdv.isShown() && sdv.getController() != null && !sdv.getHierarchy().hasImage();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (loading(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prints non-empty TextView text depth-first and skips every subtree whose root is not shown.
     */
    private static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
