/*
 * Lets the user pick a department from a searchable drop-down and then lists that department's
 * already-counted assets, 10 per page, from the plan-detail service. The user can also scan a
 * barcode or QR code to look an asset up, or open the undo and manual-input screens. loadDept
 * fills the drop-down, and choosing a department sets deptNow and calls onRefresh, whose listener
 * fills doneList and the counters. The scan, undo and input buttons all require deptNow to be
 * non-empty, and scanning also requires hasUndo, which only the paged-list response sets. A
 * scanned asset number goes through loadDataByIdAndDept, whose listener retries with other
 * department and counted-state filters before it opens the editor or reports the asset's state.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.sydanix.mobilehrp.adapter.Zcpd1DeptAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.zcpd.AssetsDetail;
import com.sydanix.mobilehrp.bean.zcpd.DeptDetail;
import com.sydanix.mobilehrp.util.DeptChineseCharComp;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobilehrp.util.ListviewUtility;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobilehrp.util.StringtoMap;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Zcpd1Activity extends BaseActivity implements XListView.IXListViewListener {

	private ImageButton imgbUndo, imgbScan, imgbInput;

	private TextView tvTotal, tvDone;
	private ListView lvTitle;
	private XListView lvResult;

	/**
	 * Drop-down under the header title that holds the department search box and list; it is built
	 * in initTitle and opened again by the title click and after departments load.
	 */
	private PopupWindow myTitle;

	/**
	 * Filtered and sorted view of tempDeptList that backs deptAdapter; the search watcher clears
	 * and refills it in place, so the adapter keeps the same list object.
	 */
	private ArrayList<DeptDetail> deptList; // 科室列表
	private Zcpd1DeptAdapter deptAdapter;

	/**
	 * Full department list as returned by the server; it is the source for every filter pass and
	 * is passed to child screens as "deptList".
	 */
	private ArrayList<DeptDetail> tempDeptList; // 临时科室列表

	/**
	 * An empty deptNow means no department is chosen yet; every button and the loading view's
	 * retry test for this before doing anything.
	 */
	private String deptNow = "", deptName = ""; // 当前选择科室id、名称
	/**
	 * zicbh and zicmc hold the number and name from the last scan; the lookup listener and
	 * dialog("other") read the field zicbh when they issue follow-up queries.
	 */
	private String scanResult, zicbh = "", zicmc = "";

	/**
	 * True while the server reports uncounted assets (nopandian_count non-zero); the scan button
	 * refuses to open the scanner while it is false.
	 */
	private boolean hasUndo = false;

	private DeptChineseCharComp comp = new DeptChineseCharComp();
	private LoadingDialog loadingDialog;

	private DBHelper db;
	private SQLiteDatabase database;

	private String planGuid, theYear, theMonth;

	/**
	 * page is 1-based and pageStart is (page - 1) * size, so page 3 asks for rows starting at 20.
	 */
	private int page, size = 10;
	/**
	 * Either "refresh" or "loadmore"; the paged-list listener reads it to decide between building
	 * a new adapter and notifying the existing one.
	 */
	private String mode; // 操作模式

	private LoadingView mLoadingView;

	/**
	 * Stays null until the first onRefresh, which the popup's dismiss listener uses to tell that
	 * no department has been chosen; each refresh replaces it with a new list.
	 */
	private ArrayList<AssetsDetail> doneList;
	private Zcpd1Adapter adapter;

	private Gson gson = new Gson();

	/**
	 * Runs init before initTitle because the drop-down adapter wraps deptList, which init creates.
	 * Runs initTitle before loadDept because the department response uses deptAdapter, lvTitle and
	 * myTitle.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hides the window title before any content view is set, since the layout supplies its own
		// header.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zcpd1);

		setLeftTitle("盘点明细-选择科室");
		showCorner();

		// These three extras come from the launching screen; planGuid is sent with every request
		// here and forwarded to every child screen.
		planGuid = getIntent().getStringExtra("planGuid");
		theYear = getIntent().getStringExtra("theYear");
		theMonth = getIntent().getStringExtra("theMonth");

		init();
		initTitle();
		loadDept();
	}

	private void init() {

		db = new DBHelper(getApplicationContext());
		database = db.getWritableDatabase();

		loadingDialog = new LoadingDialog(this);

		// 科室初始化
		deptList = new ArrayList<DeptDetail>();
		tempDeptList = new ArrayList<DeptDetail>();

		imgbUndo = (ImageButton) findViewById(R.id.imgbtn_zcpd_undo);
		imgbScan = (ImageButton) findViewById(R.id.imgbtn_zcpd_scan);
		imgbInput = (ImageButton) findViewById(R.id.imgbtn_zcpd_input);

		tvTotal = (TextView) findViewById(R.id.tv_zcpd1_total);
		tvDone = (TextView) findViewById(R.id.tv_zcpd1_done);

		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// The loading view is the result list's empty view; it starts in the empty state with a
		// prompt to pick a department.
		mLoadingView.setLoadingState(String.valueOf(LoadingView.STATE_LOAD_EMPTY), "先选择科室，然后开始盘点");
		// Tapping the failed state retries through onRefresh, but only once a department is
		// chosen; otherwise it shows a toast and resets the prompt.
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				// 未选择科室
				if ("".equals(deptNow)) {
					ToastUtil.toast(Zcpd1Activity.this, "请先选择科室");
					mLoadingView.setLoadingState(String.valueOf(LoadingView.STATE_LOAD_EMPTY),
							"先选择科室，然后开始盘点");
				} else {
					onRefresh();
				}
			}
		});
		// The empty state gets the same rule as the failed state: with no department chosen it
		// only repeats the prompt, otherwise it reloads.
		mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
			@Override
			public void onClick() {
				// 未选择科室
				if ("".equals(deptNow)) {
					ToastUtil.toast(Zcpd1Activity.this, "请先选择科室");
					mLoadingView.setLoadingState(String.valueOf(LoadingView.STATE_LOAD_EMPTY),
							"先选择科室，然后开始盘点");
				} else {
					onRefresh();
				}
			}
		});

		lvResult = (XListView) findViewById(R.id.lv_zcpd_result);
		// Both pull-to-refresh and load-more go to this activity through IXListViewListener. The
		// paged-list listener turns load-more off once a short page arrives.
		lvResult.setPullRefreshEnable(true);
		lvResult.setPullLoadEnable(true);
		lvResult.setEmptyView(mLoadingView);
		lvResult.setXListViewListener(this);
		// The code treats the clicked position as offset by one, so the first asset row (position
		// 1) maps to doneList index 0.
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (doneList.size() != 0) {
					AssetsDetail detail = doneList.get(position - 1);
					// A cardGuid of "1" is the same flag that makes the adapter show the tip row;
					// those entries open the input-detail screen, and all others open the detail
					// screen in "delete" mode.
					if ("1".equals(detail.getCardGuid())) {
						Intent intent = new Intent();
						intent.setClass(Zcpd1Activity.this,
								Zcpd1InputDetailActivity.class);
						intent.putExtra("detail", detail);
						intent.putExtra("planGuid", planGuid);
						// Request code 1 is shared by every child screen; onActivityResult reloads
						// the list when such a screen returns result code 2 or 3.
						startActivityForResult(intent, 1);
					} else {
						Intent intent = new Intent();
						intent.setClass(Zcpd1Activity.this,
								Zcpd1DetailActivity.class);
						intent.putExtra("detail", detail);
						intent.putExtra("deptList", tempDeptList);
						intent.putExtra("planGuid", planGuid);
						intent.putExtra("mode", "delete");
						startActivityForResult(intent, 1);
					}
				}
			}
		});

		imgbUndo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未选择科室
				if ("".equals(deptNow)) {
					ToastUtil.toast(Zcpd1Activity.this, "请先选择科室");
				} else {
					Intent intent = new Intent();
					intent.setClass(Zcpd1Activity.this, Zcpd1UndoActivity.class);
					intent.putExtra("planGuid", planGuid);
					intent.putExtra("deptList", tempDeptList);
					intent.putExtra("deptNow", deptNow);
					intent.putExtra("deptName", deptName);
					startActivityForResult(intent, 1);
				}
			}
		});

		// Scanning needs a chosen department and hasUndo; the scanner result comes back under
		// request code 0.
		imgbScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未选择科室
				if ("".equals(deptNow)) {
					ToastUtil.toast(Zcpd1Activity.this, "请先选择科室");
				} else {
					if (!hasUndo) {
						ToastUtil.toast(Zcpd1Activity.this, "当前没有需要盘点的资产");
					} else {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								CaptureActivity.class);
						startActivityForResult(intent, 0);
					}
				}
			}
		});

		imgbInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未选择科室
				if ("".equals(deptNow)) {
					ToastUtil.toast(Zcpd1Activity.this, "请先选择科室");
				} else {
					Intent intent = new Intent();
					intent.setClass(Zcpd1Activity.this, Zcpd1InputActivity.class);
					// The input screen receives the department as "id name" in one string, the
					// same form used for each asset's dept field.
					intent.putExtra("deptName", deptNow + " " + deptName);
					intent.putExtra("planGuid", planGuid);
					intent.putExtra("deptList", tempDeptList);
					intent.putExtra("theYear", theYear);
					intent.putExtra("theMonth", theMonth);
					startActivityForResult(intent, 1);
				}
			}
		});

		// A showing popup is dismissed first and then shown again under the header's left title
		// area, with the window dimmed to 0.8 until the dismiss listener restores it.
		setOnTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myTitle.isShowing()) {
					myTitle.dismiss();
				}
				myTitle.showAsDropDown(findViewById(R.id.ll_header_title_left),
						0, 0);
				backgroundAlpha(0.8f);
			}
		});
	}

	/**
	 * Builds the department drop-down: a search box that filters tempDeptList into deptList, a
	 * list whose tap selects a department and starts loading, and the PopupWindow that holds both.
	 */
	private void initTitle() {

		// 初始化标题下拉科室选择框
		View parent = getLayoutInflater().inflate(
				R.layout.zcpd_title, null);

		final EditText etSearch = (EditText) parent
				.findViewById(R.id.et_zcpd_title_search);
		lvTitle = (ListView) parent.findViewById(R.id.lv_zcpd_title);
		deptAdapter = new Zcpd1DeptAdapter(this, deptList, false);
		lvTitle.setAdapter(deptAdapter);
		lvTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// deptList is the filtered list the adapter shows, so the position indexes it
				// rather than tempDeptList.
				deptName = deptList.get(position).getName();
				deptNow = deptList.get(position).getId();
				setLeftTitle("盘点明细-" + deptName);
				myTitle.dismiss();
				// Clears the counters and shows the loading state before onRefresh, so values from
				// the previous department are not left on screen while the new page loads.
				tvTotal.setText("");
				tvDone.setText("");
				lvResult.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				onRefresh();
			}
		});

		// Filtering runs after each edit: an empty box restores all of tempDeptList, and otherwise
		// it keeps departments whose name, id or code contains the text, ignoring case. For
		// example, "ab" matches a department with code "ABC". Matches are copied into new
		// DeptDetail objects, and the result is sorted with comp each time.
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = String.valueOf(etSearch.getText());
				if (str.equals("")) {
					deptList.clear();
					deptList.addAll(tempDeptList);
					Collections.sort(deptList, comp);
					deptAdapter.notifyDataSetChanged();
				} else {
					ArrayList<DeptDetail> subDeptList = new ArrayList<DeptDetail>();
					for (int i = 0; i < tempDeptList.size(); i++) {
						DeptDetail detail = new DeptDetail();
						String name = tempDeptList.get(i).getName();
						String id = tempDeptList.get(i).getId();
						String code = tempDeptList.get(i).getCode();
						int state = tempDeptList.get(i).getState();
						if (name.toLowerCase().contains(str.toLowerCase())
								|| id.toLowerCase().contains(str.toLowerCase())
								|| code.toLowerCase()
										.contains(str.toLowerCase())) {
							detail.setName(name);
							detail.setId(id);
							detail.setCode(code);
							detail.setState(state);
							subDeptList.add(detail);
						}
					}
					deptList.clear();
					deptList.addAll(subDeptList);
					Collections.sort(deptList, comp);
					deptAdapter.notifyDataSetChanged();
				}
			}
		});

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The popup is three fifths of the screen width, for example 648 px on a 1080 px wide
		// display; its height wraps the content.
		int width = displayMetrics.widthPixels * 3 / 5;
		// The popup is created focusable so the search EditText inside it can take keyboard input.
		myTitle = new PopupWindow(parent, width, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		myTitle.setBackgroundDrawable(new BitmapDrawable());
		// Dismissal always restores full window opacity. While doneList is still null, meaning no
		// department has been loaded, the result list stays hidden and the prompt is shown again.
		myTitle.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
				if (doneList == null) {
					lvResult.setVisibility(View.GONE);
					mLoadingView.setLoadingState(String.valueOf(LoadingView.STATE_LOAD_EMPTY),
							"先选择科室，然后开始盘点");
				}
			}
		});
	}

	/**
	 * Requests up to 5000 departments for the plan in one page, along with the login fields from
	 * LoginMessage; getDeptResponseListener fills the lists and opens the drop-down.
	 */
	private void loadDept() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		params.put("pageStart", 0);
		params.put("pageLimit", 5000);
		params.put("planGuid", planGuid);
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_ZCPD_PLAN_DEPT_LIST, params,
				new getDeptResponseListener()));
	}

	/**
	 * Resets to page 1 and swaps in a fresh doneList before the request, so the listener's
	 * "refresh" branch binds a new adapter to the new list. isMxresult 1 asks only for entries
	 * that are already counted.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		mode = "refresh";
		// 清空之前的内容
		doneList = new ArrayList<AssetsDetail>();
		// 再次加载
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deptId", deptNow);
		params.put("zicbh", "");
		params.put("planGuid", planGuid);
		params.put("isMxresult", 1);
		params.put("pageStart", (page - 1) * size);
		params.put("pageLimit", size);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_ZCPD_PLAN_DETAIL, params,
				new getDoneDetailResponseListener()));
	}

	/**
	 * Reuses the current doneList and only advances the page. For example, after a refresh (page
	 * 1) the first load-more sends pageStart 10, and the listener appends those rows.
	 */
	@Override
	public void onLoadMore() {
		page++;
		mode = "loadmore";
		// 再次加载
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deptId", deptNow);
		params.put("zicbh", "");
		params.put("planGuid", planGuid);
		params.put("isMxresult", 1);
		params.put("pageStart", (page - 1) * size);
		params.put("pageLimit", size);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_ZCPD_PLAN_DETAIL, params,
				new getDoneDetailResponseListener()));
	}

	private void loadData() {
		// 先查询待盘点资产情况
		loadALlDetail();
		// 再查询当前已盘点情况
		onRefresh();
	}

	private void loadALlDetail() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deptId", deptNow);
		params.put("zicbh", "");
		params.put("planGuid", planGuid);
		params.put("isMxresult", 0);
		params.put("pageStart", 0);
		params.put("pageLimit", 1);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_ZCPD_PLAN_DETAIL, params,
				new getDetailResponseListener()));
	}

	/**
	 * 根据指定科室、资产编号、资产已（未）盘点状态查询资产信息，若为未盘点则显示编辑界面，若为已盘点则弹窗提示
	 * 
	 * @param deptId
	 * @param assetCode
	 * @param isMxresult
	 */
	private void loadDataByIdAndDept(String deptId, String assetCode,
			int isMxresult) {
		// 再次加载
		Map<String, Object> params = new HashMap<String, Object>();
		// An empty deptId is sent by the fallback lookups that the response listener and
		// dialog("other") issue.
		params.put("deptId", deptId);
		params.put("zicbh", assetCode);
		params.put("planGuid", planGuid);
		params.put("isMxresult", isMxresult);
		// Only one row is requested, since the listener reads at most the first entry.
		params.put("pageStart", 0);
		params.put("pageLimit", 1);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		// The listener keeps deptId and isMxresult so it can decide which follow-up query to issue
		// when the result is empty.
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_ZCPD_PLAN_DETAIL, params,
				new getDetailByIdAndDeptResponseListener(deptId, isMxresult)));
	}

	/**
	 * Opens the detail screen in "edit" mode for an asset found by scanning; it returns under
	 * request code 1 like the other child screens.
	 */
	private void showDetail(AssetsDetail detail) {
		Intent intent = new Intent();
		intent.setClass(this, Zcpd1DetailActivity.class);
		intent.putExtra("detail", detail);
		intent.putExtra("planGuid", planGuid);
		intent.putExtra("deptList", tempDeptList);
		intent.putExtra("mode", "edit");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code RESULT_CODE_SCAN under request code 0 carries the decoded text in the
		// "result" extra. Text without a comma is taken as a bare asset number, and text with a
		// comma is parsed as key/value pairs.
		if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
			scanResult = data.getExtras().getString("result");
			if (!scanResult.contains(",")) {
				zicbh = scanResult;
				if (!zicbh.equals("")) {
					boolean isUnique = true;
					// The scan is rejected if the number matches the id or code of any counted
					// entry already loaded in doneList.
					for (AssetsDetail detail : doneList) {
						if (detail.getId().equals(zicbh)
								|| detail.getCode().equals(zicbh)) {
							ToastUtil.toast(Zcpd1Activity.this, "该资产已盘点");
							isUnique = false;
							break;
						}
					}
					if (isUnique) {
						// tvDone holds the server's count of counted entries. If it equals
						// doneList.size(), every counted entry is already loaded and checked, so
						// the lookup goes straight to uncounted assets (0). Otherwise, for example
						// tvDone "25" with 10 loaded, the server is asked first among counted
						// entries (1).
						if (String.valueOf(tvDone.getText()).equals(String
								.valueOf(doneList.size())))
							loadDataByIdAndDept(deptNow, zicbh, 0);
						else
							loadDataByIdAndDept(deptNow, zicbh, 1);
					}
				} else {
					Toast.makeText(Zcpd1Activity.this, "条码格式错误",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				try {
					Map<String, String> scanMap = StringtoMap
							.splitStringtoMap(scanResult);

					// QR text carrying a "资产名称" key gives the name from that key and the number
					// from "资产编号", or from "设备编号" when that key is absent. Other QR text is read
					// from the keys "6" and "7".
					if (scanResult.contains("资产名称")) {
						if (scanResult.contains("资产编号")) {
							zicbh = String.valueOf(scanMap.get("资产编号"));
						} else {
							zicbh = String.valueOf(scanMap.get("设备编号"));
						}
						zicmc = String.valueOf(scanMap.get("资产名称"));
					} else {
						zicbh = String.valueOf(scanMap.get("6"));
						zicmc = String.valueOf(scanMap.get("7"));
					}
					// Both name and number must be non-empty before the duplicate check and
					// lookup; after that the same 0-or-1 choice as for barcodes applies.
					if (!zicmc.equals("") && !zicbh.equals("")) {
						boolean isUnique = true;
						for (AssetsDetail detail : doneList) {
							if (detail.getId().equals(zicbh)
									|| detail.getCode().equals(zicbh)) {
								ToastUtil
										.toast(Zcpd1Activity.this, "该资产已盘点");
								isUnique = false;
								break;
							}
						}
						if (isUnique) {
							if (String.valueOf(tvDone.getText()).equals(String
									.valueOf(doneList.size())))
								loadDataByIdAndDept(deptNow, zicbh, 0);
							else
								loadDataByIdAndDept(deptNow, zicbh, 1);
						}
					} else {
						Toast.makeText(Zcpd1Activity.this, "二维码格式错误",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Zcpd1Activity.this, "二维码格式错误",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == 1 && (resultCode == 2 || resultCode == 3)) {
			// A child screen that returns 2 or 3 has changed the data, so the list shows the
			// loading state and reloads. A result of 3 also reopens the scanner for the next
			// asset.
			lvResult.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
			if (resultCode == 3) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						CaptureActivity.class);
				startActivityForResult(intent, 0);
			}
			onRefresh();
		}
	}

	/**
	 * "continue" offers to reopen the scanner. "other" asks whether to go on with an asset found
	 * outside the current department's uncounted list, and on confirm repeats the lookup for zicbh
	 * with an empty deptId and isMxresult 0. Neither dialog can be dismissed by tapping outside
	 * it.
	 */
	public void dialog(String type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);

		if (type.equals("continue")) {
			builder.setMessage("继续扫描？");
			builder.setTitle("提示！");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),
									CaptureActivity.class);
							startActivityForResult(intent, 0);
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else if (type.equals("other")) {
			builder.setMessage("该资产不属于当前科室或已报废，是否继续？");
			builder.setTitle("提示！");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							loadDataByIdAndDept("", zicbh, 0);
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onDestroy() {

		// The database is closed before the helper that opened it, and both are closed before
		// super.onDestroy.
		if (database != null) {
			database.close();
		}
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	/**
	 * Binds one row per AssetsDetail in the list it was given. Because onRefresh replaces
	 * doneList, a refresh needs a new adapter, while load-more appends to the same list and only
	 * needs notifyDataSetChanged.
	 */
	private class Zcpd1Adapter extends BaseAdapter {

		private ArrayList<AssetsDetail> list;

		/**
		 * One holder field is reused across calls; each getView either creates it for a new row
		 * view or reads it back from the recycled view's tag.
		 */
		ViewHolder holder = null;

		private Zcpd1Adapter(ArrayList<AssetsDetail> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public AssetsDetail getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(Zcpd1Activity.this).inflate(
						R.layout.listitem_zcpd1, null);

				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_zcpd1_name);
				holder.tvCode = (TextView) convertView
						.findViewById(R.id.tv_item_zcpd1_code);
				holder.tvSize = (TextView) convertView
						.findViewById(R.id.tv_item_zcpd1_size);
				holder.tvMoney = (TextView) convertView
						.findViewById(R.id.tv_item_zcpd1_money);
				holder.llTip = (LinearLayout) convertView
						.findViewById(R.id.ll_item_zcpd1_tip);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String cardGuid = list.get(position).getCardGuid();
			holder.tvName.setText(list.get(position).getName());
			// For orgNo "fjslyy" the code column shows the asset's code (from shebeibh); every
			// other org sees its id (from zicbh).
			if ("fjslyy".equals(LoginMessage.getOrgNo()))
				holder.tvCode.setText(list.get(position).getCode());
			else
				holder.tvCode.setText(list.get(position).getId());
			holder.tvSize.setText(list.get(position).getSize());
			// Money is already formatted by the paged-list listener, and the currency sign is
			// prefixed here.
			holder.tvMoney.setText("¥" + list.get(position).getMoney());
			// The tip row is shown only for entries whose cardGuid is "1", the same flag the item
			// click uses to pick the input-detail screen.
			if ("1".equals(cardGuid))
				holder.llTip.setVisibility(View.VISIBLE);
			else
				holder.llTip.setVisibility(View.GONE);
			return convertView;
		}

		private class ViewHolder {
			private TextView tvName, tvCode, tvSize, tvMoney;
			private LinearLayout llTip;
		}
	}

	/*
	 * ==============================设置窗口透明度==============================
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the whole window's alpha: 0.8 while the department popup is open, and back to 1
		// when it is dismissed.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of back finishes the activity; repeat events from holding the key fall
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles the department list response. The loading dialog covers the request from
	 * onPreExecute until onFinish, whether the request succeeds or fails.
	 */
	private class getDeptResponseListener extends BasicResponseListener<JSONObject> {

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
		public void onSuccess(JSONObject result) {
			try {
				Boolean success = result.getBoolean("success");
				String message = result.getString("msg");

				if (success) {
					JSONObject data = result.getJSONObject("data");
					// Each entry's dept_id, dept_name, zjm and pandian_str become the id, name,
					// code and state of a DeptDetail; pandian_str is read as an int. An empty
					// array only shows a toast and leaves the lists untouched.
					JSONArray jsonArray = data.getJSONArray("root");
					if (jsonArray.length() <= 0) {
						ToastUtil.toast(Zcpd1Activity.this, "缺少科室数据");
					} else {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject deptObj = jsonArray.getJSONObject(i);
							String deptId = deptObj.getString("dept_id");
							String deptName = deptObj.getString("dept_name");
							String deptCode = deptObj.getString("zjm");
							int deptState = deptObj.getInt("pandian_str");
							DeptDetail deptObject = new DeptDetail();
							deptObject.setId(deptId);
							deptObject.setName(deptName);
							deptObject.setCode(deptCode);
							deptObject.setState(deptState);
							// Entries are appended to tempDeptList without clearing it first;
							// loadDept is called once, from onCreate.
							tempDeptList.add(deptObject);
						}
						// The full list is copied into the displayed list, sorted with comp, and
						// the drop-down is opened so the user can choose a department at once.
						deptList.addAll(tempDeptList);
						Collections.sort(deptList, comp);
						deptAdapter.notifyDataSetChanged();
						ListviewUtility.setListViewHeight(lvTitle, 5);
						if (myTitle.isShowing()) {
							myTitle.dismiss();
						}
						myTitle.showAsDropDown(
								findViewById(R.id.ll_header_title_left), 0, 0);
						backgroundAlpha(0.8f);
					}
				} else {
					ToastUtil.toast(Zcpd1Activity.this, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.toast(Zcpd1Activity.this, "处理科室数据时出现异常");
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError)
				Toast.makeText(Zcpd1Activity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			else if (error instanceof ServerError)
				Toast.makeText(Zcpd1Activity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(Zcpd1Activity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 检索盘点总数
	 */
	private class getDetailResponseListener extends BasicResponseListener<JSONObject> {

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
		public void onSuccess(JSONObject result) {
			try {
				Boolean success = result.getBoolean("success");
				String message = result.getString("msg");
				if (success) {
					JSONObject data = result.getJSONObject("data");
					JSONArray jsonArray = data.getJSONArray("root");
					if (jsonArray.length() <= 0) {
						hasUndo = false;
					} else {
						hasUndo = true;
					}

					int totalSize = data.getInt("totalSize");
					tvTotal.setText(String.valueOf(totalSize));
				} else {
					ToastUtil.toast(Zcpd1Activity.this, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError)
				Toast.makeText(Zcpd1Activity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			else if (error instanceof ServerError)
				Toast.makeText(Zcpd1Activity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(Zcpd1Activity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles each page of counted entries for onRefresh and onLoadMore. It fills doneList, binds
	 * or updates the adapter, and sets the counters and hasUndo.
	 */
	private class getDoneDetailResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Both animations are stopped because this one listener serves pull-to-refresh and
			// load-more alike.
			lvResult.stopRefresh();
			lvResult.stopLoadMore();
		}

		@Override
		public void onSuccess(JSONObject result) {
			try {
				Boolean success = result.getBoolean("success");
				String message = result.getString("msg");

				if (success) {
					JSONObject data = result.getJSONObject("data");
					JSONArray jsonArray = data.getJSONArray("root");
					// An empty page with nothing loaded yet is the empty state. An empty page
					// during load-more falls to the else branch, which disables load-more and adds
					// no rows.
					if (jsonArray.length() <= 0 && doneList.size() == 0) {
						lvResult.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setLoadingState(String.valueOf(LoadingView.STATE_LOAD_EMPTY),
								"数据加载成功，可以开始盘点");
					} else {
						// A page shorter than size is the last page; for example, 7 rows against a
						// size of 10 turns load-more off.
						if (jsonArray.length() < size) {
							lvResult.setPullLoadEnable(false);
						} else {
							lvResult.setPullLoadEnable(true);
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject detailObj = jsonArray.getJSONObject(i);
							String zicbh = detailObj.isNull("zicbh") ? ""
									: detailObj.getString("zicbh");
							String shebeibh = detailObj.isNull("shebeibh") ? ""
									: detailObj.getString("shebeibh");
							String status = detailObj.isNull("shiystate_name") ? ""
									: detailObj.getString("shiystate_name");
							String zicmc = detailObj.isNull("zicmc") ? ""
									: detailObj.getString("zicmc");
							String zicgg = detailObj.isNull("zicgg") ? ""
									: detailObj.getString("zicgg");
							// Missing fields default to "", except zicjz, which defaults to "0" so
							// MoneyUtil always gets a number.
							String zicjz = detailObj.isNull("zicjz") ? "0"
									: detailObj.getString("zicjz");
							String cunfdd = detailObj.isNull("cunfdd") ? ""
									: detailObj.getString("cunfdd");
							String luzdate = detailObj.isNull("luzdate") ? ""
									: detailObj.getString("luzdate");
							String card_remark = detailObj
									.isNull("card_remark") ? "" : detailObj
									.getString("card_remark");
							String card_count = detailObj.isNull("card_count") ? ""
									: detailObj.getString("card_count");
							String card_guid = detailObj.isNull("card_guid") ? ""
									: detailObj.getString("card_guid");
							String plan_detail_guid = detailObj
									.isNull("plan_detail_guid") ? "" : detailObj
									.getString("plan_detail_guid");
							String theyear = detailObj.isNull("theyear") ? ""
									: detailObj.getString("theyear");
							String themonth = detailObj.isNull("themonth") ? ""
									: detailObj.getString("themonth");
							String zhangmian_count = detailObj
									.isNull("zhangmian_count") ? "" : detailObj
									.getString("zhangmian_count");

							AssetsDetail detailObject = new AssetsDetail();
							detailObject.setId(zicbh);
							detailObject.setCode(shebeibh);
							detailObject.setStatus(status);
							detailObject.setName(zicmc);
							detailObject.setSize(zicgg);
							// The department label comes from the current selection, not from the
							// response.
							detailObject.setDept(deptNow + " " + deptName);
							detailObject.setMoney(MoneyUtil
									.getMoneyWith2Decimal(zicjz));
							detailObject.setPlace(cunfdd);
							detailObject.setTime(luzdate);
							detailObject.setRemark(card_remark);
							detailObject.setCardGuid(card_guid);
							detailObject.setPlanDetailGuid(plan_detail_guid);
							detailObject.setTheYear(theyear);
							detailObject.setTheMonth(themonth);
							detailObject.setZhangmianCount(zhangmian_count);
							doneList.add(detailObject);
						}
						// mode was set by the call that started this request; "refresh" binds a
						// new adapter to the list that onRefresh just created.
						if (mode.equals("refresh")) {
							adapter = new Zcpd1Adapter(doneList);
							lvResult.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					// tvDone gets totalSize, which the scan handler compares with doneList.size().
					// tvTotal gets pandian_sum, or "--" when that key is absent. A missing
					// nopandian_count counts as 0, which sets hasUndo false and blocks scanning.
					int totalSize = data.getInt("totalSize");
					int nopandianCount = data.has("nopandian_count") ? data
							.getInt("nopandian_count") : 0;
					Integer pandianSum = data.has("pandian_sum") ? data
							.getInt("pandian_sum") : null;
					tvDone.setText(String.valueOf(totalSize));
					tvTotal
							.setText(pandianSum == null ? "--" : String
									.valueOf(pandianSum));
					hasUndo = nopandianCount == 0 ? false : true;
				} else {
					// A server-side failure shows its message and the failed state; tapping that
					// state retries through onRefresh.
					ToastUtil.toast(Zcpd1Activity.this, message);
					lvResult.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setLoadingState(
							String.valueOf(LoadingView.STATE_LOAD_FAIL), R.string.load_fail);
				}
			} catch (Exception e) {
				e.printStackTrace();
				lvResult.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(String.valueOf(LoadingView.STATE_LOAD_FAIL),
						R.string.load_fail);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Besides the toast, a network error switches to the failed state, so the user can
			// retry by tapping it.
			if (error instanceof TimeoutError)
				Toast.makeText(Zcpd1Activity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			else if (error instanceof ServerError)
				Toast.makeText(Zcpd1Activity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(Zcpd1Activity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			lvResult.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(String.valueOf(LoadingView.STATE_LOAD_FAIL),
					R.string.load_fail);
		}
	}

	/**
	 * 根据指定科室、资产编号、盘点状态检索盘点资产
	 */
	private class getDetailByIdAndDeptResponseListener extends
			BasicResponseListener<JSONObject> {
		/**
		 * deptId is the department filter this lookup used (empty for the wider search), and
		 * isMxresult is its counted-state filter (1 counted, 0 uncounted).
		 */
		private String deptId;
		private int isMxresult;

		private getDetailByIdAndDeptResponseListener(String deptId,
				int isMxresult) {
			this.deptId = deptId;
			this.isMxresult = isMxresult;
		}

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

		/**
		 * A result of no rows walks a fallback chain. (current dept, 1) moves on to (current dept,
		 * 0), which leads to dialog("other"), then ("", 0), then ("", 1), and finally the
		 * no-such-asset toast. A result with rows either reports that the asset is already counted
		 * or opens the editor.
		 */
		@Override
		public void onSuccess(JSONObject result) {
			try {
				Boolean success = result.getBoolean("success");
				String message = result.getString("msg");
				if (success) {
					JSONObject data = result.getJSONObject("data");
					JSONArray jsonArray = data.getJSONArray("root");
					if (jsonArray.length() <= 0) {
						// Not counted in the current department, so the next query looks for it
						// among that department's uncounted assets.
						if (!"".equals(deptId) && isMxresult == 1)
							loadDataByIdAndDept(deptNow, zicbh, 0);
						else if ("".equals(deptId)) {
							if (isMxresult == 1) {
								ToastUtil.toast(Zcpd1Activity.this,
										"无该资产信息");
							} else
								loadDataByIdAndDept("", zicbh, 1);
						} else
							dialog("other");
					} else {
						// With isMxresult 1 a hit means the asset is already counted: in the
						// current department when deptId is set, or elsewhere when it is empty.
						// Only uncounted hits go on to the editor.
						if (!"".equals(deptId) && isMxresult == 1)
							ToastUtil
									.toast(Zcpd1Activity.this, "该资产已盘点");
						else if ("".equals(deptId) && isMxresult == 1)
							ToastUtil.toast(Zcpd1Activity.this,
									"该资产已在其他科室盘点");
						else {
							// Only the first row is used, and it is built into an AssetsDetail the
							// same way as in the list listener.
							JSONObject detailObj = jsonArray.getJSONObject(0);
							String zicbh = detailObj.isNull("zicbh") ? ""
									: detailObj.getString("zicbh");
							String shebeibh = detailObj.isNull("shebeibh") ? ""
									: detailObj.getString("shebeibh");
							String status = detailObj.isNull("shiystate_name") ? ""
									: detailObj.getString("shiystate_name");
							String zicmc = detailObj.isNull("zicmc") ? ""
									: detailObj.getString("zicmc");
							String zicgg = detailObj.isNull("zicgg") ? ""
									: detailObj.getString("zicgg");
							String zicjz = detailObj.isNull("zicjz") ? ""
									: detailObj.getString("zicjz");
							String cunfdd = detailObj.isNull("cunfdd") ? ""
									: detailObj.getString("cunfdd");
							String luzdate = detailObj.isNull("luzdate") ? ""
									: detailObj.getString("luzdate");
							String card_remark = detailObj
									.isNull("card_remark") ? "" : detailObj
									.getString("card_remark");
							String card_guid = detailObj.isNull("card_guid") ? ""
									: detailObj.getString("card_guid");
							String plan_detail_guid = detailObj
									.isNull("plan_detail_guid") ? "" : detailObj
									.getString("plan_detail_guid");
							String theyear = detailObj.isNull("theyear") ? ""
									: detailObj.getString("theyear");
							String themonth = detailObj.isNull("themonth") ? ""
									: detailObj.getString("themonth");
							String zhangmian_count = detailObj
									.isNull("zhangmian_count") ? "" : detailObj
									.getString("zhangmian_count");
							AssetsDetail detail = new AssetsDetail();
							detail.setId(zicbh);
							detail.setCode(shebeibh);
							detail.setStatus(status);
							detail.setName(zicmc);
							detail.setSize(zicgg);
							detail.setDept(deptNow + " " + deptName);
							// Here money is stored as the raw zicjz string, defaulting to "",
							// without MoneyUtil formatting.
							detail.setMoney(zicjz);
							detail.setPlace(cunfdd);
							detail.setTime(luzdate);
							detail.setRemark(card_remark);
							detail.setCardGuid(card_guid);
							detail.setPlanDetailGuid(plan_detail_guid);
							detail.setTheYear(theyear);
							detail.setTheMonth(themonth);
							detail.setZhangmianCount(zhangmian_count);

							// Opens the detail editor; when it returns with result code 2 or 3,
							// onActivityResult refreshes the list.
							showDetail(detail);
						}
					}
				} else {
					ToastUtil.toast(Zcpd1Activity.this, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Lookup errors only toast by error type; the result list and loading view are left as
			// they were.
			super.onError(error);
			if (error instanceof TimeoutError)
				Toast.makeText(Zcpd1Activity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			else if (error instanceof ServerError)
				Toast.makeText(Zcpd1Activity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(Zcpd1Activity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
		}
	}
}
