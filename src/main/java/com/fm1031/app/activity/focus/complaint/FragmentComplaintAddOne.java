/*
 * Step one of the complaint form, where the user picks a car type and a single photo on separate
 * screens started for a result. onClick starts CarBrand or the image selector with its own request
 * code, and onActivityResult uses that code to route the reply, showing the chosen brand-series
 * text or the selected image. The next button calls the listener set by the host to move to step
 * two. filter() always returns true, so next advances whenever a listener is set.
 */
package com.fm1031.app.activity.focus.complaint;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.czfw.app.R;
import com.fm1031.app.abase.AAFragment;
import com.fm1031.app.abase.AFragment;
import com.fm1031.app.activity.common.MultiImageSelectorActivity;
import com.fm1031.app.widget.carbrand.CarBrand;
import com.fm1031.app.widget.carbrand.CarSelect;

import java.util.ArrayList;

/**
 * 发布投诉之汽修详情
 */

public class FragmentComplaintAddOne extends AFragment implements View.OnClickListener {

    public static final String TAG = FragmentComplaintAddOne.class.getSimpleName();

    private View layoutView;

    private EditText nameEt;//姓名

    private TextView carTypeTv;//车型

    private EditText descriptionEt;//情况说明

    private ImageButton picIb;

    private Button nextBtn;

    private CarSelect mCarSelect;
    /**
     * Request codes passed to startActivityForResult; onActivityResult matches on them to tell the
     * car-type reply from the image reply.
     */
    private final int REQUEST_CARTYPE = 0;
    private final int REQUEST_IMG = 1;

    /**
     * Set by the host activity; used only to ask it to show step two.
     */
    private AAFragment.onFragmentChangeListener mListener;

    public void setListener(AAFragment.onFragmentChangeListener mListener) {
        this.mListener = mListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_complaint_add1, null);
        obtainView(layoutView);
        return layoutView;
    }

    @Override
    public void obtainView(View view) {
        super.obtainView(view);
        nameEt = (EditText) view.findViewById(R.id.name_et);
        carTypeTv = (TextView) view.findViewById(R.id.car_type_tv);
        descriptionEt = (EditText) view.findViewById(R.id.description_et);
        picIb = (ImageButton) view.findViewById(R.id.pic_ib);
        nextBtn = (Button) view.findViewById(R.id.next_btn);
        initListener();
    }

    private void initListener() {
        carTypeTv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        picIb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_type_tv:
                //选择车型
                Intent intent = new Intent(getActivity(), CarBrand.class);
                intent.putExtra("intent", 5);
                // The chosen car comes back as a "CarSelect" extra handled in onActivityResult.
                startActivityForResult(intent, REQUEST_CARTYPE);
                break;
            case R.id.pic_ib:
                //选择照片
                selectSingle(REQUEST_IMG);
                break;
            case R.id.next_btn:
                //下一步
                if (filter() && mListener != null) {
                    mListener.setFragment(PubComplaint.TWO_INDEX);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 是否填写完整
     * @return true 填写完整，false 未填写完整
     */
    private boolean filter() {

        return true;
    }

    /**
     * Opens the image selector with the camera shown, at most one image, in the mode code 0; the
     * result arrives under requestCode.
     */
    private void selectSingle(int requestCode) {
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", 1);
        // 选择模式
        intent.putExtra("select_count_mode", 0);

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored, leaving the current car type and image as they
        // were.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CARTYPE:
                    if (data != null) {
                        mCarSelect = (CarSelect) data.getSerializableExtra("CarSelect");
                        if (mCarSelect != null)
                            carTypeTv.setText(mCarSelect.Brand_Series);
                    }
                    break;
                case REQUEST_IMG:
                    if (data != null) {
                        ArrayList<String> list = data.getStringArrayListExtra("select_result");
                        // Only a result holding exactly one path is used; it is parsed as a URI
                        // and shown in the image button.
                        if (list != null && list.size() == 1) {

                            picIb.setImageURI(Uri.parse(list.get(0)));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
