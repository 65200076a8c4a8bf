/*
 * Shows a pageable list of repair records whose assets can be taken back, and sends take-back
 * requests either from a tapped row or from a scanned asset label. onRefresh and onLoadMore post
 * the search fields (zicmc, code, timeBegin, timeEnd, repairCode) with page and size.
 * getListResponseListener parses the reply into docList, which DocAdapter renders. A search dialog
 * fills those fields through a second dialog of three NumberPickers, whose day range is rebuilt
 * from the shared Calendar c whenever year or month changes. Two switches pick each request's
 * endpoint: three org numbers get view-only rows and a lookup-then-confirm scan flow, and
 * interface type 2 posts flat fields to a dedicated URL while other types wrap them for
 * URI_CODE_BLOCK.
 */
package com.sydanix.mobilehrp.ui.repair.back;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.TelecomUtil;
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
import com.sydanix.mobilehrp.bean.repair.apply.Detail;
import com.sydanix.mobilehrp.util.StringtoMap;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资产取回Activity
 */
public class AssetsBackListActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Created anew on each successful refresh reply. Load-more replies only notify it, since it
	 * holds the same docList that gets appended to.
	 */
	private DocAdapter docAdapter;
	private TextView tvScan;
	private XListView mLv;
	private LoadingView mLoadingView;

	private LoadingDialog loadingDialog;

	private DisplayMetrics dm;

	private AlertDialog searchDialog;
	private EditText etStarttime;// 开始时间
	private EditText etEndtime;// 结束时间

	private AlertDialog timeDialog;
	/**
	 * A zero-based picker index maps straight to these labels, so index 0 is month 01. The confirm
	 * button reads the text back from here.
	 */
	private String[] months = {"01", "02","03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
	/**
	 * Holds 101 year labels centred on the current year: index 50 is the current year and index 0
	 * is fifty years earlier.
	 */
	private String[] years;
	/**
	 * Day labels for the month now shown, rebuilt whenever year or month changes. Its length is
	 * always that month's day count.
	 */
	private String[] days;
	/**
	 * Shared scratch calendar for the time pickers. Its year and month follow the wheels so that
	 * getActualMaximum gives the right day count, e.g. 29 for a leap-year February.
	 */
	private Calendar c;
	private int year, month, day;
	private int maxDay;
	private NumberPicker npYear, npMonth, npDay;
	/**
	 * Set by the start or end field's click handler before the time dialog opens, so the shared
	 * dialog knows which field its confirm and clear buttons write.
	 */
	private int timeType; // 0开始 1结束

	// 查询条件
	private String zicmc = ""; // 资产名称
	private String shiydept = ""; // 使用部门
	private String timeBegin = ""; // 外修开始时间
	private String timeEnd = ""; // 外修结束时间
	private String repairCode = "";
	private String code = ""; // 资产编号
	/**
	 * Either "refresh" or "loadmore". The list listener uses it to choose between a new adapter
	 * and notifyDataSetChanged.
	 */
	private String mode; // 刷新模式
	private Gson gson;
	/**
	 * One-based page number. Requests send pageStart = (page - 1) * size, so page 3 with size 5
	 * starts at record 10.
	 */
	private int page; // 页数
	/**
	 * A reply with fewer rows than this turns off pull-to-load-more, because it is taken as the
	 * last page.
	 */
	private int size = 5; // 每页显示数量
	/**
	 * Rows shown so far. onRefresh replaces it with an empty list, and each successful reply
	 * appends its page.
	 */
	private ArrayList<Detail> docList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before the content view is set, which is why it comes
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assets_back_list);
		setLeftTitle(R.string.title_activity_assets_back);

		gson = new Gson();

		// init wires the list and header buttons first, then the two dialogs are built. The header
		// and date fields only show those dialogs on click, and by then the dialogs exist.
		init();
		initSearch();
		initTimeDialog();

		// First load. The list shows its loading view as the empty view until the reply arrives.
		onRefresh();
	}

	/**
	 * Finds the list, the loading view and the scan button and installs their listeners. Tapping
	 * the loading view after a failed or empty load retries through onRefresh.
	 */
	private void init() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		loadingDialog = new LoadingDialog(this);

		// 使用部门
		shiydept = LoginMessage.getDeptGuid() + " a";

		// android.R.id.empty is set below as the list's empty view, so it shows whenever the
		// adapter has no rows.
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

		tvScan = (TextView) findViewById(R.id.tv_assets_back_list_scan);
		mLv = (XListView) findViewById(R.id.lv_assets_back_list);
		// Both pull directions start enabled. Replies disable load-more once a short page arrives.
		mLv.setPullRefreshEnable(true);
		mLv.setPullLoadEnable(true);
		mLv.setEmptyView(mLoadingView);
		// This activity is the XListView listener, so pulling down calls onRefresh and pulling up
		// calls onLoadMore.
		mLv.setXListViewListener(this);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, final int itemIndex, long id) {
				// For the three special org numbers, rows are view-only and taking back goes
				// through the scan flow instead.
				if ("fjslyy".equals(LoginMessage.getOrgNo()) || "fjslyyny".equals(LoginMessage.getOrgNo()) || "11".equals(LoginMessage.getOrgNo())) {
					return;
				} else {
					// 列表带有下拉头，位置需减一
					final int position = itemIndex -1;
					Detail doc = docAdapter.getItem(position);
					// A null is_remind is passed as empty text, so dealStatus reports it as
					// unknown. Any other unlisted value also yields no known label and lands in
					// the last branch.
					String status = dealStatus(doc.getIs_remind() == null ? "" : doc.getIs_remind());
					if("【已取回】".equals(status))
					{
						ToastUtil.toast(AssetsBackListActivity.this, "该资产已取回");
					}else if("【未取回】".equals(status))
					{
						// An empty asset code tells inputNameDialog to take the repair guid from
						// the shown list at this position.
						inputNameDialog("", "", position);
					}else{
						ToastUtil.toast(AssetsBackListActivity.this, "该资产取回状态未知");
					}
				}
			}

		});

		// Opens the scanner with request code 6, which onActivityResult checks for.
		tvScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AssetsBackListActivity.this, CaptureActivity.class);
				startActivityForResult(intent, 6);
			}
		});
		

		// The search dialog is built once in initSearch, so the values typed into it survive
		// between openings.
		setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchDialog.isShowing()) {
					searchDialog.dismiss();
				}
				searchDialog.show();
			}
		});
	}

	/**
	 * 初始化搜索弹窗
	 */
	private void initSearch() {
		// Builds the search dialog once. The name and code fields are read only when commit is
		// tapped. The date fields are also read by their own click handlers to preset the pickers.
		View view = getLayoutInflater().inflate(R.layout.pop_assets_back_list_search, null);
		searchDialog = new AlertDialog.Builder(this).create();
		searchDialog.setView(view);
		final EditText etName = (EditText) view.findViewById(R.id.et_pop_assets_back_list_search_name);
		etStarttime = (EditText) view.findViewById(R.id.et_pop_assets_back_list_search_starttime);
		etEndtime = (EditText) view.findViewById(R.id.et_pop_assets_back_list_search_endtime);
		final EditText etCode = (EditText) view.findViewById(R.id.et_pop_assets_back_list_search_code);

		TextView tvReset = (TextView) view.findViewById(R.id.tv_pop_assets_back_list_search_reset);
		TextView tvCommit = (TextView) view.findViewById(R.id.tv_pop_assets_back_list_search_commit);

		etStarttime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If the field already holds a date, the pickers are moved to it. An empty field
				// leaves them where they were last.
				String temp = String.valueOf(etStarttime.getText());
				if (!"".equals(temp)) {
					resetTime(temp);
				}
				timeType = 0;
				if (timeDialog.isShowing()) {
					timeDialog.dismiss();
				}
				timeDialog.show();
			}
		});

		etEndtime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String temp = String.valueOf(etEndtime.getText());
				if (!"".equals(temp)) {
					resetTime(temp);
				}
				timeType = 1;
				if (timeDialog.isShowing()) {
					timeDialog.dismiss();
				}
				timeDialog.show();
			}
		});

		// Clears only the four search fields. repairCode and shiydept are left as they are.
		tvReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchDialog.dismiss();

				etName.setText("");
				etStarttime.setText("");
				etEndtime.setText("");
				etCode.setText("");

				zicmc = "";
				timeBegin = "";
				timeEnd = "";
				code = "";

				// Hides the list and shows the spinner before reloading, so the old rows are not
				// shown while the new query runs.
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				onRefresh();
			}
		});

		tvCommit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchDialog.dismiss();
				// The typed text is copied as is into the fields that onRefresh and onLoadMore
				// send.
				zicmc = String.valueOf(etName.getText());
				timeBegin = String.valueOf(etStarttime.getText());
				timeEnd = String.valueOf(etEndtime.getText());
				code = String.valueOf(etCode.getText());
				
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				onRefresh();
			}
		});
	}

	/**
	 * Moves the three pickers to the date text that the confirm button wrote, parsed with
	 * DateUtil, and rebuilds the day labels for that month.
	 */
	private void resetTime(String time) {
		year = DateUtil.getYearByTime(time);
		month = DateUtil.getMonthByTime(time);
		day = DateUtil.getDayByTime(time);
		// Day is set to 1 before year and month so the lenient Calendar cannot roll into the next
		// month. For example, a 31st carried into February would become a March date and report 31
		// days.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);

		//最大天数是动态的
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}

		// The year index is the offset from the current year plus 50, so a date three years back
		// lands on index 47.
		npYear.setValue(year - Integer.valueOf(DateUtil.getCurrYear()) + 50);
		npMonth.setValue(month - 1);
		// Order matters here so that the label array is never shorter than the picker's range.
		// Going from 28 to 31 days sets the 31 labels first, then max 30. Going back sets max 27
		// first, then the 28 labels.
		if (days.length - 1 > npDay.getMaxValue()) {
			npDay.setDisplayedValues(days);
			npDay.setMaxValue(days.length - 1);
		} else {
			npDay.setMaxValue(days.length - 1);
			npDay.setDisplayedValues(days);
		}

		npDay.setMinValue(0);
		// A day past the month's end is clamped to its last day. For example, day 31 in a 30-day
		// month becomes day 30 at index 29.
		if (day > maxDay) {
			npDay.setValue(maxDay - 1);
			day = maxDay;
		} else {
			npDay.setValue(day - 1);
		}
	}

	/**
	 * Builds the date dialog once with the pickers starting at today. Its listeners keep year,
	 * month, day and the day labels in step with the wheels.
	 */
	private void initTimeDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_repair_process_time, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);

		/**
		 * 时间选择
		 */
		c = Calendar.getInstance();
		// Seeds the pickers with today's year, zero-based month and day. The zero-based month
		// matches the month picker index directly, and the day picker index is day minus one.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		npYear = (NumberPicker) view.findViewById(R.id.np_repair_process_year);
		// Index i shows year - 50 + i, so the list spans fifty years either side of the current
		// year.
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		npYear.setDisplayedValues(years);
		npYear.setMinValue(0);
		npYear.setMaxValue(years.length - 1);
		npYear.setValue(50);
		// Blocking descendant focus stops the pickers from opening their text fields for typing,
		// so values change only by scrolling.
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		npMonth = (NumberPicker) view.findViewById(R.id.np_repair_process_mon);
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		npMonth.setValue(month);
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		npDay = (NumberPicker) view.findViewById(R.id.np_repair_process_day);
		days = new String[maxDay];
		// Labels are zero-padded below ten: index 0 shows 01 and index 8 shows 09, while index 9
		// shows 10.
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}
		npDay.setDisplayedValues(days);
		npDay.setMinValue(0);
		npDay.setMaxValue(days.length - 1);
		npDay.setValue(day - 1);
		npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// 更改年后重新计算当月天数
				c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
				year = c.get(Calendar.YEAR);

				// Only the year changes here. The day count still depends on the month already in
				// c, which is how February switches between 28 and 29 days.
				maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if (i < 9) {
						days[i] = "0" + (i + 1);
					} else {
						days[i] = String.valueOf(i + 1);
					}
				}

				// Labels and max are set in the same order as in resetTime, so the array always
				// covers the range.
				if (days.length - 1 > npDay.getMaxValue()) {
					npDay.setDisplayedValues(days);
					npDay.setMaxValue(days.length - 1);
				} else {
					npDay.setMaxValue(days.length - 1);
					npDay.setDisplayedValues(days);
				}

				npDay.setMinValue(0);

				if (day > maxDay) {
					npDay.setValue(maxDay - 1);
					day = maxDay;
				} else {
					npDay.setValue(day - 1);
				}
			}
		});
		npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Day is reset to 1 first, so moving from a 31st to a shorter month does not roll
				// c forward a month.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, newVal);
				month = c.get(Calendar.MONTH);

				maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if (i < 9) {
						days[i] = "0" + (i + 1);
					} else {
						days[i] = String.valueOf(i + 1);
					}
				}
				if (days.length - 1 > npDay.getMaxValue()) {
					npDay.setDisplayedValues(days);
					npDay.setMaxValue(days.length - 1);
				} else {
					npDay.setMaxValue(days.length - 1);
					npDay.setDisplayedValues(days);
				}
				npDay.setMinValue(0);

				if (day > maxDay) {
					npDay.setValue(maxDay - 1);
					day = maxDay;
				} else {
					npDay.setValue(day - 1);
				}
			}
		});
		npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Stores the one-based day so that later year or month changes can keep it or
				// clamp it.
				day = newVal + 1;
			}
		});

		// 确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The date text is rebuilt from the label arrays rather than from year, month and
				// day, so it matches what the wheels show. For example, month index 2 and day
				// index 6 give -03-07 after the year.
				String value = years[npYear.getValue()] + "-" + months[npMonth.getValue()] + "-" + days[npDay.getValue()];
				if (timeType == 0) {
					etStarttime.setText(value);
				} else {
					etEndtime.setText(value);
				}
				timeDialog.dismiss();
			}
		});

		// Clear empties only the field whose picker was opened, as chosen by timeType.
		builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (timeType == 0) {
					etStarttime.setText("");
				} else {
					etEndtime.setText("");
				}
				timeDialog.dismiss();
			}
		});
		timeDialog = builder.create();
	}

	private void checkDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定取回该资产吗！");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
						String xiudGuid = docList.get(position).getRepair_guid();
						if(LoginMessage.getOrgInterfaceType() == 2)
						{
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("repairGuid", xiudGuid); // 维修主键id
							// 公共参数
							params.put("hrpId", LoginMessage.getUserId());
							params.put("hrpPwd", LoginMessage.getUserPwd());
							params.put("hrpUnitId", LoginMessage.getUserUnitId());
							params.put("authDate", getDate());
							params.put("orgNo", LoginMessage.getOrgNo());
							
							Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSETS_BACK_BY_DOC_HANDLE, params,
									new handleResponseListener()));
						}else{
							Map<String, Object> params = new HashMap<String, Object>();

							params.put("repairGuid", xiudGuid); // 维修主键id
							// 公共参数
							params.put("hrpId", LoginMessage.getUserId());
							params.put("hrpPwd", LoginMessage.getUserPwd());
							params.put("hrpUnitId", LoginMessage.getUserUnitId());
							params.put("authDate", getDate());
							params.put("orgNo", LoginMessage.getOrgNo());
							

							params.put("context", "ygt");
							params.put("codeBlockName", "repair_accept_dept");
						
							JSONObject tempMap = new JSONObject(params);
							params.put("params", tempMap.toString());
							Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new handleResponseListener()));
						}
						dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Acts only on request code 6 combined with the scanner's result code. Other results are
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 6) {
			if (resultCode == CaptureActivity.RESULT_CODE_SCAN) {
				String result = data.getStringExtra("result");
				String assetsCode = result;
				String assetsName = "";
				// Text without a colon is taken whole as the asset code, with no name. Text with
				// colons is split by StringtoMap. If it has an asset-name key, the code comes from
				// the asset-number key or, failing that, the device-number key. Otherwise keys 7
				// and 6 give the name and the code.
				if (result.contains(":")) {
					Map<String, String> strMaps = StringtoMap.splitStringtoMap(result);
					if (result.contains("资产名称")) {
						if (result.contains("资产编号")) {
							assetsCode = String.valueOf(strMaps.get("资产编号"));
						} else {
							assetsCode = String.valueOf(strMaps.get("设备编号"));
						}
						assetsName = String.valueOf(strMaps.get("资产名称"));
					} else {
						assetsName = String.valueOf(strMaps.get("7"));
						assetsCode = String.valueOf(strMaps.get("6"));
					}
				}
				// For the three special org numbers, the asset is looked up first and then
				// confirmed in tipDialog. Other orgs need a non-empty code and are then asked for
				// the collector's name and phone. The position 0 passed there is not read, because
				// the code is non-empty.
				if ("fjslyy".equals(LoginMessage.getOrgNo()) || "fjslyyny".equals(LoginMessage.getOrgNo()) || "11".equals(LoginMessage.getOrgNo())) {
					loadScanInfo(assetsCode, assetsName);
				}else if ("".equals(assetsCode)) {
					ToastUtil.toast(AssetsBackListActivity.this, "资产编号为空");
				}else{
					inputNameDialog(assetsCode, assetsName, 0);
				}
			}
		}
	}

	/**
	 * Asks the server for the scanned asset's details. The reply goes to
	 * getScanInfoResponseListener, which opens tipDialog.
	 */
	private void loadScanInfo(String assetsCode, String assetsName) {
		if(LoginMessage.getOrgInterfaceType() == 2)
		{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("zicbh", assetsCode);
			params.put("zicmc", assetsName);
			params.put("orgNo", LoginMessage.getOrgNo());

			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSETS_BACKED_DETAIL, params,
					new getScanInfoResponseListener()));
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("zicbh", assetsCode);
			params.put("zicmc", assetsName);
			params.put("orgNo", LoginMessage.getOrgNo());

			params.put("context", "ygt");
			params.put("codeBlockName", "ns_repair_getInfoByScan");
		
			// The JSON copy is made before params is put into the map. The serialized text
			// therefore holds every other key, including context and codeBlockName, but not
			// itself.
			JSONObject tempMap = new JSONObject(params);
			params.put("params", tempMap.toString());

			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new getScanInfoResponseListener()));
		}
	}

	/**
	 * Shows the looked-up asset for confirmation. On confirm, only zicbh and zicmc are sent,
	 * together with the logged-in user's name and phone.
	 */
	private void tipDialog(final String zicbh, final String zicmc, String shiydept, String cunfdd) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示！");
		builder.setMessage("资产编号：" + zicbh + "\n" + "资产名称：" + zicmc + "\n" + "使用部门：" + shiydept + "\n" + "存放地点：" + cunfdd + "\n\n确定该资产信息无误并取回吗？");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// Interface type 2 posts flat fields to its own URL. Other types post to
				// URI_CODE_BLOCK with a code-block name, and the fields are repeated as JSON under
				// params, as in every request here.
				if(LoginMessage.getOrgInterfaceType() == 2)
				{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("zicbh", zicbh);
					params.put("zicmc", zicmc);
					params.put("userName", LoginMessage.getName());
					params.put("userPhone", LoginMessage.getUserPhone());

					params.put("orgNo", LoginMessage.getOrgNo());

					Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSETS_BACK_BY_SCAN_HANDLE, params, new handleResponseListener()));
				}else{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("zicbh", zicbh);
					params.put("zicmc", zicmc);
					params.put("userName", LoginMessage.getName());
					params.put("userPhone", LoginMessage.getUserPhone());

					params.put("orgNo", LoginMessage.getOrgNo());

					params.put("context", "ygt");
					params.put("codeBlockName", "ns_repair_transfer");

					JSONObject tempMap = new JSONObject(params);
					params.put("params", tempMap.toString());
					Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new handleResponseListener()));
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Collects the collector's name and phone, then sends a take-back. A tapped row (empty
	 * assetsCode) is sent by repair guid, and a scan is sent by asset code and name.
	 */
	private void inputNameDialog(final String assetsCode, final String assetsName, final int mPosition) {
		// The row is captured now, while the adapter still shows it, so a list reload before
		// confirm cannot change which record is sent. For scans, doc stays null and is never read.
		final Detail doc = "".equals(assetsCode) ? docAdapter.getItem(mPosition) : null;
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Ten-dp side margins keep both inputs away from the dialog edges.
		params2.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 
				0, getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0);
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params1);

		final EditText etName = new EditText(this);
		etName.setText("");
		etName.setHint("请输入取回设备的人员姓名");
		etName.setSingleLine(true);
		etName.setLayoutParams(params2);
		layout.addView(etName);

		final EditText etPhone = new EditText(this);
		etPhone.setText("");
		etPhone.setHint("请输入取回设备的人员手机号");
		etPhone.setSingleLine(true);
		etPhone.setLayoutParams(params2);
		layout.addView(etPhone);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示！");
		builder.setView(layout);
		// Not cancelable, so back presses and outside taps do not close it.
		builder.setCancelable(false);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = String.valueOf(etName.getText());
				String phone = String.valueOf(etPhone.getText());
				// The checks run in order, and each failure shows a toast and sends nothing: empty
				// name, then empty phone, then a phone number that TelecomUtil rejects.
				if ("".equals(name)) {
					ToastUtil.toast(AssetsBackListActivity.this, "姓名不能为空");
				} else if ("".equals(phone)) {
					ToastUtil.toast(AssetsBackListActivity.this, "手机号不能为空");
				} else if (!TelecomUtil.isValidSimpleCellPhoneNumer(phone)) {
					ToastUtil.toast(AssetsBackListActivity.this, "手机号码有误");
				} else {
					dialog.dismiss();
					// An empty code means the dialog came from a tapped row.
					if("".equals(assetsCode))
					{
						String xiudGuid = doc.getRepair_guid();
						if(LoginMessage.getOrgInterfaceType() == 2)
						{
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("repairGuid", xiudGuid); // 维修主键id
							params.put("userName", name); // 姓名
							params.put("userPhone", phone); // 手机号
							// 公共参数
							params.put("hrpId", LoginMessage.getUserId());
							params.put("hrpPwd", LoginMessage.getUserPwd());
							params.put("hrpUnitId", LoginMessage.getUserUnitId());
							params.put("authDate", getDate());
							params.put("orgNo", LoginMessage.getOrgNo());
							
							Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSETS_BACK_BY_DOC_HANDLE, params,
									new handleResponseListener()));
						}else{
							Map<String, Object> params = new HashMap<String, Object>();

							params.put("repairGuid", xiudGuid); // 维修主键id
							params.put("userName", name); // 姓名
							params.put("userPhone", phone); // 手机号
							// 公共参数
							params.put("hrpId", LoginMessage.getUserId());
							params.put("hrpPwd", LoginMessage.getUserPwd());
							params.put("hrpUnitId", LoginMessage.getUserUnitId());
							params.put("authDate", getDate());
							params.put("orgNo", LoginMessage.getOrgNo());
							

							params.put("context", "ygt");
							params.put("codeBlockName", "repair_accept_dept");
						
							JSONObject tempMap = new JSONObject(params);
							params.put("params", tempMap.toString());
							Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new handleResponseListener()));
						}
					}else{
						// Scan path: the asset is identified by code and name rather than by
						// repair guid. Its non-type-2 call uses a different code block from the
						// row path.
						if(LoginMessage.getOrgInterfaceType() == 2)
						{
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("zicbh", assetsCode); // 资产编号
							params.put("zicmc", assetsName); // 资产名称
							params.put("userName", name); // 姓名
							params.put("userPhone", phone); // 手机号
							// 公共参数
							params.put("hrpId", LoginMessage.getUserId());
							params.put("hrpPwd", LoginMessage.getUserPwd());
							params.put("hrpUnitId", LoginMessage.getUserUnitId());
							params.put("authDate", getDate());
							params.put("orgNo", LoginMessage.getOrgNo());
							
							Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSETS_BACK_HANDLE, params, new handleResponseListener()));
						}else{
							Map<String, Object> params = new HashMap<String, Object>();

							params.put("zicbh", assetsCode); // 资产编号
							params.put("zicmc", assetsName); // 资产名称
							params.put("userName", name); // 姓名
							params.put("userPhone", phone); // 手机号
							// 公共参数
							params.put("hrpId", LoginMessage.getUserId());
							params.put("hrpPwd", LoginMessage.getUserPwd());
							params.put("hrpUnitId", LoginMessage.getUserUnitId());
							params.put("authDate", getDate());
							params.put("orgNo", LoginMessage.getOrgNo());
							

							params.put("context", "ygt");
							params.put("codeBlockName", "repair_transfer");
						
							JSONObject tempMap = new JSONObject(params);
							params.put("params", tempMap.toString());
							Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new handleResponseListener()));
						}
					}
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Starts over at page 1 with an empty docList. The reply then builds a new adapter, because
	 * mode is refresh.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		mode = "refresh";
		docList = new ArrayList<Detail>();
		// The three special org numbers list records through a per-user query keyed by the user's
		// phone. All other orgs list through a query fixed at isApprove 10, isApproveNumber 1 and
		// isNotice 1.
		if ("fjslyy".equals(LoginMessage.getOrgNo()) || "fjslyyny".equals(LoginMessage.getOrgNo()) || "11".equals(LoginMessage.getOrgNo())) {
			if(LoginMessage.getOrgInterfaceType() == 2)
			{
				Map<String, Object> params = new HashMap<String, Object>();

				params.put("userPhone", LoginMessage.getUserPhone()); // 用户手机号
				// page was just reset to 1, so this is always 0.
				params.put("pageStart", (page - 1) * size); // 起始页
				params.put("pageLimit", size); // 页大小
				// 查询
				params.put("zicmcId2", zicmc);
				params.put("zicbh", code);
				params.put("beginWaixiuPrice", timeBegin);
				params.put("endWaixiuPrice", timeEnd);

				// 公共参数
				params.put("hrpId", LoginMessage.getUserId());
				params.put("hrpPwd", LoginMessage.getUserPwd());
				params.put("hrpUnitId", LoginMessage.getUserUnitId());
				params.put("authDate", getDate());
				params.put("orgNo", LoginMessage.getOrgNo());
				
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSETS_BACKED_LIST, params,
						new getListResponseListener()));
			}else{
				Map<String, Object> params = new HashMap<String, Object>();

				params.put("userPhone", LoginMessage.getUserPhone()); // 用户手机号
				params.put("pageStart", (page - 1) * size); // 起始页
				params.put("pageLimit", size); // 页大小
				// 查询
				params.put("zicmcId2", zicmc);
				params.put("zicbh", code);
				params.put("beginWaixiuPrice", timeBegin);
				params.put("endWaixiuPrice", timeEnd);

				// 公共参数
				params.put("hrpId", LoginMessage.getUserId());
				params.put("hrpPwd", LoginMessage.getUserPwd());
				params.put("hrpUnitId", LoginMessage.getUserUnitId());
				params.put("authDate", getDate());
				params.put("orgNo", LoginMessage.getOrgNo());

				params.put("context", "ygt");
				params.put("codeBlockName", "ns_repair_getReturnedList");

				JSONObject tempMap = new JSONObject(params);
				params.put("params", tempMap.toString());
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new getListResponseListener()));
			}
		} else {
			if(LoginMessage.getOrgInterfaceType() == 2)
			{
				Map<String, Object> params = new HashMap<String, Object>();

				params.put("isApprove", 10); // 申请审核状态
				params.put("isApproveNumber", 1); // 审核状态
				params.put("pageStart", (page - 1) * size); // 起始页
				params.put("pageLimit", size); // 页大小
				// 查询
				params.put("zicmcId2", zicmc);
				params.put("deptId2", "");
				params.put("beginWaixiuPrice", timeBegin);
				params.put("endWaixiuPrice", timeEnd);
				params.put("beginRepairCode", repairCode);
				params.put("zicbh", code);
				params.put("isNotice", 1);

				// 公共参数
				params.put("hrpId", LoginMessage.getUserId());
				params.put("hrpPwd", LoginMessage.getUserPwd());
				params.put("hrpUnitId", LoginMessage.getUserUnitId());
				params.put("authDate", getDate());
				params.put("orgNo", LoginMessage.getOrgNo());
				
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_ACCEPT_LIST, params,
						new getListResponseListener()));
			}else{
				Map<String, Object> params = new HashMap<String, Object>();

				params.put("isApprove", 10); // 申请审核状态
				params.put("isApproveNumber", 1); // 审核状态
				params.put("pageStart", (page - 1) * size); // 起始页
				params.put("pageLimit", size); // 页大小
				// 查询
				params.put("zicmcId2", zicmc);
				params.put("deptId2", "");
				params.put("beginWaixiuPrice", timeBegin);
				params.put("endWaixiuPrice", timeEnd);
				params.put("beginRepairCode", repairCode);
				params.put("zicbh", code);
				params.put("isNotice", 1);

				// 公共参数
				params.put("hrpId", LoginMessage.getUserId());
				params.put("hrpPwd", LoginMessage.getUserPwd());
				params.put("hrpUnitId", LoginMessage.getUserUnitId());
				params.put("authDate", getDate());
				params.put("orgNo", LoginMessage.getOrgNo());

				params.put("context", "ygt");
				params.put("codeBlockName", "repair_approveList");

				JSONObject tempMap = new JSONObject(params);
				params.put("params", tempMap.toString());
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new getListResponseListener()));
			}

		}
	}

	/**
	 * Advances page before building the request, so the second page asks from record 5 with size
	 * 5. docList is kept, and the reply appends to it.
	 */
	@Override
	public void onLoadMore() {
		page++;
		mode = "loadmore";
		if ("fjslyy".equals(LoginMessage.getOrgNo()) || "fjslyyny".equals(LoginMessage.getOrgNo()) || "11".equals(LoginMessage.getOrgNo())) {
			if(LoginMessage.getOrgInterfaceType() == 2)
			{
				Map<String, Object> params = new HashMap<String, Object>();

				params.put("userPhone", LoginMessage.getUserPhone()); // 用户手机号
				params.put("pageStart", (page - 1) * size); // 起始页
				params.put("pageLimit", size); // 页大小
				// 查询
				params.put("zicmcId2", zicmc);
				params.put("zicbh", code);
				params.put("beginWaixiuPrice", timeBegin);
				params.put("endWaixiuPrice", timeEnd);

				// 公共参数
				params.put("hrpId", LoginMessage.getUserId());
				params.put("hrpPwd", LoginMessage.getUserPwd());
				params.put("hrpUnitId", LoginMessage.getUserUnitId());
				params.put("authDate", getDate());
				params.put("orgNo", LoginMessage.getOrgNo());
				
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSETS_BACKED_LIST, params,
						new getListResponseListener()));
			}else{
				Map<String, Object> params = new HashMap<String, Object>();

				params.put("userPhone", LoginMessage.getUserPhone()); // 用户手机号
				params.put("pageStart", (page - 1) * size); // 起始页
				params.put("pageLimit", size); // 页大小
				// 查询
				params.put("zicmcId2", zicmc);
				params.put("zicbh", code);
				params.put("beginWaixiuPrice", timeBegin);
				params.put("endWaixiuPrice", timeEnd);

				// 公共参数
				params.put("hrpId", LoginMessage.getUserId());
				params.put("hrpPwd", LoginMessage.getUserPwd());
				params.put("hrpUnitId", LoginMessage.getUserUnitId());
				params.put("authDate", getDate());
				params.put("orgNo", LoginMessage.getOrgNo());

				params.put("context", "ygt");
				params.put("codeBlockName", "ns_repair_getReturnedList");

				JSONObject tempMap = new JSONObject(params);
				params.put("params", tempMap.toString());
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new getListResponseListener()));
			}
		} else {
			if(LoginMessage.getOrgInterfaceType() == 2)
			{
				Map<String, Object> params = new HashMap<String, Object>();

				params.put("isApprove", 10); // 申请审核状态
				params.put("isApproveNumber", 1); // 审核状态
				params.put("pageStart", (page - 1) * size); // 起始页
				params.put("pageLimit", size); // 页大小
				// 查询
				params.put("zicmcId2", zicmc);
				params.put("deptId2", "");
				params.put("beginWaixiuPrice", timeBegin);
				params.put("endWaixiuPrice", timeEnd);
				params.put("beginRepairCode", repairCode);
				params.put("zicbh", code);
				params.put("isNotice", 1);

				// 公共参数
				params.put("hrpId", LoginMessage.getUserId());
				params.put("hrpPwd", LoginMessage.getUserPwd());
				params.put("hrpUnitId", LoginMessage.getUserUnitId());
				params.put("authDate", getDate());
				params.put("orgNo", LoginMessage.getOrgNo());
				
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_ACCEPT_LIST, params,
						new getListResponseListener()));
			}else{
				Map<String, Object> params = new HashMap<String, Object>();

				params.put("isApprove", 10); // 申请审核状态
				params.put("isApproveNumber", 1); // 审核状态
				params.put("pageStart", (page - 1) * size); // 起始页
				params.put("pageLimit", size); // 页大小
				// 查询
				params.put("zicmcId2", zicmc);
				params.put("deptId2", "");
				params.put("beginWaixiuPrice", timeBegin);
				params.put("endWaixiuPrice", timeEnd);
				params.put("beginRepairCode", repairCode);
				params.put("zicbh", code);
				params.put("isNotice", 1);

				// 公共参数
				params.put("hrpId", LoginMessage.getUserId());
				params.put("hrpPwd", LoginMessage.getUserPwd());
				params.put("hrpUnitId", LoginMessage.getUserUnitId());
				params.put("authDate", getDate());
				params.put("orgNo", LoginMessage.getOrgNo());

				params.put("context", "ygt");
				params.put("codeBlockName", "repair_approveList");

				JSONObject tempMap = new JSONObject(params);
				params.put("params", tempMap.toString());
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new getListResponseListener()));
			}
		}
	}

	/**
	 * Maps is_remind to a display label. "0" and "1" are not retrieved, "2" is retrieved and empty
	 * text is unknown. Any other value returns empty text, which callers handle like unknown.
	 */
	private String dealStatus(String status) {
		String result = "";
		switch (status) {
			case "0":
				result = "【未取回】";
				break;
			case "1":// 未取回
				result = "【未取回】";
				break;
			case "2":// 已取回
				result = "【已取回】";
				break;
			case ""://未知
				result = "【未知】";
				break;
		}
		return result;
	}

	/**
	 * Renders docList rows, caching a ViewHolder in each row's tag so that recycled rows skip
	 * findViewById.
	 */
	private class DocAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Reassigned on every getView call. Within that call it carries the current row's holder.
		 */
		private ViewHolder holder = null;
		private ArrayList<Detail> list;

		private DocAdapter(ArrayList<Detail> list) {
			this.list = list;
			mInflater = LayoutInflater.from(AssetsBackListActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Positions index the adapter's list without the header offset, so the item click handler
		 * subtracts one before calling this.
		 */
		@Override
		public Detail getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_assets_back_list, null);
				holder.tvCode = (TextView) convertView.findViewById(R.id.tv_item_assets_back_list_code);
				holder.tvUser = (TextView) convertView.findViewById(R.id.tv_item_assets_back_list_user);
				holder.tvId = (TextView) convertView.findViewById(R.id.tv_item_assets_back_list_id);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_assets_back_list_name);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_assets_back_list_time);
				holder.tvDept = (TextView) convertView.findViewById(R.id.tv_item_assets_back_list_dept);
				holder.tvHours = (TextView) convertView.findViewById(R.id.tv_item_assets_back_list_hours);
				holder.tvRepairHours = (TextView) convertView.findViewById(R.id.tv_item_assets_back_list_repair_hours);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_item_assets_back_list_status);
				holder.llHours = (LinearLayout) convertView.findViewById(R.id.ll_item_assets_back_list_hours);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Detail doc = getItem(position);
			// The status colour follows the label: main colour for retrieved, red for not
			// retrieved and gray for anything else.
			String status = dealStatus(doc.getIs_remind() == null ? "" : doc.getIs_remind());
			if("【已取回】".equals(status))
			{
				holder.tvStatus.setTextColor(getResources()
						.getColor(R.color.main_color));
			}else if("【未取回】".equals(status))
			{
				holder.tvStatus.setTextColor(getResources()
						.getColor(R.color.money_red));
			}else{
				holder.tvStatus.setTextColor(getResources()
						.getColor(R.color.documents_process_line_gray));
			}
			holder.tvCode.setText(doc.getZicbh());
			holder.tvUser.setText(doc.getSendUser());
			holder.tvId.setText(doc.getRepair_code());
			holder.tvName.setText(doc.getZicmc());
			holder.tvDept.setText(doc.getDept_id_name());
			// A missing time difference is shown as zero hours rather than as null text.
			holder.tvHours.setText(doc.getNoapprove_diffTime() == null ? "0小时" 
							: doc.getNoapprove_diffTime() + "小时");
			holder.tvRepairHours.setText(doc.getRepair_diffTime() == null ? "0小时" 
					: doc.getRepair_diffTime() + "小时");
			holder.tvStatus.setText(status);
			holder.tvTime.setText(doc.getRepair_endTime());
			// The hours block is hidden for the three special org numbers and shown for all
			// others.
			if ("fjslyy".equals(LoginMessage.getOrgNo()) || "fjslyyny".equals(LoginMessage.getOrgNo()) || "11".equals(LoginMessage.getOrgNo())) {
				holder.llHours.setVisibility(View.GONE);
			} else {
				holder.llHours.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			private TextView tvCode, tvUser, tvId, tvName, tvTime, tvDept, tvHours, tvRepairHours, tvStatus;
			private LinearLayout llHours;
		}
	}

	/**
	 * Handles both refresh and load-more replies. onFinish stops both XListView indicators,
	 * whichever one was running.
	 */
	private class getListResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onFinish() {
			super.onFinish();
			mLv.stopRefresh();
			mLv.stopLoadMore();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					int docCount = 0;
					JSONArray docArray;
					// Special orgs return rows under data.map.list, which may be absent and then
					// counts as zero rows. Other orgs return them under data.root.
					if ("fjslyy".equals(LoginMessage.getOrgNo()) || "fjslyyny".equals(LoginMessage.getOrgNo()) || "11".equals(LoginMessage.getOrgNo())) {
						if(data.getJSONObject("map").has("list"))
						{
							docArray = data.getJSONObject("map").getJSONArray("list");
						}else{
							docArray = new JSONArray();
						}
						if(docArray == null)
						{
							docCount = 0;
						}else{
							docCount = docArray.length();
						}
					} else {
						docCount = data.getJSONArray("root").length();
						
					}

					// The empty state is shown only when nothing is on screen. An empty load-more
					// page with rows already shown falls through, appends nothing and turns off
					// loading more.
					if (docCount <= 0 && docList.size() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// A short page, e.g. 3 rows with size 5, is taken as the last one.
						if (docCount < size) {
							mLv.setPullLoadEnable(false);
						} else {
							mLv.setPullLoadEnable(true);
						}

						 // Above, docArray is only assigned in the special-org branch, so Java's
						 // definite-assignment rule requires fetching it again here before use.
						 if ("fjslyy".equals(LoginMessage.getOrgNo()) || "fjslyyny".equals(LoginMessage.getOrgNo()) || "11".equals(LoginMessage.getOrgNo())) {
							 docArray = data.getJSONObject("map").has("list") ? data.getJSONObject("map").getJSONArray("list") : new JSONArray();
						 }else{
							 docArray = data.getJSONArray("root");
						 }
						
						// Gson turns the JSON text into Detail objects. A malformed reply throws
						// and lands in the catch, which shows the fail state.
						ArrayList<Detail> temp = gson.fromJson(String.valueOf(docArray),
								new TypeToken<ArrayList<Detail>>() {
								}.getType());
						docList.addAll(temp);
						
						// A refresh gets a new adapter over the fresh docList. Load-more only
						// notifies, because the adapter already holds the list that was appended
						// to.
						if (mode.equals("refresh")) {
							docAdapter = new DocAdapter(docList);
							mLv.setAdapter(docAdapter);
						} else {
							docAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// A success=false reply shows the server's msg and the retry state. Tapping
					// the fail view reruns onRefresh.
					ToastUtil.toast(AssetsBackListActivity.this, msg);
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

		/**
		 * Any network failure, on refresh or load-more, hides the list and shows the retry state.
		 */
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(AssetsBackListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(AssetsBackListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AssetsBackListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			mLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}

	/**
	 * Handles every take-back request. It shows the blocking loading dialog while the request runs
	 * and reloads the list from page 1 when data.flag is true.
	 */
	private class handleResponseListener extends BasicResponseListener<JSONObject> {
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
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					// flag and message sit inside data, separate from the outer success and msg.
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");
					
					if (flag) { // 申请成功
						mLv.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
						onRefresh();
					}
					// The server's message is shown whether or not the take-back was accepted.
					ToastUtil.toast(AssetsBackListActivity.this, message);
				} else {
					ToastUtil.toast(AssetsBackListActivity.this, msg);
				}
			} catch (Exception e) {
				// A malformed reply is only logged, and the list is left as it was.
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(AssetsBackListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(AssetsBackListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AssetsBackListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Handles the scanned-asset lookup. A true flag opens tipDialog with the asset's fields, and
	 * otherwise the server's message is toasted.
	 */
	private class getScanInfoResponseListener extends BasicResponseListener<JSONObject> {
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
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");
					
					if (flag) { // 查询成功
						String zicbh = "";
						String zicmc = "";
						String shiybm = "";
						String cunfdd = "";
						 // Only org fjslyy reads the code from shebeibh. The other two special
						 // orgs read zicbh, and either becomes empty when its key is missing.
						 if ("fjslyy".equals(LoginMessage.getOrgNo())) {
							 zicbh = data.getJSONObject("map").has("shebeibh") ? data.getJSONObject("map").getString("shebeibh") : "";
						 }else{
							 zicbh = data.getJSONObject("map").has("zicbh") ? data.getJSONObject("map").getString("zicbh") : "";
						 }
						zicmc = data.getJSONObject("map").has("zicmc") ? data.getJSONObject("map").getString("zicmc") : "";
						// isNull is used for these two because it is also true for an explicit
						// JSON null, which has would not catch. A null department or location
						// becomes empty text.
						shiybm = data.getJSONObject("map").isNull("shiybm") ? "" : data.getJSONObject("map").getString("shiybm");
						cunfdd = data.getJSONObject("map").isNull("cunfdd") ? "" : data.getJSONObject("map").getString("cunfdd");
						tipDialog(zicbh, zicmc, shiybm, cunfdd);
					} else {
						Toast.makeText(AssetsBackListActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AssetsBackListActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Errors here only show a toast, and the list stays as it is.
		 */
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(AssetsBackListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(AssetsBackListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AssetsBackListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
