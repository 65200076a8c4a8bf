/*
 * Loads one approval document for the task id passed in the intent, shows it on two swipeable
 * pages, and sends the approver's decision back to the server. getLoadConfig posts the task id,
 * the intent's flag and the login credentials. onLoadFinish then builds the views and hands the
 * reply to initData, which fills the fields, the page-2 list, the return-node list and the process
 * and record lists. The stop, back and pass controls first store an action in handle, then call
 * handleDocuments, whose reply handleResponseListener turns into navigation or a toast. The flag
 * value "0" enables the opinion box and bottom-bar switching; any other value makes page 2
 * read-only.
 */
package com.sydanix.mobilehrp.ui.approve.wasting;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.MyPagerAdapter;
import com.sydanix.mobilehrp.bean.approve.ProcessInfo;
import com.sydanix.mobilehrp.bean.approve.RecordInfo;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.approve.DocumentsProcessActivity;
import com.sydanix.mobilehrp.ui.approve.DocumentsResultActivity;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobilehrp.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批——报废审批
 */
public class WastingInfoActivity extends LoadingBaseActivity {

	/**
	 * payid through fkbl1 are copied from documentsInfo in initData and sent back unchanged in
	 * handleDocuments. lastNode starts as "" and is not reassigned in this class, so the request
	 * carries an empty string rather than null. handle holds the action chosen by a button and is
	 * read by both the request and the reply listener.
	 */
	private String taskId, handle, isfq, fkId, inputName, fkbl1, lastNode = "",
			turnNode, opinionContent, payDate, theMonth, bmName, operator,
			providerName, reasonContext, money, payid, flag, payMoney;

	/*
	 * 公用头部
	 */
	private RadioButton rbPage1, rbPage2;

	/*
	 * ViewPager布局
	 */
	private ViewPager vpMain;
	/**
	 * The two inflated pages in ViewPager order: position 0 is the document summary and position 1
	 * is the item list with the opinion box, matching rbPage1 and rbPage2.
	 */
	private List<View> viewList;

	/**
	 * Written by onPageSelected and read by onKeyDown to decide whether back leaves the screen or
	 * returns to page 0.
	 */
	private int index = 0; // 当前页面

	/*
	 * 底部布局
	 */
	private Button btnNext, btnSave, btnCommit, btnStop, btnPass;
	/**
	 * When flag is "0", onPageSelected swaps llBottom1 and llBottom3 so each page shows its own
	 * button bar.
	 */
	private LinearLayout llBackToLast, llBackToAny, llBottom1, llBottom2,
			llBottom3,llBottom;

	private ListView lvBackWindow;// 退回至任意节点弹出窗的列表
	/**
	 * Popup width in pixels, set to 12/13 of the screen width in initBackWindow.
	 */
	private int width;
	private BackWindowAdapter backWindowAdapter;
	private PopupWindow backWindow;

	/*
	 * 页面1布局
	 */
	private TextView tvPage1Time, tvPage1Month, tvPage1Department,
			tvPage1LastPerson, tvPage1Writer, tvPage1Company, tvPage1Reason,
			tvPage1MoneyCapital;
	private TextView tvPage1Money;

	/*
	 * 页面2布局
	 */
	private EditText etPage2Opinions;
	private ListView lvPage2;
	/**
	 * Each entry has the keys displayName, shown in the popup, and taskName, sent as turnNode.
	 */
	private ArrayList<Map<String, String>> backList; // 当前流程任意节点列表
	private ArrayList<Map<String, String>> page2List;// 报废品种列表
	private LinearLayout llPage2Opinion;

	/**
	 * Filled with passed approvers from auditHistory first, then pending assignees from assigne,
	 * so finished steps come before open ones.
	 */
	private ArrayList<ProcessInfo> processList;// 当前流程
	private ArrayList<RecordInfo> recordList;// 历史审批记录

	private Page2Adapter page2Adapter;

	/**
	 * Set to the current activity in init, on each load.
	 */
	public static WastingInfoActivity instance;

	private ProgressDialog progressDialog;

	/**
	 * taskId and flag must come from the intent before getLoadConfig uses them. flag must not be
	 * null, because the page and button listeners call flag.equals on it.
	 */
	@Override
	protected void onPreLoad(Bundle headerArgs) {
		super.onPreLoad(headerArgs);
		this.taskId = this.getIntent().getStringExtra("taskId");
		this.flag = this.getIntent().getStringExtra("flag");
	}

	/**
	 * authDate comes from getDate() and the credentials from LoginMessage. The same credential set
	 * is sent again by handleDocuments.
	 */
	@Override
	protected LoadConfig getLoadConfig() {
		Map<String, Object> params = new HashMap<>();
		params.put("taskId", taskId);
		params.put(
				"flag",
				flag);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());

		return new LoadConfig(
				getString(R.string.title_activity_wasting_info), "",
				AppConfig.NetWork.URI_WASTING_INFO_DETAIL, params);
	}

	/**
	 * The order matters: setContentView must run before any findViewById, init must run before
	 * initViewPager (which uses vpMain), and initData runs last because it writes into the views
	 * and lists created earlier. A reply with success false only shows msg and leaves the pages
	 * empty. A JSONException is printed and the screen stays unfilled.
	 */
	@Override
	protected void onLoadFinish(Bundle arg0, JSONObject arg1) {
		this.setContentView(R.layout.activity_wasting_info);

		this.setLeftTitle(R.string.title_activity_wasting_info);
		this.setOnHeaderRightClickListener(R.mipmap.ic_approve_process,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the current lists. If tapped before data arrives they are the
						// empty lists created in init.
						Intent intent = new Intent();
						intent.setClass(WastingInfoActivity.this,
								DocumentsProcessActivity.class);
						intent.putExtra("processList", processList);
						intent.putExtra("recordList", recordList);
						startActivity(intent);
					}
				});

		init();
		initViewPager();
		initBackWindow();

		boolean success;
		try {
			success = arg1.getBoolean("success");
			String msg = arg1.getString("msg");
			if (success) {
				initData(arg1.getJSONObject("data"));
			} else {
				Toast.makeText(WastingInfoActivity.this, msg,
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

		// Fresh lists are created on each load so that initData appends to empty collections.
		page2List = new ArrayList<>();
		backList = new ArrayList<>();
		processList = new ArrayList<>();
		recordList = new ArrayList<>();
		instance = this;

		rbPage1 = (RadioButton) findViewById(R.id.rb_wasting_info_page1);
		rbPage2 = (RadioButton) findViewById(R.id.rb_wasting_info_page2);

		vpMain = (ViewPager) this.findViewById(R.id.vp_wasting_info_main);

		btnStop = (Button) this.findViewById(R.id.btn_wasting_info_stop);
		btnPass = (Button) this.findViewById(R.id.btn_wasting_info_pass);
		btnSave = (Button) this.findViewById(R.id.btn_wasting_info_save);
		btnCommit = (Button) this.findViewById(R.id.btn_wasting_info_commit);
		btnNext = (Button) this.findViewById(R.id.btn_wasting_info_next);

		llBackToLast = (LinearLayout) this
				.findViewById(R.id.ll_wasting_info_back_to_last);
		llBackToAny = (LinearLayout) this
				.findViewById(R.id.ll_wasting_info_back_to_any);
		llBottom1 = (LinearLayout) this
				.findViewById(R.id.ll_wasting_info_bottom1);
		llBottom2 = (LinearLayout) this
				.findViewById(R.id.ll_wasting_info_bottom2);
		llBottom3 = (LinearLayout) this
				.findViewById(R.id.ll_wasting_info_bottom3);
		llBottom = (LinearLayout) this.findViewById(R.id.ll_wasting_info_bottom);
		rbPage1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vpMain.setCurrentItem(0);
			}
		});
		rbPage2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vpMain.setCurrentItem(1);
			}
		});

		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In flag "0" mode this button only moves forward to page 1. Otherwise it toggles
				// between pages, for example 1 → 0 and 0 → 1.
				if (flag.equals("0")) {
					vpMain.setCurrentItem(1);
				} else {
					if (vpMain.getCurrentItem() == 0) {
						vpMain.setCurrentItem(1);
					} else {
						vpMain.setCurrentItem(0);
					}
				}
			}
		});

		btnStop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// handle must be set before handleDocuments, because the request and the reply
				// listener both read it. Any argument other than "any" makes turnNode empty.
				handle = "stop";
				handleDocuments("stop");
			}
		});

		llBackToLast.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back to the previous node: handle is "back" and turnNode is sent as "".
				handle = "back";
				handleDocuments("last");
			}
		});

		llBackToAny.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This sends no request yet. The request goes out when a node is tapped in the
				// popup (see initBackWindow), which relies on handle already being "back". A
				// showing popup is dismissed first so it is not shown twice. The background is
				// dimmed, and the adapter is rebuilt from backList each time.
				handle = "back";
				if (backWindow.isShowing()) {
					backWindow.dismiss();
				}
				backWindow.showAtLocation(
						(View) findViewById(R.id.ll_wasting_info),
						Gravity.CENTER, 0, 0);
				backgroundAlpha((float) 0.8);// 背景透明度
				backWindowAdapter = new BackWindowAdapter(backList);
				lvBackWindow.setAdapter(backWindowAdapter);
			}
		});
		

		btnPass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// "next" is the only handle value for which the reply listener opens the result
				// screen.
				handle = "next";
				handleDocuments("next");
			}
		});
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		// Pages are inflated without a parent and added to the pager through MyPagerAdapter. The
		// page listener is attached after setCurrentItem(0), so the first bottom-bar and radio
		// state come from the layouts, not from onPageSelected.
		viewList = new ArrayList<View>();

		LayoutInflater inflater = getLayoutInflater();

		View page1 = inflater.inflate(R.layout.wasting_info_page1, null);
		View page2 = inflater.inflate(R.layout.wasting_info_page2, null);

		viewList.add(page1);
		viewList.add(page2);

		page1Init(page1);
		page2Init(page2);

		vpMain.setAdapter(new MyPagerAdapter(viewList));
		vpMain.setCurrentItem(0);

		vpMain.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Keeps the radio buttons and bottom controls in sync with swipes as well as taps.
				// With flag "0" the bars swap; otherwise only btnNext's label changes.
				switch (arg0) {
				case 0:
					if (flag.equals("0")) {
						llBottom1.setVisibility(View.GONE);
						llBottom3.setVisibility(View.VISIBLE);
					} else {
						btnNext.setText("下一页");
					}

					rbPage1.setChecked(true);
					break;
				case 1:
					if (flag.equals("0")) {
						llBottom1.setVisibility(View.VISIBLE);
						llBottom3.setVisibility(View.GONE);
					} else {
						btnNext.setText("上一页");
					}

					rbPage2.setChecked(true);
					break;
				}
				index = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	/**
	 * 页面1初始化
	 * 
	 * @param page1
	 *            页面1的View
	 */
	private void page1Init(View page1) {
		tvPage1Time = (TextView) page1
				.findViewById(R.id.tv_wasting_info_page1_time);
		tvPage1Month = (TextView) page1
				.findViewById(R.id.tv_wasting_info_page1_month);
		tvPage1Department = (TextView) page1
				.findViewById(R.id.tv_wasting_info_page1_department);
		tvPage1LastPerson = (TextView) page1
				.findViewById(R.id.tv_wasting_info_page1_last_person);
		tvPage1Writer = (TextView) page1
				.findViewById(R.id.tv_wasting_info_page1_writer);
		tvPage1Company = (TextView) page1
				.findViewById(R.id.tv_wasting_info_page1_company);
		tvPage1Reason = (TextView) page1
				.findViewById(R.id.tv_wasting_info_page1_reason);
		tvPage1MoneyCapital = (TextView) page1
				.findViewById(R.id.tv_wasting_info_page1_money_capital);
		tvPage1Money = (TextView) page1
				.findViewById(R.id.tv_wasting_info_page1_money);

		// Cuts the amount to two decimals without rounding and updates the capital-amount view
		// through MoneyUtil.toChinese. For example, "123.4567" has 8 characters with the dot at
		// index 3, so 8-1-3 = 4 > 2 and substring(0, 6) gives "123.45". That setText fires this
		// watcher again, and then 6-1-3 = 2, so it stops.
		tvPage1Money.addTextChangedListener(new TextWatcher() {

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
				money = String.valueOf(tvPage1Money.getText());
				if (money.contains(".")) {
					if (money.length() - 1 - money.indexOf(".") > 2) {
						money = money.substring(0, money.indexOf(".") + 3);
						tvPage1Money.setText(money);
					}
					tvPage1MoneyCapital.setText(MoneyUtil
							.toChinese(money));
				} else {
					tvPage1MoneyCapital.setText(MoneyUtil
							.toChinese(money));
				}
			}
		});

	}

	/**
	 * 页面2初始化
	 * 
	 * @param page2
	 *            页面2的View
	 */
	private void page2Init(View page2) {
		etPage2Opinions = (EditText) page2
				.findViewById(R.id.et_wasting_info_page2_opinions);
		llPage2Opinion = (LinearLayout) page2
				.findViewById(R.id.ll_wasting_info_page2_opinions);
		lvPage2 = (ListView) page2.findViewById(R.id.lv_wasting_info_page2);

		// Outside flag "0" the opinion box is disabled and hidden, so handleDocuments then sends
		// whatever text it holds.
		if (!flag.equals("0")) {
			etPage2Opinions.setEnabled(false);
			llPage2Opinion.setVisibility(View.GONE);
		}

		// 隐藏软键盘
		lvPage2.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(), 0);
				}
				return false;
			}
		});
	}

	/**
	 * A tap on a node stores that node's taskName in turnNode and sends the "any" request. The
	 * adapter list is backList itself, so backList.get(position) matches the tapped row.
	 */
	private void initBackWindow() {
		View backLayout = this.getLayoutInflater().inflate(
				R.layout.wasting_info_back_window, null);

		lvBackWindow = (ListView) backLayout
				.findViewById(R.id.lv_wasting_info_back_window);
		lvBackWindow.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				turnNode = String.valueOf(backList.get(position).get("taskName"));
				handleDocuments("any");
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer arithmetic: on a 1080-pixel-wide screen, 1080 * 12 / 13 = 996.
		width = dm.widthPixels * 12 / 13;

		// The popup is focusable and gets a background drawable so that outside touches and the
		// back key can dismiss it.
		backWindow = new PopupWindow(backLayout, width,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		backWindow.setBackgroundDrawable(new BitmapDrawable());
		// Undoes the 0.8 dimming applied when llBackToAny opened the popup.
		backWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 关闭后恢复背景透明度
				backgroundAlpha(1);
			}
		});
	}

	/**
	 * 数据初始化，填充列表
	 * 
	 * @param data
	 *            从服务器取得的信息内容
	 */
	private void initData(JSONObject data) {
		// Expects an outer object holding flag and data, and inside it documentsInfo,
		// secondSort.data, task, auditHistory, assigne and auditHistsInfo. A missing key throws
		// and is caught below, so sections parsed before the failure stay filled and later ones
		// stay empty.
		JSONObject auditHistory;
		JSONObject assigne;
		JSONObject auditHistsInfo;
		try {
			// This local boolean hides the String field flag within this method.
			boolean flag = data.getBoolean("flag");
			if (flag) {
				// From here on, data refers to the inner payload object.
				data = data.getJSONObject("data");
				/*
				 * 填充页面1数据
				 */
				JSONObject documentsInfo = data.getJSONObject("documentsInfo");
				payid = documentsInfo.getString("payid");
				isfq = documentsInfo.getString("isfq");
				fkId = documentsInfo.getString("fkId");
				inputName = documentsInfo.getString("inputName");
				fkbl1 = documentsInfo.getString("fkbl1");
				payDate = documentsInfo.getString("payDate");
				theMonth = documentsInfo.getString("theMonth");
				bmName = documentsInfo.getString("bmName");
				operator = documentsInfo.getString("operator");
				providerName = documentsInfo.getString("providerName");
				reasonContext = documentsInfo.getString("reasonContext");
				payMoney = documentsInfo.getString("payMoney");

				/*
				 * 填充页面2数据
				 */
				JSONObject secondSort = data.getJSONObject("secondSort");
				JSONArray page2 = secondSort.getJSONArray("data");

				// Server keys are renamed for Page2Adapter: amount stays "amount" and sort_name
				// becomes "sortName".
				for (int i = 0; i < page2.length(); i++) {
					JSONObject object = page2.getJSONObject(i);
					String money = object.getString("amount");
					String type = object.getString("sort_name");

					Map<String, String> map = new HashMap<>();

					map.put("amount", money);
					map.put("sortName", type);

					page2List.add(map);
				}

				tvPage1Time.setText(payDate);
				tvPage1Month.setText(theMonth);
				tvPage1Department.setText(bmName);
				tvPage1LastPerson.setText(operator);
				tvPage1Writer.setText(inputName);
				tvPage1Company.setText(providerName);
				tvPage1Reason.setText(reasonContext);
				// Setting the amount fires the TextWatcher from page1Init, which truncates it and
				// fills the capital-amount view.
				tvPage1Money.setText(payMoney);

				page2Adapter = new Page2Adapter(page2List);
				lvPage2.setAdapter(page2Adapter);

				/*
				 * 当前流程任意节点列表
				 */
				JSONArray task = data.getJSONArray("task");
				// The order is kept as received, so popup row positions match the server's task
				// array.
				for (int i = 0; i < task.length(); i++) {
					JSONObject object = task.getJSONObject(i);
					String displayName = object.getString("DISPLAY_NAME");
					String taskName = object.getString("TASK_NAME");

					Map<String, String> map = new HashMap<>();

					map.put("displayName", displayName);
					map.put("taskName", taskName);

					backList.add(map);
				}

				/**
				 * 当前流程列表
				 */
				auditHistory = data.getJSONObject("auditHistory");
				int auditHistorySize = auditHistory.getInt("size");

				// size only controls whether the array is read at all. When it is positive, every
				// element of data is read, whatever size says.
				if (auditHistorySize > 0) {
					JSONArray history = auditHistory.getJSONArray("data");

					for (int i = 0; i < history.length(); i++) {
						JSONObject object = history.getJSONObject(i);
						String num = object.getString("num");
						String userName = object.getString("USER_NAME");

						ProcessInfo processInfo = new ProcessInfo();

						processInfo.setNum(num);
						processInfo.setUserName(userName);
						// passed is true for completed approvers and false for the assignees added
						// below.
						processInfo.setPassed(true);

						processList.add(processInfo);
					}
				}

				assigne = data.getJSONObject("assigne");
				int assigneSize = assigne.getInt("size");

				if (assigneSize > 0) {
					JSONArray assign = assigne.getJSONArray("data");
					for (int i = 0; i < assign.length(); i++) {
						JSONObject object = assign.getJSONObject(i);
						String num = object.getString("num");
						String userName = object.getString("assignee");

						ProcessInfo processInfo = new ProcessInfo();

						processInfo.setNum(num);
						processInfo.setUserName(userName);
						processInfo.setPassed(false);

						processList.add(processInfo);
					}
				}

				/**
				 * 历史审批记录
				 */
				auditHistsInfo = data.getJSONObject("auditHistsInfo");
				int auditHistsInfoSize = auditHistsInfo.getInt("size");

				if (auditHistsInfoSize > 0) {
					JSONArray history = auditHistsInfo.getJSONArray("data");

					// Each record keeps result, user, opinion, time and task name as strings from
					// the server.
					for (int i = 0; i < history.length(); i++) {
						JSONObject object = history.getJSONObject(i);
						String result = object.getString("OPINION_RESULT");
						String userName = object.getString("USER_NAME");
						String opinion = object.getString("OPINION");
						String time = object.getString("OPINION_TIME");
						String taskName = object.getString("OPINION_TASKNAME");

						RecordInfo recordInfo = new RecordInfo();

						recordInfo.setResult(result);
						recordInfo.setUserName(userName);
						recordInfo.setOpinion(opinion);
						recordInfo.setTime(time);
						recordInfo.setTaskName(taskName);

						recordList.add(recordInfo);
					}
				}
			} else {
				Toast.makeText(WastingInfoActivity.this, "数据错误",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 处理流程
	 * 
	 * @param flag
	 *            为 any 时提交所选的退回节点 turnNode，否则 turnNode 为空
	 */
	private void handleDocuments(String flag) {
		// The opinion is read at call time, so text typed after page 2 opened is included. A new
		// progress dialog is created on each call; both reply callbacks stop it.
		opinionContent = String.valueOf(etPage2Opinions.getText());

		progressDialog = new ProgressDialog(this, R.string.loading_processing);
		progressDialog.setRoundDialog();
		progressDialog.startDialog();

		Map<String, Object> params = new HashMap<>();

		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("taskId", taskId);
		params.put("payId", payid);
		params.put("handle", handle);
		params.put("opinionContent", opinionContent);
		params.put("isFq", isfq);
		params.put("fkId", fkId);
		params.put("inputName", inputName);
		params.put("fkbl1", fkbl1);
		params.put("lastNode", lastNode);
		params.put("orgNo", LoginMessage.getOrgNo());

		// This parameter is the action argument and hides the field flag. Only "any" sends the
		// node picked in the popup.
		if (flag.equals("any")) {
			params.put("turnNode", turnNode);
		} else {
			params.put("turnNode", "");
		}

		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_WASTING_INFO_HANDLE, params,
				new handleResponseListener());

		// The request is asynchronous, and the result arrives in handleResponseListener.
		Netroid.addRequest(request);
	}

	/**
	 * 设置当前activity的透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, dimming it behind the popup.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	// 隐藏软键盘
	public boolean onTouchEvent(MotionEvent event) {
		// 点击屏幕空白处的处理
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			// Runs only for touches that no child view consumed, for example on empty space.
			InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	// 实现按返回键回退页面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getRepeatCount() == 0 ignores auto-repeat from a held key. The event is consumed in both
		// branches, so the default back handling never runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) // 点击返回键
				&& event.getRepeatCount() == 0) {
			if (index == 0) {
				/*
				 * 返回审批列表页
				 */
				this.finish();
			} else {// 回到第一页
				vpMain.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 报废品种列表的适配器
	 */
	private class Page2Adapter extends BaseAdapter {
		/**
		 * getItem returns the position rather than the map, and getView reads list directly.
		 */
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		private ViewHolder holder = null;

		public Page2Adapter(ArrayList<Map<String, String>> mlist) {
			list = mlist;
			mInflater = LayoutInflater.from(WastingInfoActivity.this);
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
			// Recycles row views: a new row is inflated only when convertView is null, otherwise
			// its ViewHolder is reused from the tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.listitem_wasting_info_page2, null);

				holder.tvItemType = (TextView) convertView
						.findViewById(R.id.tv_item_wasting_info_page2_type);
				holder.tvItemMoney = (TextView) convertView
						.findViewById(R.id.tv_item_wasting_info_page2_money);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String type = String.valueOf(list.get(position).get("sortName"));
			String money = String.valueOf(list.get(position).get("amount"));

			holder.tvItemType.setText(type);
			// Rows show the amount through MoneyUtil.getMoneyWith2Decimal instead of the raw
			// server string.
			holder.tvItemMoney.setText(MoneyUtil.getMoneyWith2Decimal(money));

			return convertView;
		}

		class ViewHolder {
			public TextView tvItemType;
			public TextView tvItemMoney;

		}
	}

	/**
	 * Lists the return nodes by displayName. The click handler reads taskName at the same position
	 * in backList.
	 */
	private class BackWindowAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		private ViewHolder holder = null;

		public BackWindowAdapter(ArrayList<Map<String, String>> mlist) {
			list = mlist;
			mInflater = LayoutInflater.from(WastingInfoActivity.this);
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
						R.layout.listitem_wasting_info_back_window, null);

				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_wasting_info_back_window_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String name = String.valueOf(list.get(position).get("displayName"));

			holder.tvName.setText(name);

			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
		}
	}

	/**
	 * Both success and data.flag must be true before result is read. result is read for every
	 * action, so if it is missing the exception is caught and the screen stays open.
	 */
	private class handleResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			progressDialog.stopDialog();
			try {
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");

				if (success) {
					JSONObject data = response.getJSONObject("data");

					boolean flag = data.getBoolean("flag");
					if (flag) {
						String result = data.getJSONObject("data").getString(
								"result");
						// Pass opens the result screen. Stop and back show result, set RESULT_OK
						// and close this screen.
						if (handle.equals("next")) {// 退回和终止不跳转结果页
							Intent intent = new Intent();
							intent.setClass(WastingInfoActivity.this,
									DocumentsResultActivity.class);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(WastingInfoActivity.this, result,
									Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}
					} else {
						Toast.makeText(WastingInfoActivity.this, "数据错误",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(WastingInfoActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// The error type decides the toast text, and the dialog is stopped afterwards so the
			// user can retry.
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(WastingInfoActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(WastingInfoActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(WastingInfoActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}

			progressDialog.stopDialog();

		}

	}

}
