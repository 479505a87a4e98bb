/*
 * Walks through the three-fragment complaint form. The Next and Submit buttons inside the
 * fragments, and the step radio buttons in the activity, decide which fragment is visible, and
 * each fragment keeps its input across switches. Fragment transactions commit on the main looper,
 * so assertShown idles the looper before reading visibility. Results from the car picker and the
 * image picker are handed back through the activity's shadow, which routes them as the platform
 * would.
 */
package com.fm1031.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.czfw.app.R;
import com.fm1031.app.activity.common.MultiImageSelectorActivity;
import com.fm1031.app.activity.focus.complaint.FragmentComplaintAddOne;
import com.fm1031.app.activity.focus.complaint.FragmentComplaintAddThree;
import com.fm1031.app.activity.focus.complaint.FragmentComplaintAddTwo;
import com.fm1031.app.activity.focus.complaint.PubComplaint;
import com.fm1031.app.widget.carbrand.CarBrand;
import com.fm1031.app.widget.carbrand.CarSelect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PubComplaintTest {
    private PubComplaint a;

    @Before
    public void open() {
        a = Robolectric.buildActivity(PubComplaint.class).setup().get();
    }

    /**
     * Returns the first added fragment of the given type, or null; with null, the callers' getView
     * call would throw.
     */
    private Fragment step(Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** Only this step is shown, and its radio button is checked. */
    private void assertShown(Class<? extends Fragment> type, int radio) {
        // Pending transactions have to run first, or the previous step would still be visible.
        shadowOf(a.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Checks every added fragment: the wanted one must be visible and each of the others
            // hidden.
            assertEquals(type.isInstance(f), f.isVisible());
        }
        assertTrue(((RadioButton) a.findViewById(radio)).isChecked());
    }

    private void tap(Class<? extends Fragment> type, int id) {
        // Looks the id up in the fragment's own layout, because ids such as next_btn live there
        // and not in the activity's layout.
        step(type).getView().findViewById(id).performClick();
    }

    @Test
    public void nextSubmitAndRadioButtonsSwitchSteps() {
        assertEquals("发投诉", ((TextView) a.findViewById(R.id.nav_title_tv)).getText().toString());
        assertShown(FragmentComplaintAddOne.class, R.id.step1_rb);
        // Next on step one moves to step two, and Submit on step two moves to step three.
        tap(FragmentComplaintAddOne.class, R.id.next_btn);
        assertShown(FragmentComplaintAddTwo.class, R.id.step2_rb);
        tap(FragmentComplaintAddTwo.class, R.id.submit_btn);
        assertShown(FragmentComplaintAddThree.class, R.id.step3_rb);
        // The radio buttons jump straight to any step, backwards as well as forwards.
        a.findViewById(R.id.step1_rb).performClick();
        assertShown(FragmentComplaintAddOne.class, R.id.step1_rb);
        a.findViewById(R.id.step3_rb).performClick();
        assertShown(FragmentComplaintAddThree.class, R.id.step3_rb);
    }

    @Test
    public void stepOnePicksTheCarSeriesAndAPhoto() {
        tap(FragmentComplaintAddOne.class, R.id.car_type_tv);
        Intent car = shadowOf(a).getNextStartedActivity();
        assertEquals(CarBrand.class.getName(), car.getComponent().getClassName());
        // The car picker is started with the extra "intent" set to 5.
        assertEquals(5, car.getIntExtra("intent", 0));
        CarSelect select = new CarSelect();
        select.Brand_Series = "福特 福克斯";
        // The chosen brand and series come back as a CarSelect, and its Brand_Series text is
        // written into the car field.
        shadowOf(a).receiveResult(car, Activity.RESULT_OK, new Intent().putExtra("CarSelect", select));
        assertEquals("福特 福克斯", ((TextView) step(FragmentComplaintAddOne.class).getView().findViewById(R.id.car_type_tv)).getText().toString());

        ImageButton pic = (ImageButton) step(FragmentComplaintAddOne.class).getView().findViewById(R.id.pic_ib);
        // Kept so the test can prove the button's drawable is replaced rather than redrawn.
        Object before = pic.getDrawable();
        tap(FragmentComplaintAddOne.class, R.id.pic_ib);
        Intent photos = shadowOf(a).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), photos.getComponent().getClassName());
        // The photo picker may select only one image.
        assertEquals(1, photos.getIntExtra("max_select_count", 0));
        // The media store is made to list a single image before the picker loads its grid.
        MediaStoreProvider.holds(new File("stubs/images/cover.png").getAbsoluteFile());
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, photos).setup().get();
        ((GridView) picker.findViewById(R.id.image_gv)).performItemClick(null, 1, 1);
        // The picker's own result code and intent are passed back, so the test checks whatever
        // result the picker actually set.
        shadowOf(a).receiveResult(photos, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertNotSame(before, pic.getDrawable());
        // The chosen image ends up on the button as a bitmap 64 px wide.
        assertEquals(64, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aStepKeepsItsInputWhenStepsSwitch() {
        ((EditText) step(FragmentComplaintAddOne.class).getView().findViewById(R.id.description_et)).setText("保险杠是二手的");
        tap(FragmentComplaintAddOne.class, R.id.next_btn);
        // Runs the pending transaction so that step two's view exists before the test types into
        // it.
        shadowOf(a.getMainLooper()).idle();
        ((EditText) step(FragmentComplaintAddTwo.class).getView().findViewById(R.id.phone_et)).setText("13800000000");
        // Going back to step one must not rebuild it: its description survives, and step two
        // likewise keeps the phone number.
        a.findViewById(R.id.step1_rb).performClick();
        assertShown(FragmentComplaintAddOne.class, R.id.step1_rb);
        assertEquals("保险杠是二手的", ((EditText) step(FragmentComplaintAddOne.class).getView().findViewById(R.id.description_et)).getText().toString());
        a.findViewById(R.id.step2_rb).performClick();
        assertShown(FragmentComplaintAddTwo.class, R.id.step2_rb);
        assertEquals("13800000000", ((EditText) step(FragmentComplaintAddTwo.class).getView().findViewById(R.id.phone_et)).getText().toString());
    }
}
