/*
 * Binds a list of ComplaintModel entries to card rows, one row per list element, and opens the
 * complaint details screen when a card is tapped. getView reuses rows through a ViewHolder stored
 * in each view's tag. It fills the user name, content, car logo, note panel and comment count,
 * then sets a card click listener that passes the row position to the private onCardViewClick
 * handler. That handler re-checks the position against the shared list before starting
 * ComplaintDetailsActivity with the model. The list is held by reference, so the owner changes it
 * in place and then calls notifyDataSetChanged.
 */
package com.fm1031.app.activity.focus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ahedy.app.im.view.EmotionTextView;
import com.ahedy.app.image.ImageHelper;
import com.czfw.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.activity.focus.complaint.ComplaintDetailsActivity;
import com.fm1031.app.activity.focus.model.ComplaintModel;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.NoteView;
import com.fm1031.app.widget.recycleview.OnCardViewClick;

import java.io.Serializable;
import java.util.List;

public class ComplaintAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the caller's list instance, not a copy. getCount, getItem and the click handler all
     * read it live, so a null list makes getCount throw.
     */
    private List<ComplaintModel> complaintList;
    private int sayToTagColor;// @某人的颜色

    public ComplaintAdapter(Context context, List<ComplaintModel> listData) {
        this.mContext = context;
        this.complaintList = listData;
        initArg(); // 初始化颜色
    }


    private void initArg() {
        sayToTagColor = mContext.getResources().getColor(R.color.v3_font_l_blue);
    }

    @Override
    public int getCount() {
        return complaintList.size();
    }

    @Override
    public ComplaintModel getItem(int position) {
        return complaintList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Positions here are the adapter's own 0-based indices. A ListView header row is not counted.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its ViewHolder
        // is stored in the tag. Otherwise the tag from an earlier inflation is reused, so every
        // row view must come from this branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_complaint_v, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ComplaintModel mComplaintModel = getItem(position);

        if (mComplaintModel != null) {
            holder.userNameTv.setText(mComplaintModel.username);
            // The color is reset on each bind because a recycled row may carry state from the
            // previous item.
            holder.contentV.setTextColor(ViewUtils.getColor(R.color.v3_font_w_content));
            String showContent = mComplaintModel.content;
            if (!StringUtil.emptyAll(mComplaintModel.toUserName)) {// 对某人说
                int start = 0;
                // With a toUserName of "Tom", showContent becomes "@Tom " plus the content and end
                // is 3 + 1 = 4. Indices 0 to 3 ("@Tom") are colored and the following space is
                // not.
                int end = mComplaintModel.toUserName.length() + 1;
                showContent = "@" + mComplaintModel.toUserName + " " + mComplaintModel.content;
                SpannableStringBuilder style = new SpannableStringBuilder(showContent);
                // With EXCLUSIVE_INCLUSIVE, text inserted right after the name would also take the
                // color, while text inserted before index 0 would not.
                style.setSpan(new ForegroundColorSpan(sayToTagColor), start, end,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.contentV.setText(style);
            } else {
                holder.contentV.setText(showContent);
            }
            // An empty or blank carImg falls back to the bundled default_car drawable. Otherwise
            // the name is turned into a brand logo path and parsed as a URI.
            if (!StringUtil.emptyAll(mComplaintModel.carImg)) {
                holder.carIv.setImageURI(Uri.parse(ImageHelper.getBrandLogoPath(mComplaintModel.carImg)));
            } else {
                holder.carIv.setImageResource(R.drawable.default_car);
            }

            // Visibility is set on every bind so a recycled row does not keep a note panel from an
            // earlier item.
            holder.noteV.setVisibility(mComplaintModel.noteViewModel != null ? View.VISIBLE : View.GONE);
            if (mComplaintModel.noteViewModel != null) {
                holder.noteV.bindData(mComplaintModel.noteViewModel);
            }

            // Concatenating with "" passes a String. Passing the int directly would make setText
            // treat it as a string resource id.
            holder.commentCountTv.setText("" + mComplaintModel.commentCount);

            // A new listener is set on each bind so the captured final position always matches the
            // item this recycled row now shows.
            holder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCardViewClick != null) {
                        onCardViewClick.onClick(v, position);// 跳转到详情页
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Positions outside the list and models whose id is "0" open nothing. The model is passed
     * whole as a Serializable extra, so the cast needs ComplaintModel to be Serializable at
     * runtime or it throws.
     */
    private OnCardViewClick onCardViewClick = new OnCardViewClick() {
        @Override
        public void onClick(View view, int position) {
            if (position >= 0 && complaintList.size() > position && !"0".equals(complaintList.get(position).id)) {
                Intent intent = new Intent(mContext, ComplaintDetailsActivity.class);
                intent.putExtra("ComplaintModel", (Serializable) complaintList.get(position));
                intent.putExtra("storeType", complaintList.get(position).storeType);
                mContext.startActivity(intent);
            }
        }
    };


    /**
     * Caches a row's child views once per inflated row so getView avoids repeated findViewById
     * lookups.
     */
    public class ViewHolder {
        public final View root;
        private final CardView cv;
        private final SimpleDraweeView headsdv;
        private final TextView userNameTv;
        private final EmotionTextView contentV;
        private final ImageView carIv;
        public final NoteView noteV;

        private final TextView commentCountTv;

        private final TextView commentContentTv;// 评论的内容

        public ViewHolder(View v) {


            cv = (CardView) v.findViewById(R.id.cv_cv);
            headsdv = (SimpleDraweeView) v
                    .findViewById(R.id.sdv_pgm_cover);

            userNameTv = (TextView) v.findViewById(R.id.user_name_tv);
            contentV = (EmotionTextView) v.findViewById(R.id.content_tv);

            carIv = (ImageView) v.findViewById(R.id.car_sdv);

            commentCountTv = (TextView) v.findViewById(R.id.comment_count_tv);

            commentContentTv = (TextView) v.findViewById(R.id.comment_content_tv);

            noteV = (NoteView) v.findViewById(R.id.nv_note);

            setListener();
            root = v;
        }

        private void setListener() {
        }
    }
}
