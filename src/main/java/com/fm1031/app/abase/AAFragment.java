package com.fm1031.app.abase;

public class AAFragment extends AFragment {

    /** 切换到第 pos 个 fragment */
    public interface onFragmentChangeListener {
        void setFragment(int pos);
    }
}
