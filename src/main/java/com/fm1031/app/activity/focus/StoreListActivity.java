/*
 * Shows a paged list of offline stores of one type, fetched from the server in a chosen sort
 * order, and opens the search screen or a store's detail screen on tap. The type comes from the
 * launching intent and the sort from the right-button popup, and both go into every list request
 * together with the current page. Each response fills the shared branchShopList, which the adapter
 * draws, and sets the loading footer to show whether more pages can follow.
 */
package com.fm1031.app.activity.focus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ahedy.app.view.LoadingFooter;
import com.czfw.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.adapter.StoreItemAdapter;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.StoreModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.widget.RightNavPopupMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.ahedy.AHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线下门店(4S店/保险公司)列表界面
 */
public class StoreListActivity extends AListActivity {
	public static final String TAG = StoreListActivity.class.getSimpleName();

	/**
	 * Tag passed to cancelAll when the sort changes, so requests still queued under it are dropped
	 * before the reload starts.
	 */
	public static final String BRANCH_LIST_REQUEST = "branch_list_request";
	/**
	 * Expected size of a full page: a response with fewer items, for example 9 of 15, marks the
	 * list as ended, while exactly 15 leaves the footer idle so another page can be asked for.
	 */
	private static final int PAGE_SIZE = 15;
	/**
	 * 类型,1:4s店,2:保险
	 */
	private int storeType;
	/**
	 * 位置排序
	 */
	public static final int SORT_INDEX_LOC = 1;
	/**
	 * 星级排序
	 */
	public static final int SORT_INDEX_STAR = 2;
	/**
	 * 提车量排序
	 */
	public static final int SORT_INDEX_AMOUNT = 3;

	private RightNavPopupMenu rightNavPopupMen;
	/** 排序类型 */
	private int sortIndex;

	private View topV;
	private TextView searchTv;
	/**
	 * Backing list shared with the adapter: responses append to it, a first-page response or a
	 * sort change clears it, and notifyDataSetChanged then redraws.
	 */
	private List<StoreModel> branchShopList = new ArrayList<StoreModel>();
	@SuppressWarnings("unused")
	MobileUser mobileUser = MobileUser.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_list_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// A missing or zero extra falls back to the 4S-store type, so the request never carries
		// type 0.
		storeType = getIntent().getIntExtra("storeType", 0);
		if (storeType == 0) { // 默认来处理错误请求
			storeType = StoreConfig.STORE_FOUR_S;
		}
	}

	@Override
	public void initUi() {
		super.initUi();
		topV = findViewById(R.id.top_v);
		searchTv = (TextView) findViewById(R.id.nav_location_itv);
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new StoreItemAdapter(this, branchShopList);
	}

	@Override
	public void initData() {
		super.initData();
		navRightBtn.setText("排序");
		// The type-based title is set only when navTitleStr is empty; any other storeType leaves
		// the title unchanged.
		if (StringUtil.empty(navTitleStr)) {
			switch (storeType) {
			case StoreConfig.STORE_FOUR_S:
				navTitleTv.setText("4S店");
				break;
			case StoreConfig.STORE_INSURANCE:
				navTitleTv.setText("保险");
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// The popup and its listener are built on the first click and reused on every later click.
		if (rightNavPopupMen == null) {
			rightNavPopupMen = new RightNavPopupMenu(this, topV, getResources().getStringArray(R.array.branch_seq));
			rightNavPopupMen.setOnPopupItemClickListener(new RightNavPopupMenu.OnPopupItemClickListener() {

				@Override
				public void onItemClick(int position) {
					Log.i(TAG, "onItemClick:" + position);
					rightNavPopupMen.dismiss();
					// sortIndex starts at 0, which matches no option, so the first pick of any
					// item always reloads; picking the sort already in use does nothing.
					boolean isUpdate = false;
					switch (position) {
					case 0: // 距离最近
						if (sortIndex != SORT_INDEX_LOC) {
							isUpdate = true;
							sortIndex = SORT_INDEX_LOC;
						}
						break;
					case 1: // 商家星级
						if (sortIndex != SORT_INDEX_STAR) {
							isUpdate = true;
							sortIndex = SORT_INDEX_STAR;
						}
						break;
					case 2: // 成交量
						if (sortIndex != SORT_INDEX_AMOUNT) {
							isUpdate = true;
							sortIndex = SORT_INDEX_AMOUNT;
						}
						break;

					default:
						break;
					}
					if (isUpdate) {
						// 先取消键全部请求
						AHttp.getRequestQueue().cancelAll(BRANCH_LIST_REQUEST);
						// Reset the footer, empty the list and redraw before loadFirst, so rows in
						// the old order never mix with the new results.
						mListView.setState(LoadingFooter.State.Idle, 10L);
						branchShopList.clear();
						mAdapter.notifyDataSetChanged();
						loadFirst();
					}

				}
			});
		}

		rightNavPopupMen.show();
	}

	@Override
	public void initListener() {
		super.initListener();
		searchTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StoreListActivity.this, StoreSearchListActivity.class);
				intent.putExtra("storeType", storeType);
				startActivity(intent);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e(TAG, "---position:" + position);
				// List positions count header views, so with one header a tap at position 1 maps
				// to index 0 of branchShopList.
				int i = position - mListView.getHeaderViewsCount();
				StoreModel storeModel = branchShopList.get(i);
				Intent it = new Intent(StoreListActivity.this, FocusStoreDetailsActivity.class);
				it.putExtra("storeModel", storeModel);
				startActivity(it);
			}
		});
	}

	// ******************************************** 业务逻辑 *******************************************************************
	@Override
	protected void loadData(int next) {
		// Shows the swipe spinner for a first-page load (next == 1), unless a pull-to-refresh is
		// already showing it.
		if (!mSwipeLayout.isRefreshing() && next == 1) {
			mSwipeLayout.setRefreshing(true);
		}
		Map<String, String> params = new HashMap<String, String>();
		// All three values are sent as strings; before any sort is picked, sort goes out as 0.
		params.put("page", "" + mPage);
		params.put("type", "" + storeType);
		params.put("sort", "" + sortIndex);

		Log.d(TAG, " 列表参数:" + params.toString());

		RequestFactory.BusinessUser.getList(params).requestAsync(new RequestCallback() {
			@Override
			public void onRequestComplete(DataHull datahull) {
				// mPage still equals 1 only for a first-page response, which replaces the list
				// rather than adding to it.
				boolean isRefresh = (1 == mPage);
				if (isRefresh) {
					branchShopList.clear();
					// 刷新停止
					mSwipeLayout.setRefreshing(false);
				}
				if (datahull.isRequestSuccess()) {
					// The page counter moves on only after success, so a failed request leaves
					// mPage unchanged and the same page is asked for next time.
					mPage = mPage + 1;
					@SuppressWarnings("unchecked")
					JsonHolder<ArrayList<StoreModel>> jsonHolder = (JsonHolder<ArrayList<StoreModel>>) datahull.getParsedData();

					if (jsonHolder.data != null && jsonHolder.data.size() > 0) {
						branchShopList.addAll(jsonHolder.data);
						if (jsonHolder.data.size() < PAGE_SIZE) {
							mListView.setState(LoadingFooter.State.TheEnd);
						} else {
							mListView.setState(LoadingFooter.State.Idle);
						}
					} else {
						mListView.setState(LoadingFooter.State.TheEnd);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// The error goes to the shared JSON error handler, and the spinner is stopped
					// here too, because the clear above only runs for a first-page response.
					ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
					mSwipeLayout.setRefreshing(false);
					// 加载错误，停止加载更多
					mListView.setState(LoadingFooter.State.TheEnd);
					mAdapter.notifyDataSetChanged();
				}

			}
		});

	}

}
