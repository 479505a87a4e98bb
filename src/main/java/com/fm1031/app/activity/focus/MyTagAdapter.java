/*
 * Turns each LabelTagModel into a tag view with the text "tag  count" and a background picked by
 * count band. Items that are null or have an empty tag get blank text and keep the layout's
 * default background.
 */
package com.fm1031.app.activity.focus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.czfw.app.R;
import com.fm1031.app.activity.focus.model.LabelTagModel;
import com.fm1031.app.util.StringUtil;
import com.fm1031.widget.labeltag.FlowLayout;
import com.fm1031.widget.labeltag.TagAdapter;
import com.fm1031.widget.labeltag.TagFlowLayout;

import java.util.List;

public class MyTagAdapter extends TagAdapter<LabelTagModel> {

	/**
	 * Counts above 12 take the first style, above 5 the second, and the rest the third.
	 */
	private static final int count_big = 12;
	private static final int count_small = 5;

	private Context mContext;
	
	private TagFlowLayout mFlowLayout;

	public MyTagAdapter(Context context, TagFlowLayout flowLayout, List<LabelTagModel> list) {
		super(list);
		mContext = context;
		this.mFlowLayout = flowLayout;
	}

	@Override
	public View getView(FlowLayout parent, int position, LabelTagModel data) {
		TextView tv = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.label_tag_item_v, mFlowLayout, false);
		LabelTagModel item = getItem(position);
		if (null != item && !StringUtil.empty(item.tag)) {

			tv.setText(item.tag + "  " + item.count);

			// Example: count 13 picks tag_bg_r_shape, 12 and 6 pick tag_bg_j_shape, 5 picks
			// tag_bg_y_shape.
			if (item.count > count_big) {
				tv.setBackgroundResource(R.drawable.tag_bg_r_shape);
			} else if (item.count > count_small) {
				tv.setBackgroundResource(R.drawable.tag_bg_j_shape);
			} else {
				tv.setBackgroundResource(R.drawable.tag_bg_y_shape);
			}
			
		}else{
			tv.setText("");
		}
		return tv;
	}
}
