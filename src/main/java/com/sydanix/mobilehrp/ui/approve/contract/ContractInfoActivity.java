/*
 * Shows a contract countersign document loaded from the server and, when flag is "0", lets the
 * user pass it, stop it, or send it back to the previous node or to a chosen earlier node.
 * onPreLoad reads the intent and splits actionUrl into a key/value pair, and getLoadConfig sends
 * these with the login fields to fetch the details. onLoadFinish binds the views, builds the
 * send-back popup, then fills the text, backList, processList and recordList from the response.
 * Each action sets handle, and for a chosen node turnNode, and handleDocuments posts them with
 * docId and the typed opinion; handleResponseListener closes the screen once the server confirms.
 */
package com.sydanix.mobilehrp.ui.approve.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.sydanix.mobilehrp.bean.approve.ApproveTypeInfo;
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

public class ContractInfoActivity extends LoadingBaseActivity {

	/**
	 * Static reference to the live screen, assigned in init once the layout is loaded; it stays
	 * null until the first successful load.
	 */
	public static ContractInfoActivity instance = null;

	private TextView tvTime, tvApplyDept, tvName, tvProject, tvUndertakeDept,
			tvUndertakePerson, tvJoinPerson, tvBidType, tvBidCompany,
			tvWinCompany, tvWinPrice, tvUserDept, tvMoney, tvBidExplain,
			tvPerformDeadline, tvPerformPlace, tvBreakFirst, tvBreakSecond,
			tvSolveWay, tvPayment, tvExplain;

	private EditText etOpinions;

	private Button btnStop;

	private Button btnPass;

	private Button btnSave;

	private Button btnCommit;

	private LinearLayout llBackToLast;

	private LinearLayout llBackToAny;

	private LinearLayout llBottom1;

	private LinearLayout llBottom2;

	private LinearLayout llBottom;

	private LinearLayout llOpinion;

	private ScrollView svMain;

	private ProgressDialog progressDialog;

	private ArrayList<Map<String, String>> backList;

	private PopupWindow backWindow;

	private ListView lvBackWindow;

	private BackWindowAdapter backWindowAdapter;

	private int width;

	private ArrayList<ProcessInfo> processList;

	private ArrayList<RecordInfo> recordList;

	/**
	 * handle carries the chosen action code sent as "result": "1" pass, "2" back to the previous
	 * node, "3" stop, "4" back to a chosen node. docId, isNextFgld and isNextEnd come from the
	 * detail response and are sent back unchanged.
	 */
	private String taskId, flag, docId, opinionContent, actionUrl, paramKey,
			paramValue, turnNode = "", handle, id_2, isNextFgld, isNextEnd;

	private ApproveTypeInfo approveTypeInfo = new ApproveTypeInfo();

	@Override
	protected void onPreLoad(Bundle savedInstanceState) {
		super.onPreLoad(savedInstanceState);
		// These extras must be read here, because getLoadConfig builds its request parameters from
		// these fields.
		taskId = getIntent().getStringExtra("taskId");
		flag = getIntent().getStringExtra("flag");
		id_2 = getIntent().getStringExtra("id");
		actionUrl = getIntent().getStringExtra("actionUrl");
		// dealUrl must run before getLoadConfig so that paramKey and paramValue are never null in
		// the request.
		dealUrl();
	}

	@Override
	protected LoadConfig getLoadConfig() {
		// isAppRequest is always "1". The remaining entries identify the document, copied from the
		// intent, and the logged-in user, from LoginMessage plus getDate.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("taskId", taskId);
		params.put("flag", flag);
		params.put("id", id_2);
		params.put("isAppRequest", "1");
		params.put("paramKey", paramKey);
		params.put("paramValue", paramValue);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		return new LoadConfig(
				getString(R.string.title_activity_contract_info), "",
				AppConfig.NetWork.URI_CONTRACT_INFO_DETAIL, params);
	}

	/**
	 * Takes the text between the first "?" and the first "=" as the key and everything after that
	 * "=" as the value. For example, "page?x=1&y=2" gives paramKey "x" and paramValue "1&y=2", so
	 * any further pairs stay inside the value.
	 */
	private void dealUrl() {
		if (actionUrl.contains("?")) {
			paramKey = actionUrl.substring(actionUrl.indexOf("?") + 1,
					actionUrl.indexOf("="));
			paramValue = actionUrl.substring(actionUrl.indexOf("=") + 1,
					actionUrl.length());
		} else {
			// With no query part, both are set to empty strings rather than left null.
			paramKey = "";
			paramValue = "";
		}
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject result) {
		// The layout is only set here, after loading, so every findViewById in init must run after
		// this line.
		setContentView(R.layout.activity_contract_info);
		setLeftTitle(R.string.title_activity_contract_info);
		setOnHeaderRightClickListener(R.mipmap.ic_approve_process,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ContractInfoActivity.this,
								DocumentsProcessActivity.class);
						// Both lists are passed as they are when the icon is tapped. They stay
						// empty if the load failed or initData stopped early.
						intent.putExtra("processList", processList);
						intent.putExtra("recordList", recordList);
						startActivity(intent);
					}
				});
		// init creates backList and the other lists before initData fills them, and initBackWindow
		// must exist before the back-to-any click can show it.
		init();
		initBackWindow();
		try {
			Boolean isSuccess = result.getBoolean("success");
			String msg = result.getString("msg");
			if (isSuccess) {
				// A response whose success is false still shows the screen, with empty fields and
				// a toast of the server message.
				initData(result.getJSONObject("data"));
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void init() {
		instance = ContractInfoActivity.this;
		backList = new ArrayList<Map<String, String>>();
		processList = new ArrayList<ProcessInfo>();
		recordList = new ArrayList<RecordInfo>();
		tvTime = (TextView) findViewById(R.id.tv_contract_info_time);
		tvApplyDept = (TextView) findViewById(R.id.tv_contract_info_apply_dept);
		tvName = (TextView) findViewById(R.id.tv_contract_info_name);
		tvProject = (TextView) findViewById(R.id.tv_contract_info_project);
		tvUndertakeDept = (TextView) findViewById(R.id.tv_contract_info_undertake_dept);
		tvUndertakePerson = (TextView) findViewById(R.id.tv_contract_info_undertake_person);
		tvJoinPerson = (TextView) findViewById(R.id.tv_contract_info_join_person);
		tvBidType = (TextView) findViewById(R.id.tv_contract_info_bid_type);
		tvBidCompany = (TextView) findViewById(R.id.tv_contract_info_bid_company);
		tvWinCompany = (TextView) findViewById(R.id.tv_contract_info_win_company);
		tvWinPrice = (TextView) findViewById(R.id.tv_contract_info_win_price);
		tvUserDept = (TextView) findViewById(R.id.tv_contract_info_user_dept);
		tvMoney = (TextView) findViewById(R.id.tv_contract_info_money);
		tvBidExplain = (TextView) findViewById(R.id.tv_contract_info_bid_explain);
		tvPerformDeadline = (TextView) findViewById(R.id.tv_contract_info_perform_deadline);
		tvPerformPlace = (TextView) findViewById(R.id.tv_contract_info_perform_place);
		tvBreakFirst = (TextView) findViewById(R.id.tv_contract_info_break_first);
		tvBreakSecond = (TextView) findViewById(R.id.tv_contract_info_break_second);
		tvSolveWay = (TextView) findViewById(R.id.tv_contract_info_solve_way);
		tvPayment = (TextView) findViewById(R.id.tv_contract_info_payment);
		tvExplain = (TextView) findViewById(R.id.tv_contract_info_explain);
		etOpinions = (EditText) findViewById(R.id.et_contract_info_opinions);
		btnStop = (Button) findViewById(R.id.btn_contract_info_stop);
		btnPass = (Button) findViewById(R.id.btn_contract_info_pass);
		btnSave = (Button) findViewById(R.id.btn_contract_info_save);
		btnCommit = (Button) findViewById(R.id.btn_contract_info_commit);
		llBackToLast = (LinearLayout) findViewById(R.id.ll_contract_info_back_to_last);
		llBackToAny = (LinearLayout) findViewById(R.id.ll_contract_info_back_to_any);
		llBottom1 = (LinearLayout) findViewById(R.id.ll_contract_info_bottom1);
		llBottom2 = (LinearLayout) findViewById(R.id.ll_contract_info_bottom2);
		llBottom = (LinearLayout) findViewById(R.id.ll_contract_info_bottom);
		llOpinion = (LinearLayout) findViewById(R.id.ll_contract_info_opinion);
		// Any flag other than "0" means a read-only view: the action bar and the opinion box are
		// hidden and editing is turned off.
		if (!flag.equals("0")) {
			llBottom.setVisibility(View.GONE);
			etOpinions.setEnabled(false);
			llOpinion.setVisibility(View.GONE);
		}
		svMain = (ScrollView) findViewById(R.id.sv_contract_info_main);
		svMain.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(), 0);
				}
				// Returning false lets the ScrollView still scroll after the keyboard is hidden.
				return false;
			}
		});
		// 终止
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handle = "3";
				handleDocuments();
			}
		});
		// 退回到上一环节
		llBackToLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handle = "2";
				handleDocuments();
			}
		});
		// 退回到任意环节
		llBackToAny.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handle = "4";
				// A window that is already showing is dismissed before it is shown again. The
				// dismiss listener resets the alpha to 1, and the next line dims it again.
				if (backWindow.isShowing()) {
					backWindow.dismiss();
				}
				backWindow.showAtLocation((View) findViewById(R.id.ll_contract_info),
						Gravity.CENTER, 0, 0);
				backgroundAlpha(0.8f);
				// A new adapter is made on each open over the same backList, so it shows whatever
				// initData loaded.
				backWindowAdapter = new BackWindowAdapter(backList);
				lvBackWindow.setAdapter(backWindowAdapter);
			}
		});
		// 通过
		btnPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handle = "1";
				// Clearing turnNode keeps a node picked earlier in the popup out of a pass
				// request.
				turnNode = "";
				handleDocuments();
			}
		});
	}

	// 初始化退回任意岗位窗口
	private void initBackWindow() {
		View mPopupWindowView = getLayoutInflater().inflate(
				R.layout.contract_info_back_window, null);
		lvBackWindow = (ListView) mPopupWindowView
				.findViewById(R.id.lv_contract_info_back_window);
		lvBackWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Joins sort and taskName with an underscore. For example, sort "2" and taskName
				// "audit" give "2_audit". This is sent as nodeName along with handle "4", which
				// was set when the popup opened.
				turnNode = backList.get(position).get("sort") + "_"
						+ backList.get(position).get("taskName");
				handleDocuments();
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Multiplying before dividing keeps integer precision. For example, 1080 px gives 12960 /
		// 13 = 996 px, about 92% of the screen.
		width = dm.widthPixels * 12 / 13;
		backWindow = new PopupWindow(mPopupWindowView, width,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A background drawable on the focusable popup lets outside touches and the back key
		// dismiss it on older Android versions.
		backWindow.setBackgroundDrawable(new BitmapDrawable());
		backWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	private void initData(JSONObject jsonObj) {
		try {
			// The document id, the next-step flags and the send-back targets are read only for the
			// actionable case. In read-only mode docId stays null and backList stays empty.
			if (flag.equals("0")) {
				docId = String.valueOf(jsonObj.getString("docId"));
				isNextFgld = String.valueOf(jsonObj.getString("isNextFgld"));
				isNextEnd = String.valueOf(jsonObj.getString("isNextEnd"));
				JSONArray backJsonArray = jsonObj.getJSONArray("backTaskList");
				for (int j = 0; j < backJsonArray.length(); j++) {
					JSONObject object = backJsonArray.getJSONObject(j);
					String displayName = object.getString("DISPLAY_NAME");
					String taskName = object.getString("TASK_NAME");
					String sort = object.getString("sort");
					Map<String, String> backInfo = new HashMap<String, String>();
					backInfo.put("displayName", displayName);
					backInfo.put("taskName", taskName);
					backInfo.put("sort", sort);
					backList.add(backInfo);
				}
			}
			String applyDept = jsonObj.getString("applyDept");
			String useDepts = jsonObj.getString("useDepts");
			// Everything shown except applyDept and useDepts comes from the nested counterSign
			// object. A missing key throws, and the catch below leaves the rest of the screen
			// unfilled.
			JSONObject counterSign = jsonObj.getJSONObject("counterSign");
			String applyTime = counterSign.getString("applyTime");
			String contractName = counterSign.getString("contractName");
			String projectName = counterSign.getString("projectName");
			String cbDept = counterSign.getString("cbDept");
			String cbPerson = counterSign.getString("cbPerson");
			String meetingPerson = counterSign.getString("meetingPerson");
			String tenderType = counterSign.getString("tenderType");
			// A tenderType of "0" shows the first label. Any other value, including an unexpected
			// one, shows the second.
			if (tenderType.equals("0")) {
				tenderType = "院内";
			} else {
				tenderType = "院外";
			}
			String tenderee = counterSign.getString("tenderee");
			String winBidder = counterSign.getString("winBidder");
			String bidMoney = counterSign.getString("bidMoney");
			String contractMoney = counterSign.getString("contractMoney");
			String zbDescription = counterSign.getString("zbDescription");
			String lxTime = counterSign.getString("lxTime");
			String lxPlace = counterSign.getString("lxPlace");
			String wyzrA = counterSign.getString("wyzr_a");
			String wyzrB = counterSign.getString("wyzr_b");
			String dealType = counterSign.getString("dealType");
			String payType = counterSign.getString("payType");
			String remark = counterSign.getString("remark");
			tvTime.setText(applyTime);
			tvApplyDept.setText(applyDept);
			tvName.setText(contractName);
			tvProject.setText(projectName);
			tvUndertakeDept.setText(cbDept);
			tvUndertakePerson.setText(cbPerson);
			tvJoinPerson.setText(meetingPerson);
			tvBidType.setText(tenderType);
			tvBidCompany.setText(tenderee);
			tvWinCompany.setText(winBidder);
			tvWinPrice.setText(MoneyUtil.getMoneyWith2Decimal(bidMoney));
			tvUserDept.setText(useDepts);
			tvMoney.setText(MoneyUtil.getMoneyWith2Decimal(contractMoney));
			tvBidExplain.setText(zbDescription);
			tvPerformDeadline.setText(lxTime);
			tvPerformPlace.setText(lxPlace);
			tvBreakFirst.setText(wyzrA);
			tvBreakSecond.setText(wyzrB);
			tvSolveWay.setText(dealType);
			tvPayment.setText(payType);
			tvExplain.setText(remark);
			// The counts gate the arrays. Completed history nodes are added first with
			// passed=true, then pending assignees with passed=false, so the process list runs in
			// that order.
			if (jsonObj.getInt("histCnt") > 0) {
				JSONArray processJsonArray = jsonObj
						.getJSONArray("auditHists");
				for (int j = 0; j < processJsonArray.length(); j++) {
					JSONObject object = processJsonArray.getJSONObject(j);
					String num = object.getString("num");
					String nodeName = object.getString("nodeName");
					ProcessInfo process = new ProcessInfo();
					process.setNum(num);
					process.setUserName(nodeName);
					process.setPassed(true);
					processList.add(process);
				}
			}
			if (jsonObj.getInt("assigneCnt") > 0) {
				JSONArray processJsonArray = jsonObj
						.getJSONArray("assigneList");
				for (int j = 0; j < processJsonArray.length(); j++) {
					JSONObject object = processJsonArray.getJSONObject(j);
					String num = object.getString("num");
					String nodeName = object.getString("nodeName");
					ProcessInfo process = new ProcessInfo();
					process.setNum(num);
					process.setUserName(nodeName);
					process.setPassed(false);
					processList.add(process);
				}
			}
			// recordList has no count guard, so a missing array ends parsing here.
			JSONArray recordJsonArray = jsonObj.getJSONArray("recordList");
			for (int j = 0; j < recordJsonArray.length(); j++) {
				JSONObject object = recordJsonArray.getJSONObject(j);
				String time = object.getString("time");
				String userName = object.getString("emp_name");
				String result = object.getString("flag");
				// The codes "1", "2" and "3" are shown as pass, back and stop labels. Any other
				// code is shown as the raw string.
				switch (result) {
				case "1":
					result = "通过";
					break;
				case "2":
					result = "退回";
					break;
				case "3":
					result = "终止";
					break;
				}
				String taskName = object.getString("nodeFlag");
				String opinion = object.getString("record");
				RecordInfo record = new RecordInfo();
				record.setResult(result);
				record.setUserName(userName);
				record.setOpinion(opinion);
				record.setTime(time);
				record.setTaskName(taskName);
				recordList.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleDocuments() {
		// The opinion is read at send time, so the text typed just before the tap is the one sent.
		opinionContent = String.valueOf(etOpinions.getText());
		// A new dialog is created for each request and is stopped in both listener callbacks.
		progressDialog = new ProgressDialog(ContractInfoActivity.this,
				R.string.loading_processing);
		progressDialog.setRoundDialog();
		progressDialog.startDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("result", handle);
		params.put("docId", docId);
		params.put("taskId", taskId);
		params.put("description", opinionContent);
		params.put("isNextFgld", isNextFgld);
		params.put("isNextEnd", isNextEnd);
		params.put("nodeName", turnNode);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_CONTRACT_INFO_HANDLE, params,
				new handleResponseListener()));
	}

	private class handleResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject result) {
			progressDialog.stopDialog();
			try {
				Boolean isSuccess = result.getBoolean("success");
				String msg = result.getString("msg");
				if (isSuccess) {
					JSONObject jsonObj = result.getJSONObject("data");
					String resultMsg = jsonObj.getString("success");
					// Success needs both the outer success flag and a non-empty data.success
					// string. A pass goes to the result screen, and other actions return RESULT_OK
					// to the caller with the server message.
					if (!resultMsg.equals("")) {
						if (handle.equals("1")) {
							Intent intent = new Intent();
							intent.setClass(ContractInfoActivity.this,
									DocumentsResultActivity.class);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(ContractInfoActivity.this,
									resultMsg, Toast.LENGTH_SHORT).show();
							setResult(Activity.RESULT_OK);
							finish();
						}
					} else {
						// An outer success with an empty inner message keeps the screen open so
						// the user can retry.
						Toast.makeText(ContractInfoActivity.this, "数据错误",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ContractInfoActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// The error subtype only picks the toast wording: timeout, server failure, or anything
			// else. In every case the dialog is closed afterwards.
			if (error instanceof TimeoutError) {
				Toast.makeText(ContractInfoActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(ContractInfoActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ContractInfoActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
			progressDialog.stopDialog();
		}
	}

	private class BackWindowAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private ViewHolder holder = null;

		private ArrayList<Map<String, String>> list = null;

		public BackWindowAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(ContractInfoActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the map, so callers read rows from backList directly, as
			// the item click listener does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new row is inflated only when no recycled view is given. The holder is cached
				// in the tag so recycled rows skip findViewById.
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_contract_info_back_window, null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_contract_info_back_window_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// String.valueOf turns a row with no displayName into the text "null" rather than
			// throwing.
			String displayName = String.valueOf(list.get(position).get(
					"displayName"));
			holder.tvName.setText(displayName);
			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
		}
	}

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Values below 1 dim the whole activity window behind the popup. The dismiss listener
		// restores it with 1.
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard on touches the child views do not consume, matching the ScrollView
		// listener above.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key press closes the screen without setting a result. Repeated
		// presses from holding the key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
