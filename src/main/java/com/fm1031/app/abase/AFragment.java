/*
 * Base fragment that records, on its first attach, that it has been added; nothing in this class
 * clears the flag.
 */
package com.fm1031.app.abase;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

public class AFragment extends Fragment {

    /** 已被添加过 */
    public boolean isCreated;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isCreated = true;
    }

    /**
     * Empty hook that subclasses may override to bind a view.
     */
    public void obtainView(View view) {
    }
}
