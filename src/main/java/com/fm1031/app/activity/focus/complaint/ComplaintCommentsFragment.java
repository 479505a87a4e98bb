/*
 * Loads a paged list of notices from the server into noticeList and shows it in a ListView whose
 * rows come from CommentAdapter. loadData posts the page held in mPage. The listener built by
 * responseListener then appends the reply on the UI thread, advances mPage and sets the loading
 * footer to Idle or TheEnd. After each load or re-show, changeListHeight measures the list's full
 * height and hands it to the registered ChangeHeightListener, so a host with a fixed-height
 * container can resize it to fit.
 */
package com.fm1031.app.activity.focus.complaint;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ahedy.app.http.AHttpParams;
import com.ahedy.app.http.NewGsonRequest;
import com.ahedy.app.im.view.EmotionTextView;
import com.ahedy.app.image.ImageHelper;
import com.ahedy.app.view.LoadingFooter;
import com.czfw.app.R;
import com.fm1031.app.abase.NewAListFragment;
import com.fm1031.app.activity.focus.model.ComplaintCommentModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Notice;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.widget.ViewUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.ahedy.AHttp;
import com.zm.ahedy.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ComplaintCommentsFragment extends NewAListFragment {

    public final String TAG = ComplaintCommentsFragment.class.getName();

    private MobileUser mobileUser = MobileUser.getInstance();

    private List<Notice> noticeList = new LinkedList<Notice>();

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);

    private final int PAGE_SIZE = 15;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "--------------onCreateView--------------");

        View curView = inflater.inflate(R.layout.v3_list_fg_usual_v, null);

        initUi(curView);

        return curView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Nothing loads until the view has been created; after that, each time the page becomes
        // visible the list is either loaded or re-measured.
        if (isCreated && isVisibleToUser) {
            showData();
        }
    }

    @Override
    public void showData() {
        super.showData();

        // An empty list means nothing has loaded yet, so the first page is fetched. Otherwise the
        // data is kept and only the height is pushed again, because a host pager shared with
        // another page may have been resized by that page in between.
        if (noticeList.size() == 0) {
            loadFirst();
        } else {
            changeListHeight();
        }
    }

    @Override
    protected void setCurAdapter() {
        mAdapter = new CommentAdapter();
    }

    @Override
    protected void setPreLoadNum() {
        PRE_AUOT_LOAD_NUM = 4;
    }

    @Override
    public void initListener() {
    }

    private ViewUtil.ChangeHeightListener mChangeHeightListener;

    /**
     * The listener receives the list's measured pixel height after each load; when it is null,
     * heights are simply not reported.
     */
    public void setChangeHeightListener(ViewUtil.ChangeHeightListener changeHeightListener) {
        this.mChangeHeightListener = changeHeightListener;
    }

    @Override
    protected void loadData(int next) {
        // Only a first-page load turns the pull-to-refresh spinner on; the listener turns it off
        // when that page arrives.
        if (!mSwipeLayout.isRefreshing() && 1 == next) {
            mSwipeLayout.setRefreshing(true);
        }

        Log.e(TAG, "当前页码：" + next);

        HashMap<String, String> params = AHttpParams.getInstance();

        params.put("pagesize", PAGE_SIZE + "");
        // The page sent is mPage, not the next argument, which is only logged; the response
        // listener advances mPage, so it already names the page to fetch.
        params.put("page", mPage + "");

        Log.d(TAG, " 获取公告列表参数:" + params.toString());

        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<Notice>>>(
                1,
                "http://api.app.example:81/v33/Announce/lists",
                new TypeToken<JsonHolder<ArrayList<Notice>>>() {
                }, responseListener(),
                errorListener, params);
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);
    }


    private Response.Listener<JsonHolder<ArrayList<Notice>>> responseListener() {
        // Whether this is a refresh is fixed when the request is built, from mPage at that moment,
        // so a reply to a page-1 request clears the list even if it arrives late.
        final boolean isRefreshFromTop = 1 == mPage;
        return new Response.Listener<JsonHolder<ArrayList<Notice>>>() {
            @Override
            public void onResponse(final JsonHolder<ArrayList<Notice>> response) {
                // The list, adapter and footer are changed here, so the reply is handed to the UI
                // thread.
                GlobalThreadManager.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isRefreshFromTop) {
                            noticeList.clear();
                            mSwipeLayout.setRefreshing(false);
                        }

                        mPage++;

                        // A page shorter than PAGE_SIZE, or none, is the last one.
                        if (response != null && response.data != null && response.data.size() != 0) {
                            noticeList.addAll(response.data);
                        }
                        // Only a page of exactly PAGE_SIZE items keeps the footer Idle for more
                        // loading: 15 items gives Idle, while 7, 0, 20 or a null reply gives
                        // TheEnd.
                        mListView.setState(response != null && response.data != null && response.data.size() == PAGE_SIZE
                                ? LoadingFooter.State.Idle : LoadingFooter.State.TheEnd);
                        mAdapter.notifyDataSetChanged();
                        changeListHeight();
                    }
                });
            }
        };
    }

    private void changeListHeight() {
        Log.e(TAG, "-------changeHeight-----");
        // It runs after notifyDataSetChanged so the measurement sees the rows just added.
        int height = ViewUtil.setListViewHeightBasedOnChildren1(mListView);
        if (mChangeHeightListener != null) {
            mChangeHeightListener.setHeight(height);
        }
    }

    public class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return noticeList.size();
        }

        @Override
        public Object getItem(int i) {
            return noticeList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder itemHolder;
            // Views are inflated once per recycled row, and their children are cached in a
            // ViewHolder stored as the tag, so reuse skips findViewById.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_complaint_comment_v, null);
                itemHolder = new ViewHolder();
                itemHolder.avatarIv = (ImageView) convertView.findViewById(R.id.avatar_iv);
                itemHolder.usernameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
                itemHolder.content = (EmotionTextView) convertView.findViewById(R.id.content_tv);
                itemHolder.time = (TextView) convertView.findViewById(R.id.time_tv);

                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ViewHolder) convertView.getTag();
            }

            // Each row is filled from a ComplaintCommentModel built here with a fixed name, time
            // and content and an empty avatar, not from the Notice at position i. noticeList only
            // sets the row count, every row looks alike, and the avatar falls back to
            // default_head.
            ComplaintCommentModel data = new ComplaintCommentModel();
            data.avatar = "";
            data.name = "小蜜蜂";
            data.time = "2分钟前";
            data.content = "我也碰到这种问题了，朋友圈也有许多人遇到过这种情况。这种事情肯定是要讨个说法的！";

            if (data != null) {
                // A non-empty avatar id is turned into a full URL by ImageHelper; otherwise the
                // default head image is shown.
                if (!StringUtil.emptyAll(data.avatar)) {
                    itemHolder.avatarIv.setImageURI(Uri.parse(ImageHelper.getFrdHeadUrl(data.avatar)));
                } else {
                    itemHolder.avatarIv.setImageResource(R.drawable.default_head);
                }
                itemHolder.usernameTv.setText(data.name);
                itemHolder.content.setText(data.content);
                itemHolder.time.setText(data.time);
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView avatarIv;
            TextView usernameTv;
            EmotionTextView content;
            TextView time;
        }
    }
}
