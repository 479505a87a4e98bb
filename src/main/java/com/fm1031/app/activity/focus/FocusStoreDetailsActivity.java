/*
 * Shows one store's detail page: a header with an image pager, complaint and solved counts, a
 * satisfaction ratio, a phone number, an address and a tag cloud, above a paged list of
 * complaints. The header is inflated in initCurHeadView and added to the list before the adapter
 * is set, and myHead keeps its views for the listeners and for setHeadData. Each page request
 * posts mPage to the list endpoint, and responseListener turns every returned item into a
 * ComplaintModel with fixed literal values, appended to complaintList. The response for page 1
 * also rebuilds the header from literals and clears the list first. Tapping a tag opens
 * ComplaintListActivity filtered by that tag.
 */
package com.fm1031.app.activity.focus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ahedy.app.http.AHttpParams;
import com.ahedy.app.http.NewGsonRequest;
import com.ahedy.app.image.ImageHelper;
import com.ahedy.app.view.LoadingFooter;
import com.ahedy.app.view.PageListView;
import com.ahedy.app.view.vi.CirclePageIndicator;
import com.czfw.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.focus.complaint.ComplaintListActivity;
import com.fm1031.app.activity.focus.complaint.PubComplaint;
import com.fm1031.app.activity.focus.model.ComplaintModel;
import com.fm1031.app.activity.focus.model.FocusHeadDataModel;
import com.fm1031.app.activity.focus.model.LabelTagModel;
import com.fm1031.app.adapter.AdvAdapter;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.NoteViewModel;
import com.fm1031.app.model.ProgramModel;
import com.fm1031.app.model.StoreModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.widget.labeltag.FlowLayout;
import com.fm1031.widget.labeltag.TagAdapter;
import com.fm1031.widget.labeltag.TagFlowLayout;
import com.google.gson.reflect.TypeToken;
import com.zm.ahedy.AHttp;
import com.zm.ahedy.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FocusStoreDetailsActivity extends AListActivity implements View.OnClickListener {

	public static final String TAG = FocusStoreDetailsActivity.class
			.getSimpleName();

	/**
	 * Read from the "storeModel" extra and may be null; only businessName is used, and only for
	 * the title.
	 */
	private StoreModel storeModel;// 将要显示的信息

	/**
	 * The same list object is handed to ComplaintAdapter, so it is cleared and appended in place
	 * and never reassigned.
	 */
	private List<ComplaintModel> complaintList = new ArrayList<ComplaintModel>();

	private View complaintIb;

	private HeadViewHolder myHead;

	private AdvAdapter mAdvAdapter;

	public static final int HEAD_LOADED = 0x65;

	private FocusHeadDataModel mFocusHeadDataModel;

	private TagAdapter<LabelTagModel> headTagAdapter;

	/**
	 * From the "isSelf" extra, default false; when true the right nav button is shown and opens
	 * the store search.
	 */
	private boolean isSelf;

	/**
	 * Rebuilds the header via setHeadData when it receives HEAD_LOADED; other message codes are
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HEAD_LOADED:
				setHeadData();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_complaint_list_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		storeModel = (StoreModel) getIntent().getSerializableExtra("storeModel");
		Log.e(TAG, "----storeModel:" + storeModel);
		isSelf = getIntent().getBooleanExtra("isSelf", false);
	}

	@Override
	public void initUi() {
		super.initUi();
		complaintIb = findViewById(R.id.complaint_ib);
		complaintIb.setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		super.initListener();
		complaintIb.setOnClickListener(this);
		// myHead is only assigned in initCurHeadView, so this needs the header to be built before
		// listeners are set.
		myHead.telTv.setOnClickListener(this);
		myHead.laberTagV.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				Log.e(TAG, "--onTagClick--position:" + position);
				// The position indexes labelTags, the same list given to MyTagAdapter in
				// setHeadData, so tag views and models line up.
				LabelTagModel mLabelTagModel = mFocusHeadDataModel.labelTags.get(position);
				Intent intent = new Intent(FocusStoreDetailsActivity.this, ComplaintListActivity.class);
				intent.putExtra("id", mFocusHeadDataModel.id);
				intent.putExtra("tagId", "" + mLabelTagModel.id);// tag主键id
				intent.putExtra("type", ComplaintListActivity.TYPE_FOUR_S);// 消息展示类型
				intent.putExtra("nav_title_str", mLabelTagModel.tag);
				startActivity(intent);
				// Returning false leaves the click unconsumed, so the layout may still run its own
				// handling.
				return false;
			}
		});
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		Intent intent = new Intent(this, StoreSearchListActivity.class);
		intent.putExtra("storeType", StoreConfig.STORE_FOUR_S);
		// Opens the search in selection mode with request code 1.
		intent.putExtra("select", true);// 选择商家时需要设置为true
		startActivityForResult(intent, 1);
	}

	protected View initCurHeadView() {
		View view = LayoutInflater.from(this).inflate(R.layout.focus_store_head_v, null);

		this.myHead = new HeadViewHolder(view);

		return view;
	}

	@Override
	public void configListView() {
		super.configListView();
		mListView.setDivider(null);
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new ComplaintAdapter(this, complaintList);
	}

	@Override
	public void initData() {
		super.initData();
		// The title is only replaced when a store came in and its name is non-empty.
		if (storeModel != null && !StringUtil.empty(storeModel.businessName)) {
			navTitleTv.setText(storeModel.businessName);
		}
		if (isSelf) {
			// getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
			// scaling it twice.
			navRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.top_nav_size));
			navRightBtn.setText("更换4S店");
			navRightBtn.setVisibility(View.VISIBLE);
		} else {
			navRightBtn.setVisibility(View.GONE);
		}
		loadFirst();
	}

	private void initHeadData() {
		setHeadData();
	}

	/**
	 * The header view must be added before setAdapter, since older ListView versions reject
	 * addHeaderView after an adapter is set.
	 */
	public void initListView() {
		setCurAdapter();
		setPreLoadNum();
		mListView.addHeaderView(initCurHeadView());
		mListView.setAdapter(mAdapter);
		mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
			@Override
			public void onLoadNext() {
				loadNext();
			}
		});
		mListView.setPreNum(PRE_AUOT_LOAD_NUM);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.ahedy_pcolor_one,
				R.color.ahedy_pcolor_two, R.color.ahedy_pcolor_three,
				R.color.ahedy_pcolor_foure);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tel_tv:
			final String tel = myHead.telTv.getText().toString();
			// Dials only when the shown text passes StringUtil.isNum; ACTION_DIAL opens the dialer
			// with the number filled in but does not place the call.
			if (StringUtil.isNum(tel)) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + tel));
				startActivity(intent);
			}
			break;
		case R.id.complaint_ib:
			// Publishing a complaint needs a logged-in user; otherwise the tap does nothing here.
			if (UserUtil.isUserLogin(this)) {
				startActivity(new Intent(this, PubComplaint.class));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * next only decides whether the spinner is shown; the page actually requested is the mPage
	 * field.
	 */
	protected void loadData(int next) {
		// Example: next=1 while not refreshing starts the spinner; next=2 leaves it as it is.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);
		String url = "http://api.example:81/v33/Program/lists";
		final HashMap<String, String> params = AHttpParams.getInstance();
		// The page size of 12 must match the size check in the response handler, or the end of the
		// list is misjudged.
		params.put("numPerPage", "12");
		params.put("page", "" + mPage);
		Log.d(TAG, " 获取公告列表参数:" + params.toString());

		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ProgramModel>>>(
				1, url,
				new TypeToken<JsonHolder<ArrayList<ProgramModel>>>() {
				}, responseListener(), errorListener, params);
		// Caching is off so each page is fetched fresh, and the tag 1001 lets the queue cancel
		// these requests as a group.
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<ProgramModel>>> responseListener() {
		// Captured when the listener is built, at request time, so the later mPage++ does not
		// change how this response is handled.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<ProgramModel>>>() {
			@Override
			public void onResponse(
					final JsonHolder<ArrayList<ProgramModel>> response) {
				if (null != response && response.state == 200) {
					// The header, list and footer are views, so all changes run on the UI thread.
					GlobalThreadManager.runInUiThread(new Runnable() {
						@Override
						public void run() {
							if (isRefreshFromTop) {
								initHeadData();
								complaintList.clear();
							}
							// mPage advances after every successful response, even an empty one.
							mPage++;
							if (response.data != null && response.data.size() > 0) {

								String[] pic = { "61F8A148828A33837F00C99AC36B6BB4.jpg",
										"904AAE77CEB71D95E66E8807A4DC2452.jpg",
										"9E26356A260835809DAFE02C153FFCEB.jpg",
										"1911010A7A172C9B2A5585C2CDE71266.jpg",
										"8492A1C09AFD0C62242CD484DE9B11E9.jpg" };

								// One complaint is created per returned item, and the item's own
								// fields are not read; only the count matters.
								for (int i = 0; i < response.data.size(); i++) {
									ComplaintModel complaint = new ComplaintModel();
									complaint.username = "示例用户";
									complaint.carImg = "";
									complaint.toUserName = "福特4S店";
									complaint.content = "前几天在福特4S店换的保险杠感觉是个二手的，请给我换个新的。";
									complaint.commentCount = 5;

									NoteViewModel noteModel = new NoteViewModel();
									noteModel.id = 1;
									noteModel.negativeNum = 11;
									noteModel.optimisticNum = 20;
									// Cycles the state through 1 to 4 and the picture through the
									// five names; for i=5, state is 2 and pic[0] is used.
									noteModel.state = i % 4 + 1;
									noteModel.backgroud = ImageHelper
											.getThumbImageUrl(pic[i % 5]);

									complaint.noteViewModel = noteModel;
									complaintList.add(complaint);
								}

							}

							// A short page marks the end; 7 items set TheEnd, while exactly 12
							// leave the footer Idle so another page can load.
							if (response.data == null || response.data.size() < 12) {
								mListView.setState(LoadingFooter.State.TheEnd);
							} else {
								mListView.setState(LoadingFooter.State.Idle);
							}

							mAdapter.notifyDataSetChanged();
						}
					});
				} else {
					// A missing response or a state other than 200 ends paging, so no further
					// loads are attempted.
					mListView.setState(LoadingFooter.State.TheEnd);
				}
			}
		};
	}

	/***
	 * 设置头部数据
	 */
	private void setHeadData() {
		// Builds a new FocusHeadDataModel from literal values on every call, then pushes it into
		// the header views and the tag layout.
		Log.e(TAG, "----setHeadData");
		mFocusHeadDataModel = new FocusHeadDataModel();
		mFocusHeadDataModel.pic = new ArrayList<ImageInfoModel>();

		ImageInfoModel imageInfo = new ImageInfoModel();
		imageInfo.pic_url = "44770CADA47966EA5201A685C0D70008.jpg";
		mFocusHeadDataModel.pic.add(imageInfo);

		imageInfo = new ImageInfoModel();
		imageInfo.pic_url = "8B9BF2BF22AA01AF590F777BA5FECB57.jpg";
		mFocusHeadDataModel.pic.add(imageInfo);

		imageInfo = new ImageInfoModel();
		imageInfo.pic_url = "FED41719A042D156F5942B4CDABB66A1.jpg";
		mFocusHeadDataModel.pic.add(imageInfo);

		imageInfo = new ImageInfoModel();
		imageInfo.pic_url = "60996D387A5E8CC2342083619B2BC7AE.jpg";
		mFocusHeadDataModel.pic.add(imageInfo);

		imageInfo = new ImageInfoModel();
		imageInfo.pic_url = "846B473450413A7A664B81E794C23A4B.jpg";
		mFocusHeadDataModel.pic.add(imageInfo);

		mFocusHeadDataModel.complaintCount = 580;
		mFocusHeadDataModel.solvedCount = 220;
		mFocusHeadDataModel.pleasedRatio = 45;
		mFocusHeadDataModel.phone = "10000000000";
		mFocusHeadDataModel.address = "示例路1号";

		List<LabelTagModel> labels = new ArrayList<LabelTagModel>();

		LabelTagModel mLabelTagModel;
		// Counts down from 15, so tags run id 15 to 1 with count equal to id, and those with ids
		// 15, 12, 9, 6 and 3 start checked.
		for (int i = 15; i > 0; i--) {
			mLabelTagModel = new LabelTagModel();
			mLabelTagModel.id = i;
			mLabelTagModel.tag = "机油损耗大" + i;
			mLabelTagModel.count = i;
			mLabelTagModel.setChecked(i % 3 == 0);
			labels.add(mLabelTagModel);
		}
		mFocusHeadDataModel.labelTags = labels;

		if (null != mFocusHeadDataModel) {
			if (null != mFocusHeadDataModel.pic
					&& mFocusHeadDataModel.pic.size() > 0) {
				// The cast holds because pic was created as an ArrayList just above.
				setTopView((ArrayList<ImageInfoModel>) mFocusHeadDataModel.pic);
			}

			myHead.complaintCountTv.setText("" + mFocusHeadDataModel.complaintCount);
			myHead.solvedCountTv.setText("" + mFocusHeadDataModel.solvedCount);
			myHead.pleasedRatioTv.setText(mFocusHeadDataModel.pleasedRatio + "%");
			myHead.telTv.setText(mFocusHeadDataModel.phone);
			myHead.addressTv.setText(mFocusHeadDataModel.address);
			// A new adapter replaces any earlier one, so the tag cloud shows only the latest
			// labels.
			headTagAdapter = new MyTagAdapter(this,
					myHead.laberTagV, mFocusHeadDataModel.labelTags);
			myHead.laberTagV.setAdapter(headTagAdapter);
		}
	}

	protected void onPause() {
		super.onPause();
		// mAdvAdapter stays null until setTopView runs, hence the check; paging stops
		// auto-scrolling while the page is hidden.
		if (null != mAdvAdapter) {
			mAdvAdapter.scrollControl(false);
		}
	}

	protected void onResume() {
		super.onResume();
		if (null != mAdvAdapter) {
			mAdvAdapter.scrollControl(true);
		}
	}

	/**
	 * 广告内容显示
	 * 
	 * @param pic
	 */
	protected void setTopView(ArrayList<ImageInfoModel> pic) {
		// Only logs the pager's layout size; it does not change it.
		ViewGroup.LayoutParams lParams = myHead.advVP.getLayoutParams();
		Log.i(TAG, "-----lParams----(lParams.width:" + lParams.width
				+ ",lParams.height:" + lParams.height);
		// An empty list gets one blank item so the pager always has a page; this changes the
		// caller's list.
		if (pic.size() == 0) {
			pic.add(new ImageInfoModel());
		}
		mAdvAdapter = new AdvAdapter(this,
				myHead.advVP, pic, 7, 3);
		myHead.advVP.setAdapter(mAdvAdapter);
		myHead.indicator.setViewPager(myHead.advVP, 0);
		// With fewer than two images the indicator is hidden.
		if(pic.size()<2){
			myHead.indicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up each header view once when constructed, so later updates skip findViewById.
	 */
	private class HeadViewHolder {
		private final View root;

		private ViewPager advVP;// Vp

		private CirclePageIndicator indicator;// 指示器

		private TextView complaintCountTv;
		private TextView solvedCountTv;
		private TextView pleasedRatioTv;
		private TextView telTv;
		private TextView addressTv;

		private TagFlowLayout laberTagV;

		public HeadViewHolder(View root) {
			this.advVP = (ViewPager) root.findViewById(R.id.adv_vp);

			this.indicator = (CirclePageIndicator) root.findViewById(R.id.pic_indicator_v);

			this.complaintCountTv = (TextView) root.findViewById(R.id.complaint_count_tv);
			this.solvedCountTv = (TextView) root.findViewById(R.id.solved_count_tv);
			this.pleasedRatioTv = (TextView) root.findViewById(R.id.pleased_ratio_tv);
			this.telTv = (TextView) root.findViewById(R.id.tel_tv);
			this.addressTv = (TextView) root.findViewById(R.id.address_tv);
			laberTagV = (TagFlowLayout) root.findViewById(R.id.lable_layout);

			this.root = root;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
