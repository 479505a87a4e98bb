/*
 * Hosts the three complaint form steps, with a radio group as the step indicator. Checking a
 * step's radio button calls step1, step2 or step3, which create that step's fragment on first use
 * and hand it to replace. replace hides any other visible fragment, then shows the target or adds
 * it to the container. Step fragments move forward by calling setFragment, which only checks a
 * radio button and lets the group's listener do the swap. initData opens step one directly.
 */
package com.fm1031.app.activity.focus.complaint;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.czfw.app.R;
import com.fm1031.app.abase.AAFragment;
import com.fm1031.app.abase.AFragment;
import com.fm1031.app.abase.MyActivity;

/**
 * 发布投诉
 */
public class PubComplaint extends MyActivity implements AAFragment.onFragmentChangeListener {

    public static final String TAG = PubComplaint.class.getSimpleName();

    private RadioButton step1Rb;
    private RadioButton step2Rb;
    private RadioButton step3Rb;

    private RadioGroup mRadioGroup;

    private FragmentManager mFragmentManager;
    private FragmentComplaintAddOne mFragmentOne;
    private FragmentComplaintAddTwo mFragmentTwo;
    private FragmentComplaintAddThree mFragmentThree;

    /**
     * Step indices passed to setFragment by the step fragments.
     */
    public static final int ONE_INDEX = 0;
    public static final int TWO_INDEX = 1;
    public static final int THREE_INDEX = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_add_v);
    }

    @Override
    public void initUi() {
        super.initUi();
        step1Rb = (RadioButton) findViewById(R.id.step1_rb);
        step2Rb = (RadioButton) findViewById(R.id.step2_rb);
        step3Rb = (RadioButton) findViewById(R.id.step3_rb);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
    }

    @Override
    public void initListener() {
        super.initListener();
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.step1_rb:
                        step1();
                        break;
                    case R.id.step2_rb:
                        step2();
                        break;
                    case R.id.step3_rb:
                        step3();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("发投诉");
        navRightBtn.setVisibility(View.GONE);

        // The manager must be set before step1() runs, because replace uses it.
        mFragmentManager = getSupportFragmentManager();
        step1();

    }

    /**
     * Checking the radio button fires the group's listener, which performs the actual fragment
     * switch. Unknown positions are ignored.
     */
    @Override
    public void setFragment(int pos) {
        switch (pos) {
            case ONE_INDEX:
                step1Rb.setChecked(true);
                break;
            case TWO_INDEX:
                step2Rb.setChecked(true);
                break;
            case THREE_INDEX:
                step3Rb.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Each step fragment is created once and reused, and gets this activity as its listener so it
     * can request the next step.
     */
    private void step1() {
        if (mFragmentOne == null) {
            mFragmentOne = new FragmentComplaintAddOne();
            mFragmentOne.setListener(this);
        }
        replace(mFragmentOne);
    }

    private void step2() {
        if (mFragmentTwo == null) {
            mFragmentTwo = new FragmentComplaintAddTwo();
            mFragmentTwo.setListener(this);
        }
        replace(mFragmentTwo);
    }

    /**
     * Step three gets no listener because it never asks for another step.
     */
    private void step3() {
        if (mFragmentThree == null) {
            mFragmentThree = new FragmentComplaintAddThree();
        }
        replace(mFragmentThree);
    }

    /**
     * Every other visible fragment is hidden rather than removed, so the earlier steps keep their
     * state and the indicator can return to them.
     */
    private void replace(AFragment fragment) {

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mFragmentManager.getFragments() != null && mFragmentManager.getFragments().size() > 0) {
            for (Fragment f : mFragmentManager.getFragments()) {
                if (f != fragment && f.isVisible()) {
                    transaction.hide(f);
                }
            }
        }

        // isCreated, kept by AFragment, decides between showing a fragment that is already in
        // place and adding a new one to the container.
        if (fragment.isCreated)
            transaction.show(fragment);
        else
            transaction.add(R.id.fragment_v, fragment);
        transaction.commit();
    }
}
