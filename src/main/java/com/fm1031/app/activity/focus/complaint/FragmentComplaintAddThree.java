/*
 * Step three of the complaint form; it only inflates its layout and runs the base obtainView, with
 * no fields or listeners of its own.
 */
package com.fm1031.app.activity.focus.complaint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.czfw.app.R;
import com.fm1031.app.abase.AFragment;

public class FragmentComplaintAddThree extends AFragment {
    public static final String TAG = FragmentComplaintAddThree.class.getSimpleName();

    private View layoutView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_complaint_add3, null);
        obtainView(layoutView);
        return layoutView;
    }

    @Override
    public void obtainView(View view) {
        super.obtainView(view);
    }
}
