/*
 * Lists offline stores of one type for searching or picking, using the same paged request, page
 * size and footer handling as the main store list. The right nav button is hidden, so the list
 * keeps the sort it starts with. The select extra decides what a tap does: in select mode the
 * chosen store is returned to the caller and the screen closes; otherwise the store's detail
 * screen opens. Responses fill the shared branchShopList, which the adapter draws.
 */
package com.fm1031.app.activity.focus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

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
 * 搜索线下门店界面
 */
public class StoreSearchListActivity extends AListActivity {
	public static final String TAG = StoreSearchListActivity.class.getSimpleName();

	/**
	 * Tag handed to cancelAll before a re-sorted reload, so requests still queued under it are
	 * dropped.
	 */
	public static final String BRANCH_LIST_REQUEST = "branch_list_request";
	/**
	 * A page with fewer than 15 items, for example 4, ends paging; a full 15 keeps the footer idle
	 * for more.
	 */
	private static final int PAGE_SIZE = 15;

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

	/** 选择模式，选中门店后返回结果 */
	private boolean select;

	private RightNavPopupMenu rightNavPopupMen;
	private int sortIndex;

	private View topV;
	/**
	 * Shared with the adapter; cleared on a first-page response or a sort change, appended to on
	 * later pages.
	 */
	private List<StoreModel> branchShopList = new ArrayList<StoreModel>();
	@SuppressWarnings("unused")
	MobileUser mobileUser = MobileUser.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_search_list_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// Zero or missing falls back to the 4S-store type; select defaults to false, which means
		// browse mode.
		storeType = getIntent().getIntExtra("storeType", 0);
		select = getIntent().getBooleanExtra("select", false);
		if (storeType == 0) { // 默认来处理错误请求
			storeType = StoreConfig.STORE_FOUR_S;
		}
	}

	@Override
	public void initUi() {
		super.initUi();
		// The sort button is hidden, so sortIndex stays 0 and every request sends sort as 0.
		navRightBtn.setVisibility(View.GONE);
		topV = findViewById(R.id.top_v);
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new StoreItemAdapter(this, branchShopList);
	}

	@Override
	public void initData() {
		super.initData();
		// Sets the picker title only when no title was passed in.
		if (StringUtil.empty(navTitleStr)) {
			navTitleTv.setText("请选择");
		}
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// Popup and listener are created once and reused.
		if (rightNavPopupMen == null) {
			rightNavPopupMen = new RightNavPopupMenu(this, topV, getResources().getStringArray(R.array.branch_seq));
			rightNavPopupMen.setOnPopupItemClickListener(new RightNavPopupMenu.OnPopupItemClickListener() {
				@Override
				public void onItemClick(int position) {
					Log.i(TAG, "onItemClick:" + position);
					rightNavPopupMen.dismiss();
					// sortIndex begins at 0, so the first choice always reloads, and choosing the
					// current sort again is ignored.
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
						// Reset the footer and empty the list before loadFirst, so rows in the old
						// order never show beside the new ones.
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
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts header views from the list position; with one header, position 2 picks
				// index 1.
				int i = position - mListView.getHeaderViewsCount();
				StoreModel mStoreModel = branchShopList.get(i);
				if (mStoreModel != null) {
					// In select mode the store goes back to the caller as RESULT_OK with the
					// storeModel extra, and finish closes this screen.
					if (select) {
						Intent it = new Intent();
						it.putExtra("storeModel", mStoreModel);
						setResult(RESULT_OK, it);
						finish();
					} else {
						Intent it = new Intent(StoreSearchListActivity.this, FocusStoreDetailsActivity.class);
						it.putExtra("storeModel", mStoreModel);
						startActivity(it);
					}
				}
			}
		});
	}

	// ******************************************** 业务逻辑 *******************************************************************
	@Override
	protected void loadData(int next) {
		// The spinner is forced on only for first-page loads that are not already refreshing.
		if (!mSwipeLayout.isRefreshing() && next == 1) {
			mSwipeLayout.setRefreshing(true);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + mPage);
		params.put("type", "" + storeType);
		params.put("sort", "" + sortIndex);

		Log.d(TAG, " 列表参数:" + params.toString());

		RequestFactory.BusinessUser.getList(params).requestAsync(new RequestCallback() {
			@Override
			public void onRequestComplete(DataHull datahull) {
				// A response arriving while mPage is 1 replaces the list instead of appending to
				// it.
				boolean isRefresh = (1 == mPage);
				if (isRefresh) {
					branchShopList.clear();
					// 刷新停止
					mSwipeLayout.setRefreshing(false);
				}
				if (datahull.isRequestSuccess()) {
					// The page number moves on only after success, so a failed page is asked for
					// again next time.
					mPage = mPage + 1;
					@SuppressWarnings("unchecked")
					JsonHolder<ArrayList<StoreModel>> jsonHolder = (JsonHolder<ArrayList<StoreModel>>) datahull.getParsedData();

					if (jsonHolder.data != null && jsonHolder.data.size() > 0) {
						branchShopList.addAll(jsonHolder.data);
						// A short page means the server has no more rows, so the footer shows the
						// end.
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
					// On failure the spinner stops for any page, and the footer is set to the end
					// state.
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
