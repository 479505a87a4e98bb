/*
 * A callback for a click on a view, given the view and its position.
 */
package com.fm1031.app.widget.recycleview;

import android.view.View;

public interface OnCardViewClick {
    void onClick(View view, int position);
}
