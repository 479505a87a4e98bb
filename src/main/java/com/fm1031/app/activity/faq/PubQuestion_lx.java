/*
 * Composes and publishes a post made of text with emotion input, up to MAX_IMGSIZE local photos,
 * an optional reply target and a nearby street address. The editor is seeded from intent extras
 * and from a draft cached in ACache, and a reverse geocode of the device position fills the
 * address label. Tapping the right nav button runs filter, uploads any photos through
 * ImageUploader, then calls doPost; a 604 status makes autoLogin sign in again and repost.
 * imageList is shared with LocalImageAdapter and holds the real photos, plus a trailing "add" tile
 * whose id is 0 while fewer than MAX_IMGSIZE photos are present. The draft is rewritten to the
 * cache on every edit and cleared once posting succeeds.
 */
package com.fm1031.app.activity.faq;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ahedy.app.im.util.MD5;
import com.ahedy.app.im.view.EmotionEditText;
import com.ahedy.app.im.view.EmotionView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.czfw.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.adapter.LocalImageAdapter;
import com.fm1031.app.db.ACache;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.PubToObjectItem;
import com.fm1031.app.model.User;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NewUserUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.ParamBuilder;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.util.upload.ImageUploader;
import com.fm1031.app.util.upload.UploadImageHelper;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.NoScrollGridView;
import com.fm1031.app.widget.ToastFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.ahedy.AHttp;
import com.zm.ahedy.annotation.view.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 发帖子
 */
public class PubQuestion_lx extends APubActivity implements View.OnTouchListener, GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Used as the log tag and as the tag the ImageUploader is built with; onDestroy calls
	 * cancelAll on that uploader.
	 */
	public static final String TAG = "PubQuestion";


	/**
	 * Request code whose result replaces the selection: onActivityResult clears imageList and then
	 * appends the returned "selectedList".
	 */
	public static final int REQUEST_REMOVE = 4;
	public static final String REQUST_TAG_NAMES = "request_name";

	private LocalImageAdapter mAdapter;
	/**
	 * Real photos get id 1 in this class; an entry with id 0 is treated as the add placeholder and
	 * is kept only at the end of the list.
	 */
	private LinkedList<ImageInfo> imageList = new LinkedList<ImageInfo>();
	/**
	 * Once imageList holds this many real photos, setImageListForShow stops appending the add
	 * placeholder.
	 */
	public static final int MAX_IMGSIZE = 9;

	// 高德定位相关
	private GeocodeSearch geocoderSearch;// 地址

	private String content;
	/**
	 * Chooses the doPost branch: when non-null with a non-zero toId, the post is sent as a reply
	 * to that target.
	 */
	private PubToObjectItem pubToObjectItem;    //所评对象，存在的话就说明是评论
	private static final int ZCR_REQUEST_CODE = 592;    //所评对象选择
	public static final int SELECT_ADDRESS_REQUEST_CODE = 0x0350;  //选着位置

	@ViewInject(id = R.id.aqv_msg_et)
	EmotionEditText contentEt;  //内容

	@ViewInject(id = R.id.chat_eiv_inputview)
	EmotionView mInputView;//emotion  表情控件

	@ViewInject(id = R.id.pq_emotion_ib, click = "btnClick")
	Button emotionBtn;//emotion  表情按钮  弹出控件（表情控件）

	@ViewInject(id = R.id.pq_key_ib,click = "btnClick")
	Button emotionKeyBtn;   //显示键盘

	@ViewInject(id = R.id.aq_say_to_tv,click = "btnClick")
	TextView sayToBtn;  //所评对象 文字

	@ViewInject(id = R.id.aq_my_address_tv,click = "btnClick")
	TextView getMyAdressBtn;//获取地址

	@ViewInject(id = R.id.aqv_pics_gv)
	NoScrollGridView gridView;//照片

	private ACache mCache; //一些缓存


	private HashMap<String, Integer> uNameTags
			= new HashMap<String, Integer>();

	/**
	 * Filled only from the successful part of an upload; it stays null when there are no photos or
	 * none succeeded, and then no "pic" parameter is sent.
	 */
	private ArrayList<ImageInfoModel> uploadList;	//上传照片


    /**
     * Text length at which the publish button turns on. With 10, typing 9 characters leaves it
     * disabled and the 10th enables it; a reply target with role 0 lowers it to 1.
     */
    private int curMinContentLength = 10;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ImageUploader mImageUploader = new ImageUploader(TAG);

	/**
	 * resumeData both restores any saved photo state and attaches the adapter to the grid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "----onCreate----");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_question_v);
		resumeData(savedInstanceState);
	}

	/**
	 * Puts the "content_str" intent extra into the editor when it is non-empty.
	 */
	@Override
	public void initUi() {
		super.initUi();
		if(!StringUtil.empty(content)){
			contentEt.setText(content);
		}
	}

    /**
     * The geocoder is created before the UI is set up, because initListener registers on it and
     * getAddress queries it.
     */
    @Override
    public void doBeforSetUI() {
        super.doBeforSetUI();
        geocoderSearch = new GeocodeSearch(this);
    }

    @Override
	public void doGetBundleData() {
		pubToObjectItem = (PubToObjectItem) getIntent()
				.getSerializableExtra("pub_2_info");    //所评对象
		String imgPath = getIntent().getStringExtra("snapshot_img_path");   //发帖图片
		content = getIntent().getStringExtra("content_str");    //发帖文字内容
		// A snapshot image is added only if its file exists, with id 1 so it counts as a real
		// photo rather than the placeholder.
		if(!StringUtil.empty(imgPath)){
			File file = new File(imgPath);
			if(file.exists()){
				ImageInfo img = new ImageInfo();
				img.setId(1);
				img.setData(imgPath);
				imageList.add(img);
			}
		}

		// When a target is passed in, the label shows its name with the selected icon and is made
		// unclickable, so CompereList cannot be opened to change it.
		if (pubToObjectItem != null && !StringUtil.empty(pubToObjectItem.toId + "")) {
            Log.i(TAG,"name:" + pubToObjectItem.name);
			sayToBtn.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.fp_say_to_icon_selected, 0, 0, 0);
			sayToBtn.setText(pubToObjectItem.name);
			sayToBtn.setClickable(false);
            if(pubToObjectItem.role == 0){
                curMinContentLength = 1;
            }
		} else {
			// Normalises any other case to null, so later code can test for a reply target with a
			// plain null check.
			pubToObjectItem = null;
		}
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText(R.string.new_title);
		navRightBtn.setText("发布");
		// Publishing starts disabled; the text watcher or a restored draft enables it.
		ViewUtils.setNavRightBtnUnable(navRightBtn);    //禁用右侧发帖按钮
		initEditTextView();
		getAddress();
        Log.e(TAG,"columns:" + ScreenUtil.getGalleryColumns());
		gridView.setNumColumns(ScreenUtil.getGalleryColumns());
		// The adapter is given this same imageList instance, so later edits to the list appear
		// after notifyDataSetChanged.
		mAdapter = new LocalImageAdapter(this, R.layout.faq_gv_item_three,
				imageList, MAX_IMGSIZE);
	}

	/**
	 * A non-blank cached draft replaces the editor text and enables publishing. The watcher is
	 * attached only after that setText, so restoring the draft does not trigger a cache write or a
	 * button update.
	 */
	private void initEditTextView() {
		mCache = ACache.get(this);
		if (!StringUtil.emptyAll(mCache.getAsString("tmp_question_cache"))) {
			contentEt.setText(mCache.getAsString("tmp_question_cache"));
			ViewUtils.putCursorAfterLastSymbol(contentEt);
			ViewUtils.setNavRightBtnAble(navRightBtn);
		}
		mInputView.setEditText(PubQuestion_lx.this, contentEt);
		contentEt.addTextChangedListener(new MyTextWatch());
	}

	/**
	 * Reads the keys written by onSaveInstanceState: camera file name, choosable count and photo
	 * list. setImageListForShow is called again after setAdapter, but it only appends a
	 * placeholder when the last entry is not already one, so no duplicate is added.
	 */
	private void resumeData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Log.e(TAG, "----savedInstanceState != null----");
			LocalImageAdapter.imgFileName = savedInstanceState
					.getString("img_path");
			mAdapter.choosableCount = savedInstanceState
					.getInt("choosableCount");
			List<ImageInfo> list = (List<ImageInfo>) savedInstanceState
					.getSerializable("imageList");
			if (list != null && list.size() > 0) {
				reSetImageList(list);
				setImageListForShow();
			}
		}
		Log.e(TAG, "---setAdapter---");
		gridView.setAdapter(mAdapter);
		setImageListForShow();
	}

	/**
	 * Appends the add tile when the list is empty, or when it holds fewer than MAX_IMGSIZE entries
	 * and the last is a real photo. For example, an empty list becomes [add], 3 photos become 4
	 * entries, and 9 photos stay at 9.
	 */
	private void setImageListForShow() {
		Log.e(TAG, "mAdataper----C---" + mAdapter.getCount() + "  || size:"
				+ imageList.size());
		if (imageList.size() == 0
				|| (imageList.size() < MAX_IMGSIZE && imageList.get(imageList
						.size() - 1).getId() != 0)) {
			imageList.add(mAdapter.imageAdd);
		}
		Log.e(TAG, "mAdataper------D----" + mAdapter.getCount() + "  || size:"
				+ imageList.size());
	}

	/**
	 * Replaces the contents in place, so the adapter keeps the same list object.
	 */
	private void reSetImageList(List<ImageInfo> list) {
		imageList.clear();
		imageList.addAll(list);
	}

	@Override
	public void initListener() {
		super.initListener();
		geocoderSearch.setOnGeocodeSearchListener(this);
		contentEt.setOnTouchListener(this);
	}

	/**
	 * Touching the editor switches back to keyboard mode. Returning false lets the EditText still
	 * handle the touch for focus and cursor placement.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.aqv_msg_et) {
			emotionKeyBtn.setVisibility(View.GONE);
			emotionBtn.setVisibility(View.VISIBLE);
			showKeyBoard();
		}
		return false;
	}

	/**
	 * Runs only when filter passes. Photos are uploaded only when the first entry is a real photo;
	 * a list holding just the placeholder goes straight to doPost.
	 */
	@Override
	protected void rightBtnClick(View v) {
        Log.e(TAG,"--------执行点击---------");
		if (filter()) {
			postDataPgb.show();
			ViewUtils.setKeyboardVisible(contentEt, false);
			mInputView.setVisibility(View.GONE);
			// 上传
			if (imageList != null && imageList.size() > 0
					&& imageList.getFirst().getId() != 0) {
				// Drop the trailing placeholder (id 0) from the count. For example, 3 photos plus
				// the placeholder gives size 4, so 3 paths; 8 photos plus the placeholder give 8.
				// At 9 photos there is no placeholder, so all 9 are kept.
				int size = imageList.size();
				if (imageList.getLast().getId() == 0) {
					size--;
				}
				String[] paths = new String[size];
				for (int i = 0; i < paths.length; i++) {
					paths[i] = imageList.get(i).getData();
				}
				// Asynchronous upload. The callback calls doPost even when every image failed;
				// failed paths are dropped and only successes become uploadList.
				mImageUploader.uploadArray(paths,
						UploadImageHelper.Type.INTERACT,
						new UploadImageHelper.UploadArrayListener() {
							@Override
							public void onUploadComplete(
									ImageInfoModel[] successArr,
									String[] failedArr) {
								Log.d(TAG, "upload images complete");
								if (successArr != null
										&& successArr.length != 0) {
									uploadList = new ArrayList<ImageInfoModel>(
											successArr.length);
									Collections.addAll(uploadList, successArr);
								}

								doPost();
							}
						});
			} else {
				// 直接发帖
				doPost();
			}
		}
	}

	/**
	 * The two emotion buttons swap visibility so each mode shows the button that switches to the
	 * other mode.
	 */
	@Override
	public void btnClick(View v) {
		if (v == emotionBtn) {
			emotionKeyBtn.setVisibility(View.VISIBLE);
			emotionBtn.setVisibility(View.GONE);
			contentEt.requestFocus();
			// Hides the soft keyboard before the emotion panel is shown, so the two do not appear
			// together.
			ViewUtils.setKeyboardVisible(mInputView, false);
			if (!mInputView.isShown()) {
				mInputView.setVisibility(View.VISIBLE);
			}
		} else if(v == emotionKeyBtn){
			emotionKeyBtn.setVisibility(View.GONE);
			emotionBtn.setVisibility(View.VISIBLE);
			showKeyBoard();
		}else if (v == sayToBtn) {
			//选择需要回复的人
			Intent intent = new Intent(PubQuestion_lx.this, CompereList.class);
			// The chosen target comes back in onActivityResult under ZCR_REQUEST_CODE as
			// "pub_2_info".
			startActivityForResult(intent, ZCR_REQUEST_CODE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		} else if(v == getMyAdressBtn){
			//选择位置
			Intent intent = new Intent(PubQuestion_lx.this, SelectMyAdrress.class);
			// The chosen text comes back in onActivityResult under SELECT_ADDRESS_REQUEST_CODE as
			// "address".
			startActivityForResult(intent, SELECT_ADDRESS_REQUEST_CODE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}
	}


	/**
	 * Hides the emotion panel first so the keyboard does not open on top of it.
	 */
	protected void showKeyBoard(){
		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		}
		contentEt.requestFocus();
		ViewUtils.showKeyboard(contentEt);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * State is saved only for a non-empty list, under the same keys resumeData reads.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e(TAG, "------onSaveInstanceState-----");
		if (imageList != null && imageList.size() > 0) {
			outState.putInt("choosableCount", mAdapter.getChoosableCount());
			outState.putSerializable("imageList", imageList);
			outState.putString("img_path", LocalImageAdapter.imgFileName);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * 选中和拍照回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "onActivityResult");
		// Any result other than RESULT_OK is ignored, whatever the request code.
		if (resultCode != RESULT_OK) {
			Log.e(TAG, "return");
			return;
		}
		switch (requestCode) {
		case LocalImageAdapter.REQUEST_PICK:
			if (data == null) {
				ToastFactory
						.toast(PubQuestion_lx.this, "图片异常", "info");
				return;
			}
			// Removes the trailing placeholder before new picks are appended, so it does not end
			// up in the middle of the list; updateForData adds it back.
			if (imageList.size() > 0 && imageList.getLast().getId() == 0) {
				imageList.removeLast();
			}

			updateForData(data);
			break;
		// For request code 1 the path held in LocalImageAdapter.imgFileName becomes one new photo.
		// choosableCount drops by one, and the placeholder is removed and then re-added after it.
		case 1:
			Log.i(TAG, "mAdataper" + mAdapter.getCount());
			ImageInfo imageInfo = null;
			if (!StringUtil.empty(LocalImageAdapter.imgFileName)) {
				imageInfo = new ImageInfo();
				imageInfo.setId(1);
				imageInfo.setData(LocalImageAdapter.imgFileName);
			} else {
				Log.e(TAG, "-------------aaaa--------");
			}
			Log.e(TAG, "imageInfo:" + imageInfo);
			Log.e(TAG, "path:" + mAdapter.photoUri);
			if (imageInfo != null) {
				if (imageList.size() > 0 && imageList.getLast().getId() == 0) {
					Log.i(TAG,
							"mAdataper------before-----remove"
									+ mAdapter.getCount());
					imageList.removeLast();
				}
				imageList.add(imageInfo);
				mAdapter.choosableCount--;
				setImageListForShow();
				mAdapter.notifyDataSetChanged();
			} else {
				Log.i(TAG, "-------imageInfo------- null");
			}
			break;
		// The returned list replaces the whole selection, not just part of it.
		case REQUEST_REMOVE:
			imageList.clear();
			updateForData(data);
			break;
		case ZCR_REQUEST_CODE:	//返回所评对象
			if(data != null){
				PubToObjectItem tmPubToObjectItem = (PubToObjectItem) data
						.getSerializableExtra("pub_2_info");
				if (tmPubToObjectItem != null) {
					pubToObjectItem = tmPubToObjectItem;
					Log.e(TAG, "--ZCR--" + tmPubToObjectItem.toString());
					sayToBtn.setText(pubToObjectItem.name);
					sayToBtn.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.fp_say_to_icon_selected, 0, 0, 0);
					contentEt.requestFocus();
				}
			}
			break;
		// The icon follows isAddressAvailable, so returning the default tag text shows the
		// unselected icon.
		case SELECT_ADDRESS_REQUEST_CODE:
			if(data != null && !StringUtil.empty(data.getStringExtra("address"))){
				getMyAdressBtn.setText(data.getStringExtra("address"));

				if(isAddressAvailable()){
					getMyAdressBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fp_address_icon_selected, 0, 0, 0);
				}else{
					getMyAdressBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fp_address_icon, 0, 0, 0);
				}
			}
			break;
		}
	}

	/**
	 * Appends the "selectedList" extra, has the adapter recompute how many more photos may be
	 * chosen, restores the placeholder and refreshes the grid.
	 */
	private void updateForData(Intent data) {
		ArrayList<ImageInfo> list = null;
		if (data != null) {
			list = (ArrayList<ImageInfo>) data.getExtras().getSerializable(
					"selectedList");
		}
		Log.e(TAG, "imageList.size():" + imageList.size());
		if (list != null && list.size() > 0) {
			imageList.addAll(list);
		}
		mAdapter.setChoosableCount();
		Log.e(TAG, "choosableCount:" + mAdapter.getChoosableCount());
		setImageListForShow();
		mAdapter.notifyDataSetChanged();
	}



	/**
	 * Reverse-geocodes the position returned by LocationUtil within a 200 metre radius using AMap
	 * coordinates; the answer arrives in onRegeocodeSearched.
	 */
	public void getAddress(){
		LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));

		RegeocodeQuery query = new RegeocodeQuery(latLonPoint,200,
				GeocodeSearch.AMAP);

		geocoderSearch.getFromLocationAsyn(query);

	}

	/**
	 * Empty because only reverse queries are issued here.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

	}

	/**
	 * An rCode of 0 is the only case handled.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null){
				if(result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
					try{
						RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
						StringBuilder sb = new StringBuilder();
						// Builds the district, then only the first road name, then "附近"; for
						// example, district "D" and roads "R1" and "R2" give "DR1附近".
						sb.append(regeocodeAddress.getDistrict());
						// 只取第一条道路
						if(regeocodeAddress.getRoads().size() > 0){
							for(RegeocodeRoad road: result.getRegeocodeAddress().getRoads()){
								sb.append(road.getName());
								break;
							}
						}
						sb.append("附近");

						// Only fills the label when no real address is shown yet, so a late
						// geocode result does not overwrite one picked in SelectMyAdrress.
						if(!isAddressAvailable()){
							getMyAdressBtn.setText(sb.toString());
							getMyAdressBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fp_address_icon_selected, 0, 0, 0);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * True only when the label is non-empty and differs from the default faq_pub_my_address_tag
	 * text.
	 */
	private boolean isAddressAvailable(){
		return !StringUtil.empty(getMyAdressBtn.getText().toString()) && !getString(R.string.faq_pub_my_address_tag).equals(getMyAdressBtn.getText().toString());
	}


	/**
	 * Sends the post. It runs after any image upload, and it runs again from autoLogin after a
	 * 604.
	 */
	@Override
	public void doPost() {
		Log.d(TAG, "doPost");
		ViewUtils.setKeyboardVisible(contentEt, false);
		postDataPgb.show();
		ParamBuilder builder = ParamBuilder.newInstance();
		if (uploadList != null && uploadList.size() > 0) {
			builder.putJson("pic", uploadList);
		}
		// Street is sent only for a real address and when the "location_is_open" setting is on; it
		// defaults to true if unset.
		if(isAddressAvailable() && BaseApp.mApp.kv.getBoolean("location_is_open", true)){
			builder.put("street", getMyAdressBtn.getText().toString());
		}

		// A reply sends the target's toId, role and public type, and strips the target's name from
		// the text.
		if(pubToObjectItem != null && pubToObjectItem.toId != 0){	//回复评论
			builder.put("content", getContent(contentEt.getText().toString()))
					.put("toId", pubToObjectItem.toId)
					.put("role", pubToObjectItem.role)
					.put("is_public", pubToObjectItem.getPubType());
		}else{	//当我们的内容发帖
			// A plain post is sent with role 0, toId 0 and is_public 1.
			builder.put("content", contentEt.getText().toString())
					.put("role", 0)
					.put("toId", 0)
					.put("is_public", 1);
		}

		RequestFactory.Circle
				.postQuestion(builder.build())
				.requestAsync(new RequestCallback() {

					@Override
					public void onRequestComplete(final DataHull datahull) {
						postDataPgb.dismiss();
						// On success the cached draft is emptied and the screen closes; status 604
						// calls autoLogin; other failures go to the JsonHolder error handler.
						if (datahull.isRequestSuccess()) {
							JsonHolder<String> json = (JsonHolder<String>) datahull
									.getParsedData();
							Log.d(TAG, "11111 parsed data: " + json);
							ToastFactory.toast(PubQuestion_lx.this, "发布成功",
									"success");
							mCache.put("tmp_question_cache", "");
							finish();
						} else if (datahull.getStatus() == 604) {
							autoLogin();
						} else {
							ErrorHandlerFactory.typeJsonHolder().handleError(
									datahull);
						}
					}
				});
	}

	/**
	 * String.replace removes every occurrence of the target name. For example, name "Amy" and text
	 * "Amy hi Amy" give " hi ".
	 */
	private String getContent(String originalContent) {
		String replaceStr = pubToObjectItem.name;
		return originalContent.replace(replaceStr, "");
	}

	/**
	 * Logs in again with the stored user name and decoded password. On success it updates the
	 * MobileUser singleton, cancels requests tagged "RedHintHelper" and saves the user before
	 * reposting.
	 */
	private void autoLogin() {
		final LoadingDialog ld = new LoadingDialog(this);
		ld.setLoadText("正在重新登录...");
		ld.show();
		Log.d(TAG, "start auto login");
		String username = BaseApp.mApp.kv.getString(
				"userName", "");
		final String password = UserUtil
				.decodePwd(BaseApp.mApp);

		// With no stored username or password no login request is made, the dialog closes and
		// doPost is not retried.
		if (!StringUtil.empty(username) && !StringUtil.empty(password)) {
			RequestFactory.User.login(username, password).requestAsync(
					new RequestCallback() {

						@Override
						public void onRequestComplete(DataHull datahull) {
							ld.dismiss();
							if (datahull.isRequestSuccess()) {
								JsonHolder<User> json = (JsonHolder<User>) datahull
										.getParsedData();
								MobileUser mobileUser = MobileUser
										.getInstance();
								mobileUser.convertToThis(json.data);
								AHttp.getRequestQueue().cancelAll("RedHintHelper");

								// 保存登录信息
								UserUtil.saveUserSerializableStr(json.data);

								// 修改登录信息
								String token = AESHelper.getDecryptStr(
										MD5.getMD5Str(password).toLowerCase(),
										mobileUser.token);
								// The token is AES-decrypted with the lower-case MD5 of the
								// password as key. Both values are committed before doPost runs
								// again, and IM setup follows.
								BaseApp.mApp.kv.put("short_dev_num", token);
								BaseApp.mApp.kv.put("s_token",
										mobileUser.shortDevNum);
								BaseApp.mApp.kv.commit();

								// 发帖
								doPost();

								// IM登录
								NewUserUtil.imInitAfterLogin();
							} else {
								ErrorHandlerFactory.typeJsonHolder()
										.handleError(datahull);
							}
						}
					});
		} else {
			ld.dismiss();
		}
	}

	/**
	 * Rejects empty text. Trimmed text of length 0 is also rejected for a new post or a role 2
	 * target; other targets let it pass.
	 */
	@Override
	public boolean filter() {

		if (TextUtils.isEmpty(contentEt.getText())) {
			ToastFactory.toast(this, R.string.qdh_content_null, "error");
			return false;
		} else {
			String content = contentEt.getText().toString().trim();
			int contentLength = StringUtil.strLength(content);
			if (contentLength < 1 && (pubToObjectItem == null || pubToObjectItem.role == 2)) {
				ToastFactory.toast(this, "新建帖子不得少于10个字哦", "error");
				return false;
			}
		}

		return true;
	}

	/**
	 * Cancels the uploads started under TAG before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		Log.e(TAG, "------------ondestory------------");
		mImageUploader.cancelAll();
		super.onDestroy();
	}

	/**
	 * Back closes an open emotion panel and consumes the key; otherwise it finishes the activity
	 * and still passes the key to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mInputView.isShown()) {
				mInputView.setVisibility(View.GONE);
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every text change stores the draft under "tmp_question_cache" and updates the publish
	 * button.
	 */
	class MyTextWatch implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.e(TAG, "------------onTextChanged------------" + s);
			setNavPubBtnState(s.length());
			mCache.put("tmp_question_cache", s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		/**
		 * Compares the raw length, spaces included, with curMinContentLength; filter applies its
		 * own trimmed check when publish is tapped.
		 */
		private void setNavPubBtnState(int strCount) {
			Log.e(TAG, "---------------textwathc---" + strCount);
			if (strCount >= curMinContentLength) {
				ViewUtils.setNavRightBtnAble(navRightBtn);
			} else {
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			}

		}
	}

}
