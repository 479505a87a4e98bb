/*
 * Shows one complaint passed in the intent as a serialized ComplaintModel: the author, the text
 * with an optional highlighted @-target, a car image, a NoteView, and the comment count on the
 * second tab label. Below it, a two-page ViewPager holds a progress fragment and a comments
 * fragment, switched by tapping the labels and tracked by an underline indicator. Both fragments
 * report their content height through setHeight, which resizes the pager, so the last report
 * decides the height. An input bar toggles between the soft keyboard and an emotion panel bound to
 * the same edit text.
 */
package com.fm1031.app.activity.focus.complaint;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ahedy.app.im.view.EmotionEditText;
import com.ahedy.app.im.view.EmotionTextView;
import com.ahedy.app.im.view.EmotionView;
import com.ahedy.app.image.ImageHelper;
import com.ahedy.app.view.vi.UnderlinePageIndicator;
import com.czfw.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.focus.model.ComplaintModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.NoteView;
import com.fm1031.widget.ViewUtil;

public class ComplaintDetailsActivity extends MyActivity implements View.OnClickListener, ViewUtil.ChangeHeightListener {

    public static final String TAG = ComplaintDetailsActivity.class.getSimpleName();

    /** 投诉模型 */
    private ComplaintModel mComplaintModel;

    private UnderlinePageIndicator mIndicator;
    private ViewPager mViewPager;

    /**
     * These page positions are shared by the tab clicks, the page listener and the adapter; the
     * adapter's fixed count of 2 matches them.
     */
    private final int PROGRESS_INDEX = 0;
    private final int COMMENT_INDEX = 1;

    private ComplaintCommentsFragment commentsFragment;
    private ComplaintProgressFragment progressFragment;

    private ImageButton mIbTextDitorKeyBoard;
    private ImageButton mIbTextDitorEmote;

    private ImageView pubBtn;
    private EmotionEditText pubContentEt;
    private EmotionView mInputView;

    /**
     * This is the color of the @-target prefix, read from resources in initData before the content
     * is built.
     */
    private int sayToTagColor ;
    private TextView usernameTv;
    private EmotionTextView contentTv;
    private ImageView carIv;
    private NoteView mNoteView;
    private TextView progressTagTv;
    private TextView commentTagTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_complaint_detail_v);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();

        // This is null when the extra is missing; initData then leaves the header views unfilled
        // but still sets up the pager.
        mComplaintModel = (ComplaintModel) getIntent().getSerializableExtra("ComplaintModel");
    }

    @Override
    public void initUi() {
        super.initUi();

        usernameTv = (TextView) findViewById(R.id.user_name_tv);
        contentTv = (EmotionTextView) findViewById(R.id.content_tv);
        carIv = (ImageView) findViewById(R.id.car_sdv);
        mNoteView = (NoteView) findViewById(R.id.nv_note);

        mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator_v);
        progressTagTv = (TextView) findViewById(R.id.progress_tag_tv);
        commentTagTv = (TextView) findViewById(R.id.comment_tag_tv);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        // 评论发布内容输入框
        pubBtn = (ImageView) findViewById(R.id.qst_pub_btn);
        pubContentEt = (EmotionEditText) findViewById(R.id.qst_content_et);
        mInputView = (EmotionView) findViewById(R.id.chat_eiv_inputview);

        mIbTextDitorKeyBoard = (ImageButton) findViewById(R.id.chat_textditor_ib_keyboard);
        mIbTextDitorEmote = (ImageButton) findViewById(R.id.chat_textditor_ib_emote);
    }

    @Override
    public void initListener() {
        super.initListener();

        progressTagTv.setOnClickListener(this);
        commentTagTv.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switch (position) {
                    case PROGRESS_INDEX: {
                        break;
                    }
                    case COMMENT_INDEX: {
                        break;
                    }
                }
            }
        });

        pubBtn.setOnClickListener(this);
        mIbTextDitorKeyBoard.setOnClickListener(this);
        mIbTextDitorEmote.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("详情");
        navRightBtn.setVisibility(View.GONE);

        sayToTagColor = getResources().getColor(R.color.v3_font_l_blue);

        if (mComplaintModel != null) {
            usernameTv.setText(mComplaintModel.username);
            contentTv.setTextColor(ViewUtils.getColor(R.color.v3_font_w_content));
            String content = mComplaintModel.content;
            if (!StringUtil.emptyAll(mComplaintModel.toUserName)) {
                // The span covers the '@' and the name and stops before the space. For toUserName
                // "ABC", the text becomes "@ABC " plus the content and tagEndIndex is 4, which
                // colors indices 0 to 3.
                int tagEndIndex = mComplaintModel.toUserName.length() + 1;
                content = "@" + mComplaintModel.toUserName + " " + content;
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
                stringBuilder.setSpan(new ForegroundColorSpan(sayToTagColor), 0, tagEndIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);

                contentTv.setText(stringBuilder);
            } else {
                contentTv.setText(content);
            }

            // As with the avatar, an empty image id shows default_car instead of a brand logo URL.
            if (!StringUtil.emptyAll(mComplaintModel.carImg)) {
                carIv.setImageURI(Uri.parse(ImageHelper.getBrandLogoPath(mComplaintModel.carImg)));
            } else {
                carIv.setImageResource(R.drawable.default_car);
            }

            if (mComplaintModel.noteViewModel != null) {
                mNoteView.bindData(mComplaintModel.noteViewModel);
            }

            // The comment count lives only in this label; the comments fragment fetches its own
            // list.
            commentTagTv.setText("评论（" + mComplaintModel.commentCount + "）");
        }

        // The indicator is attached after the adapter so it sees both pages; item 0 selects the
        // progress page.
        mViewPager.setAdapter(new ComplaintPageAdapter(getSupportFragmentManager()));
        mIndicator.setViewPager(mViewPager);
        mIndicator.setCurrentItem(0);

        mInputView.setEditText(this, pubContentEt);
    }

    @Override
    public void setHeight(int height) {
        // The pager height is the reported content height plus 45dp converted to pixels. For
        // example, a 600px list on a screen of density 2 gives about 90 + 600 = 690px.
        mViewPager.getLayoutParams().height = ScreenUtil.dip2px(this, 45) + height;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.progress_tag_tv: {
                mViewPager.setCurrentItem(PROGRESS_INDEX, true);
                break;
            }
            case R.id.comment_tag_tv: {
                mViewPager.setCurrentItem(COMMENT_INDEX, true);
                break;
            }
            case R.id.chat_textditor_ib_keyboard: {
                // In keyboard mode the keyboard button hides and the emote button shows, so the
                // bar always offers the other input mode.
                mIbTextDitorKeyBoard.setVisibility(View.GONE);
                mIbTextDitorEmote.setVisibility(View.VISIBLE);

                showKeyBoard();
                break;
            }
            case R.id.chat_textditor_ib_emote: {
                mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
                mIbTextDitorEmote.setVisibility(View.GONE);
                pubContentEt.requestFocus();

                // Both branches hide the keyboard. The emotion panel is made visible only when it
                // is not already showing, so tapping again while it is open leaves it as it is.
                if (mInputView.isShown()) {
                    hideKeyBoard();
                } else {
                    hideKeyBoard();
                    mInputView.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    protected void showKeyBoard() {
        // The emotion panel is hidden before the keyboard opens, so the two never show at once
        // from this path.
        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        }
        pubContentEt.requestFocus();
        ViewUtils.setKeyboardVisible(pubContentEt, true);
    }

    protected void hideKeyBoard() {
        ViewUtils.setKeyboardVisible(pubContentEt, false);
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page's fragment is not already in the
     * FragmentManager. So the two fragment fields are set when a fragment is first created, and
     * are not set for fragments the manager restores.
     */
    class ComplaintPageAdapter extends FragmentPagerAdapter {

        private int mCount;


        public ComplaintPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            Log.e(TAG, "----getItem----position:" + position);
            // The default branch handles position 0, and any position other than 1, by creating
            // the progress page; position 1 creates the comments page. Each new fragment gets this
            // activity as its height listener.
            switch (position) {
                default: {
                    Log.e(TAG, "----new---fragment");
                    progressFragment = new ComplaintProgressFragment();
                    progressFragment.setChangeHeightListener(ComplaintDetailsActivity.this);
                    f = progressFragment;
                    break;
                }
                case COMMENT_INDEX: {
                    Log.e(TAG, "----new---fragment");
                    commentsFragment = new ComplaintCommentsFragment();
                    commentsFragment.setChangeHeightListener(ComplaintDetailsActivity.this);
                    f = commentsFragment;
                    break;
                }
            }
            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }

        public void setCount(int count) {
            // Counts outside 1 to 10 are ignored, and the pager is not notified.
            if (count > 0 && count <= 10) {
                mCount = count;
                notifyDataSetChanged();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }
    }

}
