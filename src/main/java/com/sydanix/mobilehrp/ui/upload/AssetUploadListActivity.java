/*
 * Shows a paged list of assets fetched from the server, optionally narrowed to one department
 * picked from a searchable popup. onCreate runs init (views and listeners), then initData
 * (department request), then initSubTitle (popup built over deptList), then onRefresh (first
 * page). Each asset request carries the shared deptIdName plus an offset built from page and size,
 * and getListResponseListener reads mode to decide whether to replace or append rows. When
 * LoginMessage.getOrgInterfaceType() is 2, requests go to a dedicated endpoint; otherwise they go
 * to the code-block endpoint with context, codeBlockName and a JSON copy of all parameters. After
 * the upload screen returns RESULT_OK the list is reloaded.
 */
package com.sydanix.mobilehrp.ui.upload;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 维修管理-资产上传-资产列表
 */
public class AssetUploadListActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Starts as the empty string that the first popup row also carries, so the first load and
	 * picking that row send the same deptIdName.
	 */
	private String deptIdName = "";
	private XListView mLv;
	private LoadingView mLoadingView;
	private LoadingDialog loadingDialog;
	/**
	 * Rows shown in mLv; a successful refresh replaces this list with a new one, and load more
	 * appends to it. The bound AssetAdapter holds the same reference.
	 */
	private ArrayList<Map<String, String>> assetList;
	/**
	 * deptList is what the popup shows and may be a filtered subset; tempDeptList keeps the full
	 * server list with its leading entry, and filtering always rebuilds deptList from
	 * tempDeptList.
	 */
	private ArrayList<Map<String, String>> deptList;
	private ArrayList<Map<String, String>> tempDeptList;
	private AssetAdapter assetAdapter;
	private DeptAdapter deptAdapter;
	/**
	 * Page size sent with each asset request, and the threshold below which pull-to-load is turned
	 * off.
	 */
	private int size = 10;
	/**
	 * Counts from 1; requests send the offset (page - 1) * size, so page 3 sends 20.
	 */
	private int page;
	/**
	 * Either "refresh" or "loadmore", set by the latest request. The response listener reads it
	 * when a reply arrives.
	 */
	private String mode;
	/**
	 * Filled in init and read in initSubTitle to size the popup, so init must run first.
	 */
	private DisplayMetrics dm;
	/**
	 * Created in initSubTitle; the title click listener relies on it already existing.
	 */
	private PopupWindow myDeptWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asset_upload_list);
		setLeftTitle("资产列表-所有科室");
		showCorner();
		// initData must create deptList and tempDeptList before initSubTitle clears them.
		// onRefresh comes last because its response handlers use mLv and mLoadingView, which init
		// looks up.
		init();
		initData();
		initSubTitle();
		onRefresh();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		dm = new DisplayMetrics();
		// Screen size in pixels, read once here for the popup dimensions.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		loadingDialog = new LoadingDialog(this);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// The failed state and the empty state both retry by reloading from the first page.
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {

			@Override
			public void onClick() {
				onRefresh();
			}
		});
		this.setOnTitleClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A popup that is already showing is dismissed before being shown again, anchored
				// below the header title.
				if (myDeptWindow.isShowing()) {
					myDeptWindow.dismiss();
				}
				myDeptWindow.showAsDropDown(findViewById(R.id.ll_header_title_left), 0, 0);
				// Dims the window while the popup is open; the popup's dismiss listener restores
				// full opacity.
				backgroundAlpha(0.8f);
			}
		});
		this.setOnHeaderRightTextClickListener("上传", true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AssetUploadListActivity.this, AssetUploadActivity.class);
				// Request code 0 is the case onActivityResult checks to reload after an upload.
				AssetUploadListActivity.this.startActivityForResult(intent, 0);
			}
		});
		mLv = (XListView) this.findViewById(R.id.lv_asset_upload_list);
		mLv.setPullRefreshEnable(true);
		mLv.setPullLoadEnable(true);
		// mLoadingView is shown whenever the list adapter has no rows.
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(AssetUploadListActivity.this);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// position is offset by one for the list header
				if ("未上传".equals(String.valueOf(assetList.get(arg2 - 1).get("isUpfile")))) {
					ToastUtil.toast(AssetUploadListActivity.this, "该资产没有图片！");
				} else {
					// Rows whose status is anything other than "未上传" open the detail screen with
					// the asset's zicmc and zicbh.
					Intent intent = new Intent();
					intent.setClass(AssetUploadListActivity.this, AssetUploadedActivity.class);
					intent.putExtra("zicmc", String.valueOf(assetList.get(arg2 - 1).get("zicmc")));
					intent.putExtra("zicbh", String.valueOf(assetList.get(arg2 - 1).get("zicbh")));
					startActivity(intent);
				}
			}
		});
	}

	private void initSubTitle() {
		// Copies the full list into the shown list. The department response later adds to both
		// lists and notifies the adapter created here.
		deptList.clear();
		deptList.addAll(tempDeptList);
		LayoutInflater mLayoutInflater = getLayoutInflater();
		View popDeptSearchLayout = mLayoutInflater.inflate(R.layout.pop_asset_upload_list_dept, null);
		final EditText etSearch = (EditText) popDeptSearchLayout.findViewById(R.id.et_pop_asset_upload_list_dept_search);
		ListView lvDept = (ListView) popDeptSearchLayout.findViewById(R.id.lv_pop_asset_upload_list_dept);
		// The adapter wraps deptList itself, so later clear, addAll and notify calls update the
		// popup without building a new adapter.
		deptAdapter = new DeptAdapter(deptList);
		lvDept.setAdapter(deptAdapter);
		lvDept.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is used directly because this popup list has no header row, unlike mLv.
				setLeftTitle("资产列表-" + deptList.get(arg2).get("deptName"));
				deptIdName = String.valueOf(deptList.get(arg2).get("deptIdName"));
				myDeptWindow.dismiss();
				// Hides the old rows and shows the loading state until the refresh for the chosen
				// department answers.
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				onRefresh();
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String queryText = String.valueOf(etSearch.getText());
				// An empty query restores the full list rather than matching every entry by
				// substring.
				if (queryText.equals("")) {
					deptList.clear();
					deptList.addAll(tempDeptList);
					deptAdapter.notifyDataSetChanged();
				} else {
					ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
					for (int i = 0; i < tempDeptList.size(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						String deptId = String.valueOf(tempDeptList.get(i).get("deptId"));
						String deptName = String.valueOf(tempDeptList.get(i).get("deptName"));
						String zjm = String.valueOf(tempDeptList.get(i).get("zjm"));
						String deptIdName = String.valueOf(tempDeptList.get(i).get("deptIdName"));
						// zjm is matched without regard to case, but deptId and deptName are
						// matched case-sensitively as substrings. For example, the query "ab"
						// matches a zjm of "XABC" but not a deptName of "XABC".
						Boolean isExit = zjm.toLowerCase().contains(queryText.toLowerCase()) || deptId.contains(queryText) || deptName.contains(queryText);
						if (isExit) {
							// Filtered rows carry only deptIdName and deptName, which are the only
							// keys the click handler and DeptAdapter read.
							map.put("deptIdName", deptIdName);
							map.put("deptName", deptName);
							list.add(map);
						}
					}
					deptList.clear();
					deptList.addAll(list);
					deptAdapter.notifyDataSetChanged();
				}
			}
		});
		// The popup is 3/5 of the screen width and 4/9 of its height, multiplied before integer
		// division. On a 1080x1920 screen that gives 648 by 853 (7680 / 9 = 853.3, truncated).
		int width = dm.widthPixels * 3 / 5;
		int height = dm.heightPixels * 4 / 9;
		// The last argument makes the popup focusable so the search field can receive typed text.
		myDeptWindow = new PopupWindow(popDeptSearchLayout, width, height, true);
		myDeptWindow.setBackgroundDrawable(new BitmapDrawable());
		myDeptWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	private void initData() {
		deptList = new ArrayList<Map<String, String>>();
		tempDeptList = new ArrayList<Map<String, String>>();
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> deptListMap = new HashMap<String, Object>();
			deptListMap.put("keyWord", "");
			deptListMap.put("page", 0);
			// A size of 10000 on page 0 asks for the whole department list in a single reply.
			deptListMap.put("size", 10000);
			deptListMap.put("isPage", "1");
			deptListMap.put("filterParam", "gdzc_card_search_row");
			deptListMap.put("hrpId", LoginMessage.getUserId());
			deptListMap.put("hrpPwd", LoginMessage.getUserPwd());
			deptListMap.put("hrpUnitId", LoginMessage.getUserUnitId());
			deptListMap.put("authDate", getDate());
			deptListMap.put("orgNo", LoginMessage.getOrgNo());
			JsonObjectPostRequest deptListRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_ASSET_UPLOAD_DEPT, deptListMap, new getDeptListResponseListener());
			Netroid.addRequest(deptListRequest);
		} else {
			Map<String, Object> deptListMap = new HashMap<String, Object>();
			deptListMap.put("keyWord", "");
			deptListMap.put("page", 0);
			deptListMap.put("size", 10000);
			deptListMap.put("isPage", "1");
			deptListMap.put("filterParam", "gdzc_card_search_row");
			deptListMap.put("hrpId", LoginMessage.getUserId());
			deptListMap.put("hrpPwd", LoginMessage.getUserPwd());
			deptListMap.put("hrpUnitId", LoginMessage.getUserUnitId());
			deptListMap.put("authDate", getDate());
			deptListMap.put("orgNo", LoginMessage.getOrgNo());
			deptListMap.put("context", "ygt");
			deptListMap.put("codeBlockName", "repair_DeptGridByApp");
			// JSONObject copies the map entries as they stand at this point, so params holds every
			// other key, including context and codeBlockName, but not itself.
			JSONObject params = new JSONObject(deptListMap);
			deptListMap.put("params", params.toString());
			JsonObjectPostRequest deptListRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, deptListMap, new getDeptListResponseListener());
			Netroid.addRequest(deptListRequest);
		}
	}

	/**
	 * Handles the department reply. A loading dialog covers the request from start to finish, and
	 * on success the result fills tempDeptList and deptList.
	 */
	private class getDeptListResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A missing success, msg, data or root key throws. The catch below only prints the
				// error, so the popup stays as it was.
				Boolean isSuccess = response.getBoolean("success");
				String errorMsg = response.getString("msg");
				if (isSuccess) {
					JSONArray jsonArray = response.getJSONObject("data").getJSONArray("root");
					// the first entry is the "all departments" option
					for (int i = 0; i < jsonArray.length() + 1; i++) {
						// Runs length + 1 times: index 0 is the synthetic entry, and index i reads
						// array element i - 1. So 5 departments give 6 entries.
						Map<String, String> map = new HashMap<String, String>();
						if (i == 0) {
							map.put("deptIdName", "");
							map.put("deptName", "所有科室");
							map.put("deptId", "");
							map.put("zjm", "");
						} else {
							JSONObject deptObject = jsonArray.getJSONObject(i - 1);
							String deptIdName = deptObject.getString("dept_id_name");
							String deptName = deptObject.getString("dept_name");
							String deptId = deptObject.getString("dept_id");
							String zjm = deptObject.getString("zjm");
							map.put("deptIdName", deptIdName);
							map.put("deptName", deptName);
							map.put("deptId", deptId);
							map.put("zjm", zjm);
						}
						// Appends without clearing first; initData issues this request once per
						// onCreate.
						tempDeptList.add(map);
					}
					// deptList receives the same map objects as tempDeptList, not copies.
					deptList.addAll(tempDeptList);
					deptAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(AssetUploadListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Maps the error type to one of three toast messages; no retry is triggered here.
			if (error instanceof TimeoutError) {
				Toast.makeText(AssetUploadListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(AssetUploadListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AssetUploadListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Renders department names from the list passed in, held by reference, and reuses row views
	 * through a holder stored in each view's tag.
	 */
	private class DeptAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Reassigned on every getView call and used only within that call.
		 */
		private ViewHolder holder = null;
		private ArrayList<Map<String, String>> list;

		private DeptAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(AssetUploadListActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = mInflater.inflate(R.layout.listitem_asset_upload_list_dept, null);
				holder.tvDeptName = (TextView) contentView.findViewById(R.id.tv_item_asset_upload_list_dept_name);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			// Reads only the deptName key, which both full and filtered entries contain.
			holder.tvDeptName.setText(list.get(position).get("deptName"));
			return contentView;
		}

		class ViewHolder {
			private TextView tvDeptName;
		}
	}

	/**
	 * Changes the alpha of the whole activity window, not only the background: 0.8 while the popup
	 * is open and 1 after it is dismissed.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// The list is reloaded only when the upload screen reports success.
			if (RESULT_OK == resultCode) {
				// Hides the rows and shows the loading state while the new first page is fetched.
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				onRefresh();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the offset 0.
		page = 1;
		mode = "refresh";
		// The list is replaced only when a successful refresh response arrives, so the adapter
		// still bound keeps its rows until that response binds a new one.
		if (assetList == null) {
			assetList = new ArrayList<Map<String, String>>();
		}
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> assetListMap = new HashMap<String, Object>();
			assetListMap.put("deptIdName", deptIdName);
			// Here the key "page" carries a row offset, not a page number.
			assetListMap.put("page", (page - 1) * size);
			assetListMap.put("size", size);
			assetListMap.put("hrpId", LoginMessage.getUserId());
			assetListMap.put("hrpPwd", LoginMessage.getUserPwd());
			assetListMap.put("hrpUnitId", LoginMessage.getUserUnitId());
			assetListMap.put("authDate", getDate());
			assetListMap.put("orgNo", LoginMessage.getOrgNo());
			JsonObjectPostRequest assetListRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_ASSET_UPLOAD_List, assetListMap, new getListResponseListener());
			Netroid.addRequest(assetListRequest);
		} else {
			Map<String, Object> assetListMap = new HashMap<String, Object>();
			assetListMap.put("deptIdName", deptIdName);
			assetListMap.put("page", (page - 1) * size);
			assetListMap.put("size", size);
			assetListMap.put("hrpId", LoginMessage.getUserId());
			assetListMap.put("hrpPwd", LoginMessage.getUserPwd());
			assetListMap.put("hrpUnitId", LoginMessage.getUserUnitId());
			assetListMap.put("authDate", getDate());
			assetListMap.put("orgNo", LoginMessage.getOrgNo());
			assetListMap.put("context", "ygt");
			assetListMap.put("codeBlockName", "repair_cardListByApp");
			// params is built after codeBlockName is added, so the JSON copy includes it; the same
			// ordering applies in onLoadMore.
			JSONObject params = new JSONObject(assetListMap);
			assetListMap.put("params", params.toString());
			JsonObjectPostRequest assetListRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, assetListMap, new getListResponseListener());
			Netroid.addRequest(assetListRequest);
		}
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request and is stepped back if the reply has success
		// false.
		page += 1;
		mode = "loadmore";
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> assetListMap = new HashMap<String, Object>();
			assetListMap.put("deptIdName", deptIdName);
			// After a refresh, the first load more sets page to 2 and sends offset 10.
			assetListMap.put("page", (page - 1) * size);
			assetListMap.put("size", size);
			assetListMap.put("hrpId", LoginMessage.getUserId());
			assetListMap.put("hrpPwd", LoginMessage.getUserPwd());
			assetListMap.put("hrpUnitId", LoginMessage.getUserUnitId());
			assetListMap.put("authDate", getDate());
			assetListMap.put("orgNo", LoginMessage.getOrgNo());
			JsonObjectPostRequest assetListRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_ASSET_UPLOAD_List, assetListMap, new getListResponseListener());
			Netroid.addRequest(assetListRequest);
		} else {
			Map<String, Object> assetListMap = new HashMap<String, Object>();
			assetListMap.put("deptIdName", deptIdName);
			assetListMap.put("page", (page - 1) * size);
			assetListMap.put("size", size);
			assetListMap.put("hrpId", LoginMessage.getUserId());
			assetListMap.put("hrpPwd", LoginMessage.getUserPwd());
			assetListMap.put("hrpUnitId", LoginMessage.getUserUnitId());
			assetListMap.put("authDate", getDate());
			assetListMap.put("orgNo", LoginMessage.getOrgNo());
			assetListMap.put("context", "ygt");
			assetListMap.put("codeBlockName", "repair_cardListByApp");
			JSONObject params = new JSONObject(assetListMap);
			assetListMap.put("params", params.toString());
			JsonObjectPostRequest assetListRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, assetListMap, new getListResponseListener());
			Netroid.addRequest(assetListRequest);
		}
	}

	/**
	 * Serves both refresh and load more. Which one a reply belongs to is taken from mode as it
	 * stands when the reply arrives.
	 */
	private class getListResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onFinish() {
			super.onFinish();
			// Both pull indicators are stopped on every finish, whichever request was made.
			mLv.stopRefresh();
			mLv.stopLoadMore();
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean isSuccess = response.getBoolean("success");
				String errorMsg = response.getString("msg");
				if (isSuccess) {
					JSONObject dataObject = response.getJSONObject("data");
					// A missing data or root key throws and falls into the catch, which shows the
					// failed state.
					int len = dataObject.getJSONArray("root").length();
					if (mode.equals("refresh")) {
						// A refresh starts from a new list. The adapter still bound keeps the
						// previous list until a new adapter is set below.
						assetList = new ArrayList<Map<String, String>>();
					}
					// The empty state appears only when there are no rows at all. If load more
					// returns nothing while rows exist, the else branch turns off load more and
					// appends nothing.
					if (len <= 0 && assetList.size() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// A short page is treated as the last one. For example, 7 rows with size
						// 10 turns load more off, while exactly 10 keeps it on.
						if (len < size) {
							mLv.setPullLoadEnable(false);
						} else {
							mLv.setPullLoadEnable(true);
						}
						JSONArray jsonArray = dataObject.getJSONArray("root");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject assetObject = jsonArray.getJSONObject(i);
							String zicmc = assetObject.getString("zicmc");
							String zicbh = assetObject.getString("zicbh");
							// is_upfile is stored as display text. Both the click handler and
							// AssetAdapter compare it with "未上传".
							String isUpfile = assetObject.getString("is_upfile");
							String deptName = assetObject.getString("dept_name");
							Map<String, String> map = new HashMap<String, String>();
							map.put("zicmc", zicmc);
							map.put("zicbh", zicbh);
							map.put("isUpfile", isUpfile);
							map.put("deptName", deptName);
							assetList.add(map);
						}
						if (mode.equals("refresh")) {
							// A new adapter is needed on refresh because assetList now points to a
							// different list object.
							assetAdapter = new AssetAdapter(assetList);
							mLv.setAdapter(assetAdapter);
						} else {
							assetAdapter.notifyDataSetChanged();
						}
					}
				} else {
					Toast.makeText(AssetUploadListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					if (mode.equals("loadmore")) {
						// Undoes the increment from onLoadMore, so the next load more requests the
						// same offset again.
						page = page - 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse failure hides the list and shows the failed state, even if earlier
				// rows were loaded.
				mLv.setVisibility(View.GONE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(AssetUploadListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(AssetUploadListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AssetUploadListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			// A network error replaces the list with the failed state; tapping it calls onRefresh,
			// which starts again from page 1.
			mLv.setVisibility(View.GONE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}

	/**
	 * Renders the number, name, department and upload status of each asset from the list passed
	 * in, held by reference.
	 */
	private class AssetAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ViewHolder holder = null;
		private ArrayList<Map<String, String>> list;

		private AssetAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(AssetUploadListActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = mInflater.inflate(R.layout.listitem_asset_upload_list, null);
				holder.tvId = (TextView) contentView.findViewById(R.id.tv_item_asset_upload_list_id);
				holder.tvName = (TextView) contentView.findViewById(R.id.tv_item_asset_upload_list_name);
				holder.tvDept = (TextView) contentView.findViewById(R.id.tv_item_asset_upload_list_dept);
				holder.tvStatus = (TextView) contentView.findViewById(R.id.tv_item_asset_upload_list_status);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			// String.valueOf turns a missing value into "null", which is shown as is and colored
			// as an uploaded status.
			String status = String.valueOf(list.get(position).get("isUpfile"));
			holder.tvId.setText(list.get(position).get("zicbh"));
			holder.tvName.setText(list.get(position).get("zicmc"));
			holder.tvDept.setText(list.get(position).get("deptName"));
			holder.tvStatus.setText(status);
			// The status "未上传" is shown in money_red; every other status uses main_color.
			if ("未上传".equals(status)) {
				holder.tvStatus.setTextColor(getResources().getColor(R.color.money_red));
			} else {
				holder.tvStatus.setTextColor(getResources().getColor(R.color.main_color));
			}
			return contentView;
		}

		class ViewHolder {
			private TextView tvId;
			private TextView tvName;
			private TextView tvDept;
			private TextView tvStatus;
		}
	}
}
