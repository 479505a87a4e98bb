/*
 * Shows a paged, pull-to-refresh list of topic posts fetched from a server, and lets the user open
 * a post, a poster's profile or the live screen. The overrides give AListActivity a header view,
 * an adapter and a preload count. loadData builds one page request, and its listener appends the
 * results to the shared questions list and advances mPage. The click handler and
 * QuestionListAdapter both read that list, so each change to it ends with notifyDataSetChanged.
 * When the user is logged in, a second request for the unread message count goes out on odd pages.
 */
package com.fm1031.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ahedy.app.http.AHttpParams;
import com.ahedy.app.http.NewGsonRequest;
import com.ahedy.app.im.view.EmotionTextView;
import com.ahedy.app.image.NewImageHelper;
import com.ahedy.app.view.LoadingFooter;
import com.czfw.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.faq.FaqHelper;
import com.fm1031.app.activity.faq.NewAnswerDetail;
import com.fm1031.app.activity.live.LiveMainActivity;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.adapter.CommentAdapter;
import com.fm1031.app.adapter.UrlCoverImageAdapter;
import com.fm1031.app.model.Comment;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.BlackListHelper;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ListViewForScroll;
import com.fm1031.app.widget.NoScrollGridView;
import com.google.gson.reflect.TypeToken;
import com.zm.ahedy.AHttp;
import com.zm.ahedy.http.Response;
import com.zm.ahedy.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgramTopicListActivity extends AListActivity implements View.OnClickListener {
	public final String TAG = ProgramTopicListActivity.class.getSimpleName();
	private MobileUser mobileUser = MobileUser.getInstance();
	private static final String QUESTION_REQUEST_TAG = "question_requst";
	/**
	 * Only store behind the adapter and the item clicks; a page-1 response clears it and later
	 * pages append to it.
	 */
	public ArrayList<Question> questions = new ArrayList<Question>();
	/**
	 * Sent as the "type" request parameter and also picks the endpoint in getCurApi.
	 */
	private int curType = POST_TYPE_ALL; // 默认为获取所有

	private static final int POST_TYPE_ALL = 0;
	private static final int POST_TYPE_ALIVE = 1;
	public static final int POST_TYPE_MY_POST = 2;
	private static final int POST_TYPE_MY_REPLY = 3;
	private static final int POST_TYPE_FRIEND = 5;

	private TextView newMsgTagTv;
	private TextView goTv;
	/**
	 * Holds the latest unread-count request; each odd-page load replaces it.
	 */
	public NewGsonRequest<JsonHolder<String>> getNewMsgRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_topic_list_v);
	}

	@Override
	protected View initCurHeadView() {
		View v = LayoutInflater.from(this).inflate(R.layout.v_topic_list_header, null);
		// Kept so initListView can attach the click listener; it stays null until this header is
		// inflated.
		goTv = (TextView)v.findViewById(R.id.go_tv);
		return v;
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new QuestionListAdapter();
	}

	@Override
	protected void setPreLoadNum() {
		// Sets the base class's preload count to 4.
		PRE_AUOT_LOAD_NUM = 4;
	}

	@Override
	public void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count header rows too, so they are subtracted: with one header,
				// position 1 maps to index 0. The bounds check then drops taps on headers and the
				// footer.
				int i = position - mListView.getHeaderViewsCount();

				if (i < questions.size() && i >= 0) {
					// Posts whose status FaqHelper reports as forbidden do not open.
					if (FaqHelper.isForbited(questions.get(i).status)) {
						return;
					}
					Question curQuestion = questions.get(i);
					Intent intent = new Intent(ProgramTopicListActivity.this, NewAnswerDetail.class);
					intent.putExtra("question", curQuestion);
					startActivity(intent);
				}

			}
		});
	}
	
	private String getCurApi() {
		String curApi;
		// The friend type uses the friends-circle list endpoint; every other type uses the
		// question index.
		if (POST_TYPE_FRIEND == curType) {
			curApi = "http://api.carfriends.example:81/v33/FriendsCircle/Lists";
		} else {
			curApi = "http://api.carfriends.example:81/v33/Questions/questionsIndex";
		}
		
		return curApi;
	}
	
	@Override
	public void initListView() {
		super.initListView();
		goTv.setOnClickListener(this);
	}

	@Override
	protected void loadData(int next) {
		// The spinner is forced on only for a first-page load that is not already refreshing, so a
		// pull gesture's own spinner is left alone.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}

		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		// The page sent is mPage, not the next argument; next only affects the spinner check and
		// the log.
		params.put("page", String.valueOf(mPage));
		params.put("pagesize", String.valueOf(12));
		params.put("type", "" + curType);
		String userid;
		// Anonymous users are sent as user id "0".
		if (StringUtil.isUserEmpty(mobileUser.id)) {
			userid = "0";
		} else {
			userid = "" + mobileUser.id;
		}
		params.put("userId", userid);
		// lastid is a cursor set to the id of the last loaded question: if the list ends with id
		// 512, lastid is "512"; an empty list sends "0".
		if (questions != null && questions.size() > 0) {
			int lastId = questions.get(questions.size() - 1).id;
			params.put("lastid", "" + lastId);
		} else {
			params.put("lastid", "0");
		}

		Log.d(TAG, " 内容列表请求参数:" + params.toString());
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<Question>>>(1, getCurApi(),
				new TypeToken<JsonHolder<ArrayList<Question>>>() {
				}, responseListener(), errorListener, params);
		// The tag lets the queue treat these list requests as one group.
		getDataResponse.setTag(QUESTION_REQUEST_TAG);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);

		// The unread count is fetched only for logged-in users and only on odd values of mPage (1,
		// 3, 5…), so on every other page load.
		if (UserUtil.isUserLogin() && (mPage) % 2 == 1) {
			getNewMsg();
		}
	}

	private Response.Listener<JsonHolder<ArrayList<Question>>> responseListener() {
		// Captured when the request is built, before the response increments mPage, so it records
		// whether this response belongs to page 1.
		final boolean isRefreshFromTop = (1 == mPage);
		return new Response.Listener<JsonHolder<ArrayList<Question>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<Question>> response) {
				if (isRefreshFromTop) {
					// Clearing happens only when the refresh response arrives, so old items stay
					// visible while it is in flight.
					questions.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// mPage advances even when the page comes back empty.
				mPage++;

				if (response == null || response.data == null || response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					// Items pass through the blacklist filter before being appended, but the
					// end-of-list check below uses the unfiltered response size.
					questions.addAll(BlackListHelper.questionFilter(response.data));
					Log.e(TAG, "size:" + response.data.size());
					// Fewer than 10 items marks the end: 7 items gives TheEnd, 12 gives Idle and
					// paging continues.
					if (response.data.size() < 10) {
						Log.e(TAG, "互动返回数据---加载完毕");
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						Log.e(TAG, "互动返回数据--- 继续加载");
						mListView.setState(LoadingFooter.State.Idle);
					}
				}

				mAdapter.notifyDataSetChanged();
			}
		};
	}

	private void getNewMsg() {
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", "" + mobileUser.id);
		Log.d(TAG, " 未读消息请求参数:" + params.toString());
		// The reply is only logged, and no error listener is passed.
		getNewMsgRequest = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.carfriends.example:81/v33/Message/MessageNum", new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						Log.d(TAG, "未读新消息返回数据:" + response.toString());
					}
				}, null, params);
		getNewMsgRequest.setShouldCache(false);
		AHttp.getRequestQueue().add(getNewMsgRequest);
	}

	/**
	 * 管理各种与没有未读标记信息
	 */
	private void manageRedPointInfo() {
		int newMessageNum = RedHint.getInstance().message;
		if (newMessageNum > 0) {
			RedHintHelper.markNoticeRead();
		}
	}

	@Override
	public void onClick(View v) {
		// Only go_tv is handled; it opens the live screen with a fade transition.
		switch (v.getId()) {
		case R.id.go_tv: {
			Intent intent = new Intent(this, LiveMainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Binds each question to a recycled row through a ViewHolder stored in the row's tag.
	 */
	class QuestionListAdapter extends BaseAdapter {

		/**
		 * Holds the holder of the row currently being bound; getView reassigns it on every call.
		 */
		private ViewHolder itemHolder;
		private int sayToTagColor;

		public QuestionListAdapter() {
			initArg();
		}

		private void initArg() {
			// Mention color, resolved once and reused for every span.
			sayToTagColor = getResources().getColor(R.color.v3_font_l_blue);
		}

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View curentView, ViewGroup parent) {
			View view = curentView;
			// A new row is inflated with its holder and gets its own CommentAdapter; a recycled
			// row reuses both from its tag.
			if (view == null) {
				view = LayoutInflater.from(ProgramTopicListActivity.this).inflate(R.layout.topic_list_item, null);

				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.avatarIv = (SimpleDraweeView) view.findViewById(R.id.qli_avatar_tv);
				itemHolder.vipTagV = view.findViewById(R.id.user_tag_v);
				itemHolder.uName = (TextView) view.findViewById(R.id.qli_uname_tv);
				itemHolder.sex = (TextView) view.findViewById(R.id.qli_sex_tv);
				itemHolder.content = (EmotionTextView) view.findViewById(R.id.qli_content_tv);
				itemHolder.content.setIndexRedTagOn(true);
				itemHolder.createTime = (TextView) view.findViewById(R.id.qli_time_tv);
				itemHolder.mGridView = (NoScrollGridView) view.findViewById(R.id.qli_imgs_gv);

				itemHolder.replyLv = (ListViewForScroll) view.findViewById(R.id.lvfs_pgm_lv);
				itemHolder.replyAdapter = new CommentAdapter(ProgramTopicListActivity.this);

				itemHolder.replyLv.setAdapter(itemHolder.replyAdapter);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}

			final Question curQuestrion = questions.get(position);
			if (curQuestrion != null) {
				if (!StringUtil.empty(curQuestrion.avatar)) {
					itemHolder.avatarIv.setImageURI(Uri.parse(NewImageHelper.getPicThumUrl(curQuestrion.avatar)));
				} else {
					itemHolder.avatarIv.setImageURI(Uri.parse(NewImageHelper.getDefaultImageUriStr(R.drawable.default_car)));
				}

				// Authenticated posters get the badge and a blue name; INVISIBLE keeps the badge's
				// space so names line up.
				if (0 != curQuestrion.authentic) {
					itemHolder.vipTagV.setVisibility(View.VISIBLE);
					itemHolder.uName.setTextColor(getResources().getColor(R.color.v3_font_l_blue));
				} else {
					itemHolder.vipTagV.setVisibility(View.INVISIBLE);
					itemHolder.uName.setTextColor(getResources().getColor(R.color.v3_font_l_content));
				}

				// The listener is reset on every bind so a recycled row opens the profile of the
				// poster it now shows.
				itemHolder.avatarIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProgramTopicListActivity.this, CarFriendDetail.class);
						intent.putExtra("car_friend_id", curQuestrion.userId);
						intent.putExtra("address", curQuestrion.cityCode);
						startActivity(intent);
					}
				});

				// Only sex 1 gets the male icon; every other value gets the female icon.
				if (1 == curQuestrion.sex) {
					itemHolder.sex.setBackgroundResource(R.drawable.comment_male);
				} else {
					itemHolder.sex.setBackgroundResource(R.drawable.comment_femal);
				}
				itemHolder.uName.setText(curQuestrion.userName);
				itemHolder.createTime.setText(curQuestrion.createtime);
				String content = curQuestrion.content;
				// Status "1" shows full content with mention and images; any other status shows
				// dimmed text and hides the image grid.
				if ("1".equals(curQuestrion.status)) {
					itemHolder.content.setTextColor(ViewUtils.getColor(R.color.v3_font_w_content));

					if (!StringUtil.emptyAll(curQuestrion.toUserName)) {
						// Span length covers "@" plus the name, so for name "Li" it is 3 and
						// colors "@Li" but not the following space.
						int length = (curQuestrion.toUserName.length()) + 1;
						content = "@" + curQuestrion.toUserName + " " + content;
						SpannableStringBuilder style = new SpannableStringBuilder(content);
						style.setSpan(new ForegroundColorSpan(sayToTagColor), 0, length,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						itemHolder.content.setText(style);
					} else {
						itemHolder.content.setText(content);
					}

					if (curQuestrion.pic != null && curQuestrion.pic.size() > 0) {
						// A single picture with an empty URL hides the grid, but the adapter is
						// still set below.
						if (curQuestrion.pic.size() == 1 && StringUtil.empty(curQuestrion.pic.get(0).pic_url)) {
							itemHolder.mGridView.setVisibility(View.GONE);
						} else {
							itemHolder.mGridView.setVisibility(View.VISIBLE);
						}

						int resId = R.layout.faq_gv_item_one;
						int count = curQuestrion.pic.size();
						// Layout follows the picture count: 1 gives one 480-px column; 2 or 4 give
						// a two-by-two style grid of 86dp columns; any other count (3, 5…) gives
						// three 60dp columns.
						switch (count) {
						case 1:
							itemHolder.mGridView.setNumColumns(1);
							resId = R.layout.faq_gv_item_one;
							itemHolder.mGridView.setColumnWidth(480);
							break;
						case 2:
						case 4:
							itemHolder.mGridView.setNumColumns(2);
							resId = R.layout.faq_gv_item_two;
							itemHolder.mGridView.setColumnWidth(ScreenUtil.dip2px(ProgramTopicListActivity.this, 86));
							break;
						default:
							itemHolder.mGridView.setNumColumns(3);
							resId = R.layout.faq_gv_item_three;
							itemHolder.mGridView.setColumnWidth(ScreenUtil.dip2px(ProgramTopicListActivity.this, 60));
							break;
						}

						// A new adapter is built on every bind.
						UrlCoverImageAdapter imageAdapter = new UrlCoverImageAdapter(ProgramTopicListActivity.this, resId,
								curQuestrion.pic);
						itemHolder.mGridView.setAdapter(imageAdapter);
					} else {
						itemHolder.mGridView.setVisibility(View.GONE);
					}
				} else {
					itemHolder.content.setTextColor(ViewUtils.getColor(R.color.v3_font_l_content));
					itemHolder.content.setText(content);
					itemHolder.mGridView.setVisibility(View.GONE);
				}
				
				//for test
				int count = position%5;
				ArrayList<Comment> items = new ArrayList<Comment>();
				
				for (int i=0; i<count; i++) {
					Comment ct = new Comment();
					ct.Business_comment_content = i+"aa";
					items.add(ct);
				}
				if (0 == items.size()) {
					itemHolder.replyLv.setVisibility(View.GONE);
				} else {
					itemHolder.replyLv.setVisibility(View.VISIBLE);
					itemHolder.replyAdapter.setItems(items);
					itemHolder.replyAdapter.notifyDataSetChanged();
					itemHolder.replyLv.setTag(itemHolder);
				}
			}

			return view;
		}
	}

	/**
	 * Caches a row's child views together with that row's own comment adapter.
	 */
	class ViewHolder {
		public SimpleDraweeView avatarIv;
		public View vipTagV;
		public TextView uName;
		public TextView sex;
		public TextView createTime;
		public EmotionTextView content;
		public NoScrollGridView mGridView;
		public ListViewForScroll replyLv;
		public CommentAdapter replyAdapter;
	}

	/**
	 * On failure the spinner stops and the footer is set to TheEnd. mPage is not advanced, so the
	 * next load asks for the same page.
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.i(TAG, "------errorListener-------");
			mSwipeLayout.setRefreshing(false);
			mListView.setState(LoadingFooter.State.TheEnd);
			mAdapter.notifyDataSetChanged();
		}
	};
}
