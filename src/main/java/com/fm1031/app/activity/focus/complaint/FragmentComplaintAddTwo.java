/*
 * Step two of the complaint form, holding name and phone fields and a submit button. Submitting
 * asks the host, through the listener it set, to switch to step three. filter() always returns
 * true, so the switch happens whenever a listener is present.
 */
package com.fm1031.app.activity.focus.complaint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.czfw.app.R;
import com.fm1031.app.abase.AAFragment;
import com.fm1031.app.abase.AFragment;

public class FragmentComplaintAddTwo extends AFragment {
    public static final String TAG = FragmentComplaintAddTwo.class.getSimpleName();

    private View layoutView;

    private EditText nameEt;//姓名
    private EditText phoneEt;//手机号

    private Button submitBtn;

    /**
     * Set by the host activity; used only to request step three.
     */
    private AAFragment.onFragmentChangeListener mListener;

    public void setListener(AAFragment.onFragmentChangeListener mListener) {
        this.mListener = mListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_complaint_add2, null);
        obtainView(layoutView);
        return layoutView;
    }

    @Override
    public void obtainView(View view) {
        super.obtainView(view);
        nameEt = (EditText) view.findViewById(R.id.name_et);
        phoneEt = (EditText) view.findViewById(R.id.phone_et);
        submitBtn = (Button) view.findViewById(R.id.submit_btn);
        initListener();
    }

    /**
     * 过滤
     *
     * @return true 填写完整, false 未填写完整
     */
    private boolean filter() {

        return true;
    }

    private void initListener() {
        // Without a listener set, tapping submit does nothing.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发布投诉
                if (filter() && mListener != null) {
                    mListener.setFragment(PubComplaint.THREE_INDEX);
                }

            }
        });
    }
}
