/*
 * Shows the assets of one stocktake plan and department that are still uncounted, and submits them
 * as counted, either one at a time or as a checked batch. onCreate reads planGuid, deptList,
 * deptNow and deptName from the intent and calls onRefresh, which posts a paged query.
 * getDetailResponseListener fills undoList from the reply and binds Zcpd1UndoAdapter on a refresh,
 * or notifies the existing adapter on load-more. Tapping a row's status area opens
 * Zcpd1UndoDetailActivity, whose result goes through handle(), while the commit button sends every
 * checked row through handleForMulti(). Successful submissions drop rows from undoList and set
 * hasChange, which makes both back paths finish with result code 2.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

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
import com.sydanix.mobilehrp.bean.zcpd.AssetsDetail;
import com.sydanix.mobilehrp.bean.zcpd.DeptDetail;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 盘点未盘资产
 */
public class Zcpd1UndoActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView mLv;
	/**
	 * Shown only while a submission runs; page loads use the list's pull indicators and
	 * mLoadingView instead.
	 */
	private LoadingDialog loadingDialog;
	private LoadingView mLoadingView;
	private CheckBox cbAll;
	private Button btnCommit;
	private Zcpd1UndoAdapter zcpd1UndoAdapter;

	private Gson gson;

	// 计划guid
	private String planGuid;
	// 未盘点资产列表
	private ArrayList<AssetsDetail> undoList;
	// 点击的资产位置
	private int mPosition;

	// 待提交的资产
	private AssetsDetail assetsDetail;
	/**
	 * Department choices received from the caller; passed on unchanged to the detail screen on
	 * each status tap.
	 */
	private ArrayList<DeptDetail> deptList;
	/**
	 * Department id sent as deptId in every page query; together with deptName it is written into
	 * each loaded asset's dept as "id name".
	 */
	private String deptNow;
	private String deptName;
	// 请求模式：刷新或翻页加载
	private String mode;
	// 初始化页码、页面大小和页面检索条件
	private int page;
	/**
	 * Page size: each query asks for pageLimit = size rows starting at pageStart = (page - 1) *
	 * size, and a page shorter than this turns load-more off.
	 */
	private int size = 10;
	/**
	 * Search text sent as keyWord; it starts empty, so the first load is unfiltered, and it stays
	 * set across later refreshes and pages until the search dialog replaces it.
	 */
	private String keyWord = "";

	// 更新标示符
	private Boolean hasChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消界面自带抬头
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcpd_undo);
		setLeftTitle("未盘点资产");
		gson = new Gson();
		// 页面跳转传值接收
		planGuid = getIntent().getStringExtra("planGuid");
		// Unchecked cast that relies on the caller putting an ArrayList<DeptDetail> under this
		// key; a missing extra leaves deptList null, and it is then just forwarded as null to the
		// detail screen.
		deptList = (ArrayList<DeptDetail>) getIntent().getSerializableExtra("deptList");
		deptNow = getIntent().getStringExtra("deptNow");
		deptName = getIntent().getStringExtra("deptName");
		// 初始化
		init();
		// 程序运行时操作为刷新
		onRefresh();
	}

	private void init() {
		loadingDialog = new LoadingDialog(this);

		// The shared empty/failed view; both of its tap listeners restart loading from page one
		// through onRefresh.
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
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
		mLv = (XListView) findViewById(R.id.lv_zcpd_undo);
		// Load-more starts enabled; the response handler switches it off once a page comes back
		// shorter than size.
		mLv.setPullRefreshEnable(true);
		mLv.setPullLoadEnable(true);
		// Lets the list show mLoadingView in place of rows while the adapter has none.
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);
		cbAll = (CheckBox) findViewById(R.id.cb_zcpd_undo_all);
		btnCommit = (Button) findViewById(R.id.btn_zcpd_undo_commit);
		// 全选-反选按钮
		cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Applies the box's state to every row currently in undoList; rows added by later
				// pages start unchecked because the response handler sets their flag to false.
				if (isChecked) {
					for (int i = 0; i < undoList.size(); i++) {
						undoList.get(i).setCheck(true);
					}
				} else {
					for (int i = 0; i < undoList.size(); i++) {
						undoList.get(i).setCheck(false);
					}
				}
				// 列表尚未加载出数据时没有适配器
				if (zcpd1UndoAdapter != null) {
					zcpd1UndoAdapter.notifyDataSetChanged();
				}
			}
		});
		// 设置标题后退按钮
		setOnBackClickListener(new OnBackClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 2 tells the caller that at least one asset was submitted; otherwise
				// no result is set. onKeyDown repeats the same rule for the hardware back key.
				if (hasChange) {
					setResult(2);
				}
				Zcpd1UndoActivity.this.finish();
			}
		});
		// 搜索按钮
		setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchDialog();
			}
		});
		// 列表项单击事件
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code treats list positions as one past undoList indexes, so position - 1
				// picks the tapped asset; the size check stops taps from indexing an empty list.
				if (undoList.size() != 0) {
					AssetsDetail detail = undoList.get(position - 1);
					Boolean isCheck = detail.getCheck();
					detail.getId();
					// Flips the row's check flag, which is the value handleForMulti serializes and
					// the batch success handler removes by.
					if (isCheck) {
						detail.setCheck(false);
					} else {
						detail.setCheck(true);
					}
					zcpd1UndoAdapter.notifyDataSetChanged();
				}
			}
		});
		// 提交按钮
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleForMulti();
			}
		});
	}

	/**
	 * 刷新事件
	 */
	@Override
	public void onRefresh() {
		// 重置页面页数和刷新状态
		page = 1;
		// Replacing undoList empties it before the reply arrives; the reply is then appended to
		// this new list and, in refresh mode, bound through a new adapter.
		mode = "refresh";
		// 清空未盘点资产列表
		undoList = new ArrayList<>();
		// 设置请求参数
		Map<String, Object> params = new HashMap<>();
		// Same parameters as onLoadMore except that page was reset here; isMxresult 0 and an empty
		// zicbh go unchanged on both paths.
		params.put("deptId", deptNow);
		params.put("zicbh", "");
		params.put("planGuid", planGuid);
		params.put("isMxresult", 0);
		// With page reset to 1, pageStart is always 0 on a refresh.
		params.put("pageStart", (page - 1) * size);
		params.put("pageLimit", size);
		params.put("keyWord", keyWord);
		// The login identity and authDate, taken from the base class's getDate(), accompany every
		// request this screen sends.
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_ZCPD_PLAN_DETAIL, params,
				new getDetailResponseListener()));
	}

	/**
	 * 翻页加载事件
	 */
	@Override
	public void onLoadMore() {
		// Page is advanced before the offset is built: going from page 2 to 3 with size 10 sends
		// pageStart 20 and pageLimit 10.
		page++;
		// 设置模式为翻页加载
		mode = "loadmore";
		// 设置请求参数
		Map<String, Object> params = new HashMap<>();
		params.put("deptId", deptNow);
		params.put("zicbh", "");
		params.put("planGuid", planGuid);
		params.put("isMxresult", 0);
		params.put("pageStart", (page - 1) * size);
		params.put("pageLimit", size);
		params.put("keyWord", keyWord);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_ZCPD_PLAN_DETAIL, params,
				new getDetailResponseListener()));
	}

	/**
	 * 检查弹出框方法
	 */
	public void checkDialog() {
		// Confirmation path for one asset: on confirm it takes undoList at mPosition as the asset
		// to submit and calls handle(), so mPosition must already have been set by a status tap.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("提示");
		builder.setMessage("资产存在吗？");
		builder.setPositiveButton("确认存在", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				assetsDetail = undoList.get(mPosition);
				handle();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 搜索弹出框方法
	 */
	private void searchDialog() {
		// Each dialog opens with an empty field, so confirming without typing clears an earlier
		// keyword.
		final EditText editText = new EditText(this);
		editText.setText("");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入搜索条件");
		builder.setView(editText);
		builder.setCancelable(true);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				keyWord = String.valueOf(editText.getText());
				// Hides the list and shows the loading state first, so rows from the old keyword
				// aren't visible while the new query runs.
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				onRefresh();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 非多选提交方法
	 */
	private void handle() {
		// 资产原始信息JSON转换
		JsonArray jsonArray = new JsonArray();
		// Builds a one-element gridData array from assetsDetail, with the same keys and values as
		// handleForMulti's per-row objects and card_count fixed at "1".
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("card_guid", assetsDetail.getCardGuid());
		jsonObject.addProperty("plan_guid", planGuid);
		jsonObject.addProperty("plan_detail_guid", assetsDetail.getPlanDetailGuid());
		jsonObject.addProperty("zicbh", assetsDetail.getId());
		jsonObject.addProperty("zicmc", assetsDetail.getName());
		jsonObject.addProperty("zicgg", assetsDetail.getSize());
		jsonObject.addProperty("deptidname", assetsDetail.getDept());
		jsonObject.addProperty("card_count", "1");
		jsonObject.addProperty("luzdate", assetsDetail.getTime());
		jsonObject.addProperty("zicjz", assetsDetail.getMoney());
		jsonObject.addProperty("shiystate_name", assetsDetail.getStatus());
		jsonObject.addProperty("theyear", assetsDetail.getTheYear());
		jsonObject.addProperty("themonth", assetsDetail.getTheMonth());
		jsonObject.addProperty("zhangmian_count", assetsDetail.getZhangmianCount());
		jsonObject.addProperty("card_cunfdd", assetsDetail.getPlace());
		jsonObject.addProperty("card_remark", assetsDetail.getRemark());
		jsonArray.add(jsonObject);
		// 请求参数的设置
		Map<String, Object> params = new HashMap<>();
		params.put("planGuid", planGuid);
		// Concatenating with "" turns the Gson array into its JSON text, which is sent as a string
		// parameter.
		params.put("gridData", jsonArray + "");
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		// A department that is empty, null or the text "null" blocks the request with a toast, and
		// the parameters built above are discarded.
		if ("".equals(assetsDetail.getDept()) || assetsDetail.getDept() == null
				|| "null".equals(assetsDetail.getDept())) {
			ToastUtil.toast(Zcpd1UndoActivity.this, "科室为空，无法提交");
		} else {
			// On success handleResponseListener removes undoList at mPosition, so mPosition must
			// still point at the submitted asset.
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ZCPD_PLAN_HANDLE, params,
					new handleResponseListener()));
		}
	}

	/**
	 * 多选提交方法
	 */
	private void handleForMulti() {
		// Stays true unless some row lacks a department.
		Boolean canHandle = true;
		// 资产原始信息JSON转换
		JsonArray jsonArray = new JsonArray();
		for (int i = 0; i < undoList.size(); i++) {
			AssetsDetail detail = undoList.get(i);
			// 判断有无数据没有填写完
			if ("".equals(detail.getDept()) || detail.getDept() == null || "null".equals(detail.getDept())) {
				canHandle = false;
				break;
			}
			// Only checked rows are serialized; with nothing checked, gridData is "[]" and the
			// request is still sent.
			if (detail.getCheck()) {
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("card_guid", detail.getCardGuid());
				jsonObject.addProperty("plan_guid", planGuid);
				jsonObject.addProperty("plan_detail_guid", detail.getPlanDetailGuid());
				jsonObject.addProperty("zicbh", detail.getId());
				jsonObject.addProperty("zicmc", detail.getName());
				jsonObject.addProperty("zicgg", detail.getSize());
				jsonObject.addProperty("deptidname", detail.getDept());
				jsonObject.addProperty("card_count", "1");
				jsonObject.addProperty("luzdate", detail.getTime());
				jsonObject.addProperty("zicjz", detail.getMoney());
				jsonObject.addProperty("shiystate_name", detail.getStatus());
				jsonObject.addProperty("theyear", detail.getTheYear());
				jsonObject.addProperty("themonth", detail.getTheMonth());
				jsonObject.addProperty("zhangmian_count", detail.getZhangmianCount());
				jsonObject.addProperty("card_cunfdd", detail.getPlace());
				jsonObject.addProperty("card_remark", detail.getRemark());
				jsonArray.add(jsonObject);
			}
		}
		// 请求参数的设置
		Map<String, Object> params = new HashMap<>();
		params.put("planGuid", planGuid);
		params.put("gridData", jsonArray + "");
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		// Example: with three rows where the second lacks a department, the loop stops at i = 1
		// and nothing is sent, even if only the third row is checked.
		if (!canHandle) {
			ToastUtil.toast(Zcpd1UndoActivity.this, "科室为空，无法提交");
		} else {
			// 发起请求
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ZCPD_PLAN_HANDLE, params,
					new handleForMultiResponseListener()));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 这里重写了Activity中的onActivityResult()
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the detail screen opened from a row's status tap. Result 1 carries the
		// edited asset under "detail", which is submitted through handle(); result 2 and any other
		// code do nothing.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case 1:
				// What gets submitted is the returned copy, not the row held in undoList; that row
				// is removed on success through mPosition.
				assetsDetail = (AssetsDetail) data.getSerializableExtra("detail");
				handle();
				break;
			case 2:
				break;
			}
			break;
		}
	}

	/**
	 * 列表项获取方法
	 */
	private class Zcpd1UndoAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<AssetsDetail> list;
		/**
		 * Scratch reference that is reassigned on every getView call; each row view keeps its own
		 * holder in its tag.
		 */
		private ViewHolder holder = null;

		/**
		 * Keeps the list it was given, so later appends to that same list show up after
		 * notifyDataSetChanged; a list replaced by onRefresh only takes effect once a refresh
		 * reply builds a new adapter.
		 */
		private Zcpd1UndoAdapter(ArrayList<AssetsDetail> beans) {
			super();
			this.list = beans;
			mInflater = LayoutInflater.from(Zcpd1UndoActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public AssetsDetail getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Item ids are simply the positions.
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			// Row views are inflated once and then reused; the holder stored in the tag avoids
			// repeating findViewById on every bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_zcpd1_undo, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_zcpd1_undo_name);
				holder.tvCode = (TextView) convertView.findViewById(R.id.tv_item_zcpd1_undo_code);
				holder.tvSize = (TextView) convertView.findViewById(R.id.tv_item_zcpd1_undo_size);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_zcpd1_undo_money);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb_item_zcpd1_undo);
				holder.llStatus = (LinearLayout) convertView.findViewById(R.id.ll_item_zcpd1_undo_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AssetsDetail pojo = getItem(position);
			holder.tvName.setText(pojo.getName());
			// For the organisation number "fjslyy" the code column shows getCode (loaded from
			// shebeibh); every other organisation sees getId (loaded from zicbh).
			if ("fjslyy".equals(LoginMessage.getOrgNo())) {
				holder.tvCode.setText(pojo.getCode());
			} else {
				holder.tvCode.setText(pojo.getId());
			}
			holder.tvSize.setText(pojo.getSize());
			// Money was already formatted when the row was loaded; only the currency sign is added
			// here.
			holder.tvMoney.setText("¥" + pojo.getMoney());
			// Set from the row's flag on every bind, so a reused view shows the correct state; the
			// flag itself is changed by the row click and by select-all.
			holder.cb.setChecked(pojo.getCheck());
			// A new listener is attached on each bind so it captures this row's position; it
			// records mPosition for the later submit and opens the detail screen with request code
			// 0.
			holder.llStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPosition = position;
					Intent intent = new Intent();
					intent.setClass(Zcpd1UndoActivity.this, Zcpd1UndoDetailActivity.class);
					// The adapter position indexes this adapter's own list, the one its rows were
					// bound from.
					intent.putExtra("detail", (Serializable) list.get(position));
					intent.putExtra("deptList", deptList);
					startActivityForResult(intent, 0);
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView tvName;
			private TextView tvCode;
			private TextView tvSize;
			private TextView tvMoney;
			private CheckBox cb;
			private LinearLayout llStatus;
		}
	}

	/**
	 * 获取详情请求响应类
	 */
	private class getDetailResponseListener extends BasicResponseListener<JSONObject> {

		/**
		 * Runs after both success and error, so both pull indicators stop whichever mode was
		 * active.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			mLv.stopRefresh();
			mLv.stopLoadMore();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// 定义success参数存储请求结果
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					JSONArray root = data.getJSONArray("root");
					int length = root.length();
					// The empty state appears only when this page has no rows and nothing is
					// loaded yet; an empty load-more page with rows already shown takes the else
					// branch and just turns load-more off.
					if (length <= 0 && undoList.size() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// Compared against the raw page length, before rows are filtered out
						// below: 10 rows with size 10 keep load-more on, while 7 rows turn it off.
						if (length < size) {
							mLv.setPullLoadEnable(false);
						} else {
							mLv.setPullLoadEnable(true);
						}
						for (int i = 0; i < root.length(); i++) {
							JSONObject item = root.getJSONObject(i);
							// 声明各字段变量
							String id;
							String code;
							String status;
							String name;
							// This local shadows the page-size field only inside the loop; the
							// length < size test above uses the field.
							String size;
							String money;
							String place;
							String time;
							String remark;
							String card_count;
							String card_guid;
							String plan_detail_guid;
							String theyear;
							String themonth;
							String zhangmian_count;
							// 为避免出现null而解决异常的处理
							id = item.isNull("zicbh") ? "" : item.getString("zicbh");
							code = item.isNull("shebeibh") ? "" : item.getString("shebeibh");
							status = item.isNull("shiystate_name") ? "" : item.getString("shiystate_name");
							name = item.isNull("zicmc") ? "" : item.getString("zicmc");
							size = item.isNull("zicgg") ? "" : item.getString("zicgg");
							money = item.isNull("zicjz") ? "0" : item.getString("zicjz");
							place = item.isNull("cunfdd") ? "" : item.getString("cunfdd");
							time = item.isNull("luzdate") ? "" : item.getString("luzdate");
							remark = item.isNull("card_remark") ? "" : item.getString("card_remark");
							card_count = item.isNull("card_count") ? "" : item.getString("card_count");
							card_guid = item.isNull("card_guid") ? "" : item.getString("card_guid");
							plan_detail_guid = item.isNull("plan_detail_guid") ? ""
									: item.getString("plan_detail_guid");
							theyear = item.isNull("theyear") ? "" : item.getString("theyear");
							themonth = item.isNull("themonth") ? "" : item.getString("themonth");
							zhangmian_count = item.isNull("zhangmian_count") ? "" : item.getString("zhangmian_count");
							AssetsDetail pojo = new AssetsDetail();
							pojo.setId(id);
							pojo.setCode(code);
							pojo.setStatus(status);
							pojo.setName(name);
							pojo.setSize(size);
							// Every loaded asset gets the department this screen was opened for,
							// written as deptNow and deptName joined by a space.
							pojo.setDept(deptNow + " " + deptName);
							money = MoneyUtil.getMoneyWith2Decimal(money);
							pojo.setMoney(money);
							pojo.setPlace(place);
							pojo.setTime(time);
							pojo.setRemark(remark);
							pojo.setCardGuid(card_guid);
							pojo.setPlanDetailGuid(plan_detail_guid);
							pojo.setTheYear(theyear);
							pojo.setTheMonth(themonth);
							pojo.setZhangmianCount(zhangmian_count);
							// Only rows without a card_count are kept as uncounted; a row with any
							// card_count value is dropped, so a page can add fewer rows than its
							// length.
							if ("".equals(card_count)) {
								pojo.setCheck(false);
								undoList.add(pojo);
							}
						}
						// A refresh binds a new adapter to the fresh undoList; load-more only
						// notifies the existing adapter, which needs one already set by an earlier
						// refresh.
						if (mode.equals("refresh")) {
							zcpd1UndoAdapter = new Zcpd1UndoAdapter(undoList);
							mLv.setAdapter(zcpd1UndoAdapter);
						} else {
							zcpd1UndoAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// When the server reports failure, its msg is shown and the failure view
					// offers a retry.
					ToastUtil.toast(Zcpd1UndoActivity.this, msg);
					mLv.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(Zcpd1UndoActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(Zcpd1UndoActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Zcpd1UndoActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			mLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}

	/**
	 * 单条提交请求响应类
	 */
	private class handleResponseListener extends BasicResponseListener<JSONObject> {

		/**
		 * The loading dialog covers the submission from just before it starts until onFinish.
		 */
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
				// 定义success参数存储请求结果
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					// 当请求成功时
					JSONObject data = response.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");
					if (flag) {
						// Setting hasChange makes either back path report result 2.
						hasChange = true;
						ToastUtil.toast(Zcpd1UndoActivity.this, "操作成功");
						// Removes the row at the index recorded when its status area was tapped.
						undoList.remove(mPosition);
						zcpd1UndoAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.toast(Zcpd1UndoActivity.this, message);
					}
				} else {
					ToastUtil.toast(Zcpd1UndoActivity.this, msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.toast(Zcpd1UndoActivity.this, "数据异常");
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(Zcpd1UndoActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(Zcpd1UndoActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Zcpd1UndoActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Handles the reply to a batch submission, with the same dialog and error toasts as
	 * handleResponseListener, but on success it removes every checked row.
	 */
	private class handleForMultiResponseListener extends BasicResponseListener<JSONObject> {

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
				// 定义success参数存储请求结果
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					// 当请求成功时
					JSONObject data = response.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");
					if (flag) {
						hasChange = true;
						ToastUtil.toast(Zcpd1UndoActivity.this, "操作成功");
						// Iterates from the end so a removal doesn't shift rows still to be
						// visited: with checks at 1 and 3, index 3 is removed first, then index 1.
						for (int i = undoList.size() - 1; i >= 0; i--) {
							if (undoList.get(i).getCheck()) {
								undoList.remove(i);
							}
						}
						zcpd1UndoAdapter.notifyDataSetChanged();
						// When every row has been submitted, the list is hidden and the empty
						// state shown, and tapping that state reloads.
						if (undoList.size() == 0) {
							mLv.setVisibility(View.GONE);
							mLoadingView.setVisibility(View.VISIBLE);
							mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						}
					} else {
						ToastUtil.toast(Zcpd1UndoActivity.this, message);
					}
				} else {
					ToastUtil.toast(Zcpd1UndoActivity.this, msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.toast(Zcpd1UndoActivity.this, "数据异常");
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(Zcpd1UndoActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(Zcpd1UndoActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Zcpd1UndoActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 利用alpha值来设置屏幕的亮度，范围为0~1，1为最亮
	 * @param alpha
	 */
	public void backgroundAlpha(float alpha) {
		// Sets the alpha of the whole activity window, where 1 is opaque and lower values let
		// whatever is behind show through.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * 点击空白位置时隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only by touches no child view consumed; when some view holds focus with a window
		// token, the soft keyboard is hidden before the default handling runs.
		if (null != this.getCurrentFocus() && null != this.getCurrentFocus().getWindowToken()) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 点击返回，检测数据是否变化是否需要刷新列表
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event acts; repeats from holding the key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (hasChange) {
				setResult(2);
			}
			Zcpd1UndoActivity.this.finish();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
