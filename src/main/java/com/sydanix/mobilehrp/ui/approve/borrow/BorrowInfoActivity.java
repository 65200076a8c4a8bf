/*
 * Shows one loan request for approval, lets the approver pass, stop or reject it, and sends that
 * decision to the server. onPreLoad stores the intent extras, and getLoadConfig turns them plus
 * the login data into the detail request. onLoadFinish builds the screen in a fixed order: the
 * layout, then init, then both popups, then initData fills lists and views from the response. Each
 * action sets the shared handle code and calls handleDocuments; handleResponseListener then leaves
 * the screen on success. The accounting-subject picker walks a server tree one level per request,
 * tracking depth in page and lastAccountant.
 */
package com.sydanix.mobilehrp.ui.approve.borrow;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.ProcessInfo;
import com.sydanix.mobilehrp.bean.approve.RecordInfo;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.approve.DocumentsProcessActivity;
import com.sydanix.mobilehrp.ui.approve.DocumentsResultActivity;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobilehrp.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批—借款审批—详细信息界面
 */
public class BorrowInfoActivity extends LoadingBaseActivity {

	private Button btnStop;
	private Button btnPass;
	private Button btnSave;
	private Button btnCommit;

	private TextView tvTime;
	private TextView tvDept;
	private TextView tvLastPerson;
	private TextView tvWriter;
	private TextView tvCompany;
	private TextView tvReason;
	private TextView tvMoneyCapital;
	private TextView tvMoney;
	private TextView tvAccountant;
	private TextView tvAccountantWindowTitle;
	private TextView tvAccountantWindowBack;

	/**
	 * Latest text of the amount view, cut to at most two decimals by the watcher in init.
	 */
	private String money;

	private EditText etOpinions;

	private ListView lvBackWindow;
	/**
	 * Reject targets, one map per row with displayName, taskName and sort keys; filled by initData
	 * only when flag is "0".
	 */
	private ArrayList<Map<String, String>> backList;
	private BackWindowAdapter backWindowAdapter;
	private PopupWindow backWindow;
	private PopupWindow accountantWindow;
	/**
	 * Popup width, 12/13 of the screen width in pixels with integer division; both popup inits
	 * overwrite it with the same value.
	 */
	private int width;

	private ListView lvAccountantWindow;
	private ArrayList<Map<String, String>> accountantList;
	private AccountantWindowAdapter accountantWindowAdapter;

	private LinearLayout llAccountant;
	private LinearLayout llOpinion;
	private LinearLayout llAccountantWindowCenter;
	private LinearLayout llBackToLast;
	private LinearLayout llBackToAny;

	/**
	 * Id of the subject tree node currently listed; "" means the root level, which
	 * showAccountantWindow styles differently.
	 */
	private String accountantNode;
	/**
	 * Depth in the subject tree: 0 at the root, raised on each non-leaf or leaf click and lowered
	 * by the back button.
	 */
	private int page;
	/**
	 * Navigation memory: key "n" holds the node id opened at depth n, and key "n_text" holds its
	 * title, so back and the popup title can restore an earlier level.
	 */
	private Map<String, String> lastAccountant;
	/**
	 * Shared by both request types; each request makes a new dialog and its listener stops
	 * whichever one is current.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Screen mode from the intent; only "0" shows the action area and makes initData read the back
	 * tasks, docId and isNeedKjkm.
	 */
	private String flag;
	private String taskId;
	private String changeGuid;
	private String param1;

	/**
	 * "1" means a subject must be chosen before pass; set only in "0" mode.
	 */
	private String isNeedKjkm;
	private String docId;
	/**
	 * Result code sent to the server: "1" pass, "2" reject to previous, "3" stop, "4" reject to a
	 * chosen node.
	 */
	private String handle;

	private String opinionContent;
	/**
	 * Chosen reject target as sort + "_" + taskName; stays "" until a row in the reject popup is
	 * clicked.
	 */
	private String turnNode = "";
	/**
	 * Text shown in the subject view, read again before each send.
	 */
	private String accountant = "";

	private LinearLayout llBottom;
	private LinearLayout llBottom1;
	private LinearLayout llBottom2;

	/**
	 * Set to the current screen in init so that other classes can reach it.
	 */
	public static BorrowInfoActivity instance;

	/**
	 * Approval steps and history rows, passed as extras to DocumentsProcessActivity from the
	 * header button.
	 */
	private ArrayList<ProcessInfo> processList;
	private ArrayList<RecordInfo> recordList;

	private ScrollView svMain;

	@Override
	protected void onPreLoad(Bundle savedInstanceState) {
		super.onPreLoad(savedInstanceState);

		// getLoadConfig reads these four fields, so they must be filled before it runs.
		taskId = this.getIntent().getStringExtra("taskId"); // 上一个界面传过来的taskId
		changeGuid = this.getIntent().getStringExtra("changeGuid"); // 上一个界面传过来的changeGuid
		flag = this.getIntent().getStringExtra("flag"); // 上一个界面传过来的
		param1 = this.getIntent().getStringExtra("param1"); // 上一个界面传过来的
	}

	@Override
	protected LoadConfig getLoadConfig() {
		// Request body mixes the intent values with the stored login data and getDate();
		// changeGuid goes out under the key "perchangeGuid".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("taskId", taskId);
		params.put("flag", flag);
		params.put("perchangeGuid", changeGuid);
		params.put("param1", param1);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());

		return new LoadConfig(
				getString(R.string.title_activity_borrow_info), "",
				AppConfig.NetWork.URI_BORROW_INFO_DETAIL, params);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState,
			JSONObject jsonObject) {
		// Views exist only after this call, so init and the popup setup must follow it.
		setContentView(R.layout.activity_borrow_info);

		// 设置标题
		setLeftTitle(R.string.title_activity_borrow_info);

		// 设置标题栏右侧按钮“审批进度”的监听
		setOnHeaderRightClickListener(R.mipmap.ic_approve_process,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(BorrowInfoActivity.this,
								DocumentsProcessActivity.class);
						intent.putExtra("processList", processList);
						intent.putExtra("recordList", recordList);
						startActivity(intent);
					}
				});

		// init creates backList, processList and recordList and finds the views; initData writes
		// into them, so it must run last.
		init(); // 初始化
		initBackWindow(); // 初始化点击驳回自定义弹出框
		initAccountantWindow();// 初始化转会计科目自定义弹出框
		// 解析数据
		try {
			// A missing key throws JSONException, caught below; the screen then stays with empty
			// fields and no toast.
			Boolean success = jsonObject.getBoolean("success");
			String msg = jsonObject.getString("msg");
			if (success) {
				JSONObject data = jsonObject.getJSONObject("data");
				initData(data);
			} else {
				Toast.makeText(BorrowInfoActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		instance = this;

		backList = new ArrayList<Map<String, String>>();

		processList = new ArrayList<ProcessInfo>();
		recordList = new ArrayList<RecordInfo>();

		// 初始化文本框
		tvTime = (TextView) this.findViewById(R.id.tv_borrow_info_time);
		tvDept = (TextView) this.findViewById(R.id.tv_borrow_info_dept);
		tvLastPerson = (TextView) this
				.findViewById(R.id.tv_borrow_info_last_person);
		tvWriter = (TextView) this.findViewById(R.id.tv_borrow_info_writer);
		tvCompany = (TextView) this.findViewById(R.id.tv_borrow_info_company);
		tvReason = (TextView) this.findViewById(R.id.tv_borrow_info_reason);
		tvMoneyCapital = (TextView) this
				.findViewById(R.id.tv_borrow_info_money_capital);
		tvMoney = (TextView) this.findViewById(R.id.tv_borrow_info_money);
		tvAccountant = (TextView) this
				.findViewById(R.id.tv_borrow_info_accountant);

		// 初始化意见栏
		etOpinions = (EditText) this.findViewById(R.id.et_borrow_info_opinions);

		// 初始化按钮
		btnStop = (Button) this.findViewById(R.id.btn_borrow_info_stop);
		btnPass = (Button) this.findViewById(R.id.btn_borrow_info_pass);
		btnSave = (Button) this.findViewById(R.id.btn_borrow_info_save);
		btnCommit = (Button) this.findViewById(R.id.btn_borrow_info_commit);
		llOpinion = (LinearLayout) this
				.findViewById(R.id.ll_borrow_info_opinions);
		llBackToLast = (LinearLayout) this
				.findViewById(R.id.ll_borrow_info_back_to_last);
		llBackToAny = (LinearLayout) this
				.findViewById(R.id.ll_borrow_info_back_to_any);
		llBottom1 = (LinearLayout) this
				.findViewById(R.id.ll_borrow_info_bottom1);
		llBottom2 = (LinearLayout) this
				.findViewById(R.id.ll_borrow_info_bottom2);

		// 初始化底部
		llAccountant = (LinearLayout) this
				.findViewById(R.id.ll_borrow_info_accountant);
		llBottom = (LinearLayout) this.findViewById(R.id.ll_borrow_info_bottom);

		// flag must not be null here, since equals is called on it; any value other than "0" hides
		// the subject row, opinion box and action bar, leaving a read-only view.
		if (!flag.equals("0")) { // 底部隐藏
			llAccountant.setVisibility(View.GONE);
			llBottom.setVisibility(View.GONE);
			etOpinions.setEnabled(false);
			llOpinion.setVisibility(View.GONE);
		}

		svMain = (ScrollView) this.findViewById(R.id.sv_borrow_info_main);

		// 监听输入框
		tvMoney.addTextChangedListener(new TextWatcher() {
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
				// Runs on every change, including the setText from initData, so the uppercase
				// amount always follows tvMoney.
				money = String.valueOf(tvMoney.getText());

				// 只能输入两位小数
				if (money.contains(".")) {
					// Example: "123.456" has length 7 and the dot at 3, so 7-1-3 = 3 > 2 and it is
					// cut to substring(0, 6) = "123.45". The setText re-enters this watcher, which
					// then finds two decimals and only updates the uppercase text.
					if ((money.length() - 1 - money.indexOf(".")) > 2) {
						money = money.substring(
								0,
								money.indexOf(".")
										+ 3);
						tvMoney.setText(money);
					}
					tvMoneyCapital.setText(MoneyUtil.toChinese(money));
				} else {
					tvMoneyCapital.setText(MoneyUtil.toChinese(money));
				}

			}
		});

		// Hides the keyboard on any touch in the scroll view; returning false lets the scroll view
		// still handle the touch.
		svMain.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (BorrowInfoActivity.this.getCurrentFocus() != null
						&& BorrowInfoActivity.this.getCurrentFocus()
								.getWindowToken() != null) {
					((InputMethodManager) BorrowInfoActivity.this
							.getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									BorrowInfoActivity.this.getCurrentFocus()
											.getApplicationWindowToken(), 0); // 强制隐藏键盘
				}
				return false;
			}
		});

		// 设置监听
		btnStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each action only sets handle before sending; docId, turnNode and the other
				// fields are taken as they stand at send time.
				handle = "3"; // 终止
				handleDocuments();
			}
		});

		llBackToLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handle = "2"; // 驳回
				handleDocuments();
			}
		});

		llBackToAny.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handle = "4"; // 驳回到指定节点
				// Closes an open instance first so the popup is re-shown centred, then attaches a
				// fresh adapter over backList.
				if (backWindow.isShowing()) {
					backWindow.dismiss();
				}
				backWindow.showAtLocation(
						(View) findViewById(R.id.ll_borrow_info), Gravity.CENTER, 0,
						0);
				backgroundAlpha(0.8F);// 设置背景半透明
				backWindowAdapter = new BackWindowAdapter(backList);
				lvBackWindow.setAdapter(backWindowAdapter);
			}
		});

		btnPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handle = "1"; // 通过

				// With isNeedKjkm "1", an empty subject text blocks the send and shows a tip; with
				// any other value, pass is sent right away.
				accountant = String.valueOf(tvAccountant.getText());

				if (isNeedKjkm.equals("1")) { // 需要会计科目
					if (accountant.equals("")) { // 未选择
						Toast.makeText(BorrowInfoActivity.this,
								R.string.label_borrow_info_accountant_tip,
								Toast.LENGTH_SHORT).show();
					} else {
						handleDocuments();
					}
				} else {
					handleDocuments();
				}

			}
		});

		tvAccountant.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every open starts again at the root: node "", depth 0, and a new map whose key
				// "0" maps to "", so back from depth 1 returns to the root list.
				accountantNode = "";
				page = 0;
				lastAccountant = new HashMap<String, String>();
				lastAccountant.put(String.valueOf(page), accountantNode);
				loadAccountantData();
			}
		});
	}

	/**
	 * 初始化点击驳回自定义弹出框
	 */
	private void initBackWindow() {
		View backWindowView = getLayoutInflater().inflate(
				R.layout.borrow_info_back_window, null);

		lvBackWindow = (ListView) backWindowView
				.findViewById(R.id.lv_borrow_info_back_window);
		lvBackWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: a row with sort "2" and taskName "T" gives "2_T"; handle is already "4"
				// from the button that opened this popup.
				turnNode = backList.get(position).get("sort") + "_"
						+ backList.get(position).get("taskName");
				handleDocuments();
			}
		});

		// 获取屏幕分辨率
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Example: widthPixels 1080 gives 1080*12 = 12960, and 12960/13 = 996 with integer
		// division.
		width = displayMetrics.widthPixels * 12 / 13;

		backWindow = new PopupWindow(backWindowView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background lets touches outside the popup and the back key close it on older
		// platform versions.
		backWindow.setBackgroundDrawable(new BitmapDrawable());
		// Restores full opacity however the popup closes, undoing the 0.8 set when it was shown.
		backWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1.0F); // 取消背景半透明
			}
		});
	}

	/**
	 * 初始化转会计科目自定义弹出框
	 */
	private void initAccountantWindow() {
		View accountantWindowView = getLayoutInflater().inflate(
				R.layout.borrow_info_accountant_window, null);

		tvAccountantWindowTitle = (TextView) accountantWindowView
				.findViewById(R.id.tv_borrow_info_accountant_window_title);
		tvAccountantWindowBack = (TextView) accountantWindowView
				.findViewById(R.id.tv_borrow_info_accountant_window_back);
		lvAccountantWindow = (ListView) accountantWindowView
				.findViewById(R.id.lv_borrow_info_accountant_window);
		llAccountantWindowCenter = (LinearLayout) accountantWindowView
				.findViewById(R.id.ll_borrow_info_accountant_window_center);

		lvAccountantWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: at the root (page 0) a click on id "1001", text "A" makes page 1,
				// stores "1" -> "1001" and "1_text" -> "A", then either picks it or loads its
				// children.
				page++;
				accountantNode = String.valueOf(accountantList.get(position)
						.get("id"));
				boolean leaf = Boolean.valueOf(accountantList.get(position)
						.get("leaf"));
				String text = String.valueOf(accountantList.get(position).get(
						"text"));
				lastAccountant.put(String.valueOf(page), accountantNode);
				lastAccountant.put(page + "_text", text);

				// A leaf ends the walk: its text becomes the chosen subject and the popup closes.
				if (leaf) { // 叶子节点
					tvAccountant.setText(text);
					accountantWindow.dismiss();
				} else { // 不是叶子节点
					tvAccountantWindowTitle.setText(text);
					loadAccountantData();
				}
			}
		});

		tvAccountantWindowBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes up one level, taking the node id stored for that depth. For example, from
				// page 2 it returns to page 1 and reloads node "1001"; from page 1 it returns to
				// page 0, whose stored "" brings back the root styling.
				page--;
				accountantNode = String
						.valueOf(lastAccountant.get(String.valueOf(page)));
				loadAccountantData();
			}
		});

		// 获取屏幕分辨率
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		width = displayMetrics.widthPixels * 12 / 13;

		accountantWindow = new PopupWindow(accountantWindowView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		accountantWindow.setBackgroundDrawable(new BitmapDrawable());
		accountantWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1.0F); // 取消背景半透明
			}
		});
	}

	/**
	 * 解析数据
	 */
	private void initData(JSONObject data) {
		try {
			// The back list, docId and isNeedKjkm are read only in "0" mode, where the action area
			// is shown.
			if (flag.equals("0")) {
				JSONArray backTaskList = data.getJSONArray("backTaskList");
				for (int i = 0; i < backTaskList.length(); i++) {
					JSONObject jsonObject = backTaskList.getJSONObject(i);
					String displayName = jsonObject.getString("DISPLAY_NAME");
					String taskName = jsonObject.getString("TASK_NAME");
					String sort = jsonObject.getString("sort");

					Map<String, String> map = new HashMap<String, String>();
					map.put("displayName", displayName);
					map.put("taskName", taskName);
					map.put("sort", sort);
					backList.add(map);
				}

				docId = data.getString("docId");
				isNeedKjkm = data.getString("isNeedKjkm");
				if (isNeedKjkm.equals("1")) { // 需要转会计科目
					llAccountant.setVisibility(View.VISIBLE);
				} else { // 不需要转会计科目
					llAccountant.setVisibility(View.GONE);
				}
			}

			// Setting tvMoney below fires the amount watcher, which fills the uppercase amount
			// view.
			JSONObject bxdBeanJson = data.getJSONObject("bxdBean");

			String theDate = bxdBeanJson.getString("theDate"); // 申请日期

			String bmBH = bxdBeanJson.getString("bmBH"); // 部门编号

			String bmName = bxdBeanJson.getString("bm_Name"); // 部门名称

			String rsbh = bxdBeanJson.getString("rsbh"); // 上次借款人编号

			String rsName = bxdBeanJson.getString("rs_Name"); // 上次借款人名称

			String skdw = bxdBeanJson.getString("skdw"); // 借款单位

			String summary = bxdBeanJson.getString("summary"); // 借款事由

			String quantity = bxdBeanJson.getString("quantity"); // 借款金额

			tvTime.setText(theDate);
			tvDept.setText(bmBH + "_" + bmName);
			tvLastPerson.setText(rsbh + "_" + rsName);
			tvCompany.setText(skdw);
			tvReason.setText(summary);
			tvMoney.setText(quantity);

			String applyMan = data.getString("applyMan");
			tvWriter.setText(applyMan);

			// Finished steps go in first with passed true, then pending assignees with passed
			// false, so processList keeps finished steps ahead of pending ones.
			int histCnt = data.getInt("histCnt");
			if (histCnt > 0) {
				JSONArray auditHists = data.getJSONArray("auditHists");
				for (int i = 0; i < auditHists.length(); i++) {
					JSONObject jsonObject = auditHists.getJSONObject(i);
					String num = jsonObject.getString("num");
					String nodeName = jsonObject.getString("nodeName");

					ProcessInfo processInfo = new ProcessInfo();
					processInfo.setNum(num);
					processInfo.setUserName(nodeName);
					processInfo.setPassed(true);
					processList.add(processInfo);
				}
			}

			int assigneCnt = data.getInt("assigneCnt");
			if (assigneCnt > 0) {
				JSONArray assigneList = data.getJSONArray("assigneList");
				for (int i = 0; i < assigneList.length(); i++) {
					JSONObject jsonObject = assigneList.getJSONObject(i);
					String num = jsonObject.getString("num");
					String nodeName = jsonObject.getString("nodeName");

					ProcessInfo processInfo = new ProcessInfo();
					processInfo.setNum(num);
					processInfo.setUserName(nodeName);
					processInfo.setPassed(false);
					processList.add(processInfo);
				}
			}

			// Read without a count check; a missing array throws into the catch below, but the
			// steps already added to processList stay.
			JSONArray historyList = data.getJSONArray("historyList");
			for (int i = 0; i < historyList.length(); i++) {
				JSONObject jsonObject = historyList.getJSONObject(i);
				String time = jsonObject.getString("time");
				String trueName = jsonObject.getString("trueName");
				String remark = jsonObject.getString("remark");
				String nodeName = jsonObject.getString("nodeName");
				String opinion = jsonObject.getString("opinion");

				RecordInfo recordInfo = new RecordInfo();
				recordInfo.setResult(remark);
				recordInfo.setUserName(trueName);
				recordInfo.setOpinion(opinion);
				recordInfo.setTime(time);
				recordInfo.setTaskName(nodeName);
				recordList.add(recordInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 会计科目
	 */
	private void loadAccountantData() {
		// A new list for each level, so rows of the previous level are dropped; the response
		// listener appends into this list.
		accountantList = new ArrayList<Map<String, String>>();

		progressDialog = new ProgressDialog(BorrowInfoActivity.this,
				R.string.loading_data);
		progressDialog.setRoundDialog();
		progressDialog.startDialog();

		Map<String, Object> params = new HashMap<String, Object>();
		// "" asks for the root level; otherwise the id of the node to expand.
		params.put("node", accountantNode);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_BORROW_INFO_ACCOUNTANT, params,
				new getAccountantResponseListener()));
	}

	/**
	 * 处理单据
	 */
	private void handleDocuments() {
		// Reads the opinion and subject text at send time, so edits made after opening a popup are
		// included.
		opinionContent = String.valueOf(etOpinions.getText());
		accountant = String.valueOf(tvAccountant.getText());

		progressDialog = new ProgressDialog(BorrowInfoActivity.this,
				R.string.loading_data);
		progressDialog.setRoundDialog();
		progressDialog.startDialog();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("result", handle);
		params.put("docId", docId);
		params.put("taskId", taskId);
		params.put("description", opinionContent);
		params.put("isNeedKjkm", isNeedKjkm);
		params.put("kjkm", accountant);
		// Holds the last chosen reject target, or "" if none was picked.
		params.put("nodeName", turnNode);
		params.put("orgNo", LoginMessage.getOrgNo());

		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_BORROW_INFO_HANDLE, params,
				new handleResponseListener()));
	}

	/**
	 * 显示转会计科目自定义弹出框
	 */
	private void showAccountantWindow() {
		// The root call opens the popup unless it is already showing and hides back; deeper levels
		// reuse the open popup, show back, and take their title from lastAccountant at the current
		// depth.
		if (accountantNode.equals("")) { // 第一次显示
			if (!accountantWindow.isShowing()) {
				accountantWindow.showAtLocation(
						(View) findViewById(R.id.ll_borrow_info), Gravity.CENTER, 0,
						0);
				backgroundAlpha(0.8F);// 设置背景半透明
			}
			tvAccountantWindowTitle
					.setText(R.string.label_borrow_info_accountant_tip);
			tvAccountantWindowBack.setVisibility(View.GONE);
			llAccountantWindowCenter
					.setBackgroundResource(R.drawable.shape_borrow_info_accountant_window_center);
		} else {
			tvAccountantWindowTitle.setText(String.valueOf(lastAccountant
					.get(page + "_text")));
			tvAccountantWindowBack.setVisibility(View.VISIBLE);
			llAccountantWindowCenter.setBackgroundColor(getResources()
					.getColor(R.color.color_bg));
		}

		accountantWindowAdapter = new AccountantWindowAdapter(accountantList);
		lvAccountantWindow.setAdapter(accountantWindowAdapter);

		// Measures the first row to cap the list height; this needs at least one row, and the
		// listener calls this method only when data is non-empty.
		View itemView = accountantWindowAdapter.getView(0, null,
				lvAccountantWindow);
		// measure(0, 0) passes UNSPECIFIED for both sides, so the row reports its natural height.
		itemView.measure(0, 0);
		int itemHeight = itemView.getMeasuredHeight();

		ViewGroup.LayoutParams params = lvAccountantWindow.getLayoutParams();
		// Example: with rows 120 px tall and 10 rows, the list is fixed at 720 px and scrolls;
		// with 6 rows or fewer it wraps its content.
		if (accountantList.size() > 6) {
			params.height = itemHeight * 6;
			lvAccountantWindow.setLayoutParams(params);
		} else {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			lvAccountantWindow.setLayoutParams(params);
		}
	}

	/**
	 * 背景半透明
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window: 0.8 while a popup is shown, 1.0 again on
		// dismiss.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * 点击其他区域隐藏键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches that no child view consumed; it hides the keyboard, then defers
		// to the default handling.
		if (this.getCurrentFocus() != null
				&& this.getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							this.getCurrentFocus().getApplicationWindowToken(),
							0); // 强制隐藏键盘
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes without setResult, so the caller gets the platform default RESULT_CANCELED,
		// unlike reject or stop, which set RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 会计科目监听接口
	private class getAccountantResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			// Stopped before parsing so the dialog closes even if the body is malformed.
			progressDialog.stopDialog();

			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONArray data = response.getJSONArray("data");
					// An empty level shows a toast and leaves the popup as it was.
					if (data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							String id = jsonObject.getString("id");
							String text = jsonObject.getString("text");
							String leaf = jsonObject.getString("leaf");

							Map<String, String> map = new HashMap<String, String>();
							map.put("id", id);
							map.put("text", text);
							map.put("leaf", leaf);

							accountantList.add(map);
						}
						showAccountantWindow();
					} else {
						Toast.makeText(BorrowInfoActivity.this, "没有数据",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BorrowInfoActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Maps timeouts and server errors to their own messages; any other error gets the
			// generic message.
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(BorrowInfoActivity.this,
						R.string.out_of_time, Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(BorrowInfoActivity.this,
						R.string.fail_service, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BorrowInfoActivity.this, R.string.fail_apply,
						Toast.LENGTH_SHORT).show();
			}
			progressDialog.stopDialog();
		}
	}

	// 处理单据监听接口
	private class handleResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			progressDialog.stopDialog();

			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					String succ = data.getString("success");
					// An empty data.success string counts as failure and keeps the screen open; a
					// non-empty one is shown as the toast for reject and stop.
					if (!succ.equals("")) {
						// Pass opens the result screen; the other codes return RESULT_OK to the
						// caller. Both close this screen.
						if (handle.equals("1")) { // 通过提交
							Intent intent = new Intent();
							intent.setClass(BorrowInfoActivity.this,
									DocumentsResultActivity.class);
							startActivity(intent);
							BorrowInfoActivity.this.finish();
						} else { // 驳回、终止
							Toast.makeText(BorrowInfoActivity.this, succ,
									Toast.LENGTH_SHORT).show();
							BorrowInfoActivity.this.setResult(RESULT_OK);
							BorrowInfoActivity.this.finish();
						}
					} else {
						Toast.makeText(BorrowInfoActivity.this, R.string.fail_data,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BorrowInfoActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(BorrowInfoActivity.this,
						R.string.out_of_time, Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(BorrowInfoActivity.this,
						R.string.fail_service, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BorrowInfoActivity.this, R.string.fail_apply,
						Toast.LENGTH_SHORT).show();
			}
			progressDialog.stopDialog();
		}
	}

	// 点击驳回自定义弹出框适配器
	private class BackWindowAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Keeps the list passed in; BackWindowAdapter is rebuilt over backList each time the popup
		 * opens.
		 */
		private ArrayList<Map<String, String>> list;
		private ViewHolder holder = null;

		public BackWindowAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(BorrowInfoActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row map; click handlers read backList or
			// accountantList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the tag holder, so only new rows are inflated.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.listitem_borrow_info_back_window, null);

				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_borrow_info_back_window_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String displayName = String.valueOf(list.get(position).get(
					"displayName"));

			holder.tvName.setText(displayName);

			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
		}

	}

	// 会计科目自定义弹出框适配器
	private class AccountantWindowAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Map<String, String>> list;
		private ViewHolder holder = null;

		public AccountantWindowAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(BorrowInfoActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.listitem_borrow_info_accountant_window, null);

				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_borrow_info_accountant_window_name);

				holder.imgvLine = (ImageView) convertView
						.findViewById(R.id.imgv_item_borrow_info_accountant_window_line);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String text = String.valueOf(list.get(position).get("text"));

			holder.tvName.setText(text);

			// Hides the divider under the last row only; it must be made visible again on other
			// rows, because recycled views keep their earlier state.
			if (position == list.size() - 1) {
				holder.imgvLine.setVisibility(View.GONE);
			} else {
				holder.imgvLine.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
			public ImageView imgvLine;
		}

	}

}
