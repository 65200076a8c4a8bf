/*
 * Builds and sends a new ordinary reimbursement form. init fills the department and handler from
 * the logged-in user, and getAppointmentDate loads the payment methods into a spinner. Child
 * activities, started for a result, return the department, functional department, handler, fee
 * details and attachments, and onActivityResult merges them back. On confirm the fields are
 * checked in order, and submit posts the form as one JSON request. If the server accepts it and
 * attachments exist, a multipart request uploads them under the same sqdId; otherwise the activity
 * finishes with RESULT_OK. onDestroy clears the photo folder.
 */
package com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.paySubmit.AffixInfo;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDetail;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.util.UUIDGenerator;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPaySubmitActivity extends BaseActivity {

	/**
	 * Shared by all three response listeners. The submit listener opens it, and on the upload path
	 * the upload listener closes it, so one dialog stays on screen across both requests.
	 */
	private LoadingDialog loadingDialog;

	public static final String PARAM_EXTRA_DETAIL = "detail";
	/**
	 * Keys that onActivityResult reads from the result intents of the department,
	 * functional-department and handler pickers; those activities have to put their values under
	 * these same names.
	 */
	public static final String PARAM_EXTRA_NAME_DEPARTMENT = "departmentName";
	public static final String PARAM_EXTRA_NAME_DEPARTMENT_ID = "departmentId";
	public static final String PARAM_EXTRA_NAME_ZN_DEPARTMENT = "departmentNameZN";
	public static final String PARAM_EXTRA_NAME_ZN_DEPARTMENT_ID = "departmentIdZN";
	public static final String PARAM_EXTRA_NAME_HRP = "HRPName";
	public static final String PARAM_EXTRA_NAME_HRP_ID = "HRPID";

	/**
	 * Request codes that let onActivityResult tell which child activity is returning; each one
	 * must be distinct.
	 */
	private static final int REQUEST_CODE_DEPARTMENT_INFO = 0;
	private static final int REQUEST_CODE_ADMIN_INFO = 1;
	private static final int REQUEST_CODE_ADD_FEE = 2;
	private static final int REQUEST_CODE_ZN_DEPARTMENT_INFO = 3;
	private static final int REQUEST_CODE_FILE = 4;

	private TextView tvDepartment;
	private TextView tvDepartmentZN;
	private TextView tvMan;
	private TextView tvAdmin;
	private TextView tvFile;
	private TextView tvFee;

	/**
	 * 收款单位
	 */
	private EditText etDanwei;

	/**
	 * 银行
	 */
	private EditText etBank;

	/**
	 * 银行账号
	 */
	private EditText etBankAccount;
	private EditText etOther;
	/**
	 * These default to "" rather than null because the confirm checks test "".equals(...), and
	 * submit joins each id and name as "id_name".
	 */
	private String departmentName = "";
	private String departmentID = "";
	private String departmentNameZN = "";
	private String departmentIDZN = "";
	private String HRPName = "";
	private String HRPID = "";
	/**
	 * 请求单ID
	 */
	private String sqdId = "";
	/**
	 * receiveDept, bank, bankAccount and remark are copied from their edit texts only when confirm
	 * is clicked, so between clicks they hold the values of the last attempt.
	 */
	private String receiveDept = "";
	private String bank = "";
	private String bankAccount = "";
	/**
	 * Set only by the spinner. Its blank first entry keeps this "" until a real method is picked,
	 * which makes the confirm check reject the form.
	 */
	private String payWay = "";
	private String remark = "";

	private Button mComfirm;

	/**
	 * Replaced wholesale when the file activity returns, and passed back to that activity so
	 * earlier choices can be edited.
	 */
	private ArrayList<AffixInfo> affixList;

	private int mFeeNum = 0;
	/**
	 * Attachment count, sent as fjzs. It is set to the total number of files after the file
	 * activity returns, but the user can still edit it.
	 */
	private EditText etNum;

	/**
	 * Replaced wholesale when the fee activity returns; submit refuses to run while it is empty.
	 */
	private ArrayList<PaySubDetail> feeList;
	private Spinner spPayWay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_pay_submit);
		setLeftTitle("新增普通报销单");
		init();
		// Runs after init because the pay-way listener shows loadingDialog and the spinner
		// listener reads payWayList, and both are only ready once init has run.
		getAppointmentDate();

	}

	private void init() {
		loadingDialog = new LoadingDialog(this);
		// Generated once per activity instance. The form request and the attachment upload both
		// send it, which is how the server links the files to the form.
		sqdId = UUIDGenerator.getUUID();

		affixList = new ArrayList<AffixInfo>();
		feeList = new ArrayList<PaySubDetail>();

		// Defaults from the login, so the department and handler checks pass unless a picker later
		// returns empty values.
		departmentID = LoginMessage.getDeptGuid();
		departmentName = LoginMessage.getDeptName();
		HRPID = LoginMessage.getUserId();
		HRPName = LoginMessage.getUserName();

		tvDepartment = (TextView) findViewById(R.id.tv_department);
		tvDepartment.setText(departmentName);
		tvDepartmentZN = (TextView) findViewById(R.id.tv_departmentZN);
		tvMan = (TextView) findViewById(R.id.tv_man);
		tvMan.setText(HRPName);
		tvAdmin = (TextView) findViewById(R.id.tv_admin);
		// Shows the logged-in user as the default handler, matching the HRPID and HRPName just
		// loaded.
		tvAdmin.setText(HRPName);
		tvFile = (TextView) findViewById(R.id.tv_file);
		tvFee = (TextView) findViewById(R.id.tv_fee);
		mComfirm = (Button) findViewById(R.id.confirm);

		etDanwei = (EditText) findViewById(R.id.et_danwei);
		etBank = (EditText) findViewById(R.id.et_bank);
		etBankAccount = (EditText) findViewById(R.id.et_bank_account);
		etOther = (EditText) findViewById(R.id.et_other);
		etNum = (EditText) findViewById(R.id.et_pay_number);
		spPayWay = (Spinner) findViewById(R.id.sp_pay_way);

		mComfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				receiveDept = String.valueOf(etDanwei.getText());
				bank = String.valueOf(etBank.getText());
				bankAccount = String.valueOf(etBankAccount.getText());
				remark = String.valueOf(etOther.getText());
				// The checks run in order and only the first failure shows its toast; submit is
				// reached only when every check passes. The first check covers both the declaring
				// department's id and its name.
				if ("".equals(departmentID) || "".equals(departmentName)) {
					Toast.makeText(getApplicationContext(), "请选择申报科室", Toast.LENGTH_SHORT)
							.show();
				} else if ("".equals(departmentName)) {
					Toast.makeText(getApplicationContext(), "请填选择职能科室",
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(HRPName) || "".equals(HRPID)) {
					Toast.makeText(getApplicationContext(), "请选择经办人",
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(payWay)) {
					Toast.makeText(getApplicationContext(), "请选择支付方式",
							Toast.LENGTH_SHORT).show();
				} else if (feeList.size() == 0) {
					Toast.makeText(getApplicationContext(), "请添加费用明细",
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(receiveDept)) {
					Toast.makeText(getApplicationContext(), "请输入收款单位",
							Toast.LENGTH_SHORT).show();
				}
				else {
					submit();
				}

			}
		});

		tvFee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(AddPaySubmitActivity.this,
						AddPaySubmitDetailActivity.class);
				// The whole list goes to the fee screen, and the list it returns replaces this one
				// in onActivityResult.
				intent.putExtra("feeList", feeList);
				startActivityForResult(intent, REQUEST_CODE_ADD_FEE);
			}
		});

		tvDepartment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddPaySubmitActivity.this,
						SelectDepartmentActivity.class);
				startActivityForResult(intent, REQUEST_CODE_DEPARTMENT_INFO);
			}
		});
		tvDepartmentZN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddPaySubmitActivity.this,
						SelectDepartment2Activity.class);
				startActivityForResult(intent,
						REQUEST_CODE_ZN_DEPARTMENT_INFO);
			}
		});

		tvAdmin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddPaySubmitActivity.this,
						SelectHRPadminActivity.class);
				// The handler picker is started with mode "0".
				intent.putExtra("mode", "0");
				startActivityForResult(intent, REQUEST_CODE_ADMIN_INFO);
			}
		});

		spPayWay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// position indexes payWayList directly because payWays and payWayList were filled
				// in step with the same blank entry at index 0, so position 0 yields "".
				payWay = String.valueOf(payWayList.get(position).get("value"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		tvFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(AddPaySubmitActivity.this,
						AddPaySubmitFileActivity.class);
				// Both lists go to the file activity; only affixList is read back from its result.
				intent.putExtra("affixList", affixList);
				intent.putExtra("feeList", feeList);
				startActivityForResult(intent, REQUEST_CODE_FILE);

			}
		});
		/* 附件数量：空时置0，去掉前导0 */
		etNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				// Each setText here fires this watcher again. The recursion stops because every
				// rewrite moves toward a string without a leading zero: "007" becomes "07" and
				// then "7", and "" becomes "0". Typing after a lone 0 gives "05", which becomes
				// "5".
				String regex = String.valueOf(etNum.getText());
				if ("".equals(regex)) {
					etNum.setText("0");
				} else if (regex.startsWith("0") && regex.length() > 1)
					etNum.setText(regex.substring(1));

				// setText puts the cursor back at the start, so it is moved to the end to keep
				// typing natural.
				etNum.setSelection(etNum.getText().toString().length());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
										  int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {

			}

		});

	}

	/**
	 * Parallel to payWays: entry i holds the name and value of the label shown at spinner position
	 * i.
	 */
	private ArrayList<Map<String, String>> payWayList;
	private String[] payWays;

	/**
	 * 获取支付方式
	 */
	private void getAppointmentDate() {
		// Recreated on each call, and the response listener appends to it. Credentials and
		// authDate from LoginMessage and getDate() go with the lookup, as with every request in
		// this activity.
		payWayList = new ArrayList<Map<String, String>>();
		Map<String, Object> reqParam = new HashMap<String, Object>();
		reqParam.put("hrpId", LoginMessage.getUserId());
		reqParam.put("hrpPwd", LoginMessage.getUserPwd());
		reqParam.put("hrpUnitId",
				LoginMessage.getUserUnitId());
		reqParam.put("authDate", getDate());
		reqParam.put("orgNo", LoginMessage.getOrgNo());

		JsonObjectPostRequest post = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_PAY_SUBMIT_PAY_WAY, reqParam,
				new getPayWayResponseListener());

		// Queues the request asynchronously; the spinner gets its adapter only later, in
		// onSuccess.
		Netroid.addRequest(post);
	}

	/**
	 * Shows loadingDialog while the payment-method lookup runs and dismisses it in onFinish.
	 */
	private class getPayWayResponseListener extends
			BasicResponseListener<JSONObject> {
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
				// Expects success, msg and data. A missing key throws a JSONException, which the
				// catch below only logs, so the spinner is left without an adapter and payWay
				// stays "".
				Boolean tem = response.getBoolean("success");
				String msg = response.getString("msg");
				if (tem) {
					JSONArray jsonArr = response.getJSONArray("data");

					// One slot more than the server list, for the blank entry. For example, two
					// methods give payWays ["", a, b] and three maps in payWayList.
					payWays = new String[jsonArr.length() + 1];
					payWays[0] = "";
					Map<String, String> item = new HashMap<>();
					item.put("name", "");
					item.put("value", "");
					payWayList.add(item);
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						String name = jsonObj.getString("name");
						String value = jsonObj.getString("value");
						item = new HashMap<>();
						item.put("name", name);
						item.put("value", value);
						payWayList.add(item);
						payWays[i + 1] = name;
					}

					// The same row layout serves both the closed spinner and its drop-down.
					ArrayAdapter<String> payWayAdapter = new ArrayAdapter<String>(
							AddPaySubmitActivity.this,
							R.layout.sp_repair_apply_add_gdzc_type, payWays);
					payWayAdapter
							.setDropDownViewResource(R.layout.sp_repair_apply_add_gdzc_type);
					spPayWay.setAdapter(payWayAdapter);

				} else {
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 提交详情
	 */
	private void submit() {
		// Each fee's values are joined with ", " into three parallel strings; fees "10.00" and
		// "5.50" give "10.00, 5.50". This local remark shadows the field, so summary gets the
		// joined fee remarks while desc uses this.remark from the form.
		String fee = "";
		String remark = "";
		String feeFrom = "";
		for (int i = 0; i < feeList.size(); i++) {
			String sfee = feeList.get(i).getFee();
			String sremark = feeList.get(i).getRemark();
			sremark = StringUtils.replaceBlank(sremark);
			String sfeeFrom = feeList.get(i).getFeeFrom();
			if (i == 0) {
				fee = sfee;
				remark = sremark;
				feeFrom = sfeeFrom;
			} else {
				fee += ", " + sfee;
				remark += ", " + sremark;
				feeFrom += ", " + sfeeFrom;
			}
		}

		Map<String, Object> reqParam = new HashMap<String, Object>();
		reqParam.put("isAppRequest", 1);
		// Departments and people go as "id_name"; an id "12" with name "Office" is sent as
		// "12_Office". If no functional department was chosen, glbm is just "_".
		reqParam.put("deptName", departmentID + "_" + departmentName);
		reqParam.put("glbm", departmentIDZN + "_" + departmentNameZN);
		// walla carries the chosen handler, while applyMan is always the logged-in user, whoever
		// the handler is.
		reqParam.put("walla", HRPID + "_" + HRPName);
		reqParam
				.put("applyMan", LoginMessage.getUserId() + "_" + LoginMessage.getUserName());
		reqParam.put("skdw", receiveDept);
		reqParam.put("bank", bank);
		reqParam.put("bankAccount", bankAccount);
		reqParam.put("desc", StringUtils.replaceBlank(this.remark));
		// Sent as the raw field text; the watcher on etNum keeps it from ever being empty.
		reqParam.put("fjzs", String.valueOf(etNum.getText()));

		reqParam.put("payLx", payWay);
		reqParam.put("sqdId", sqdId);
		reqParam.put("sqquantity", fee);
		reqParam.put("sqysxmh", "");
		reqParam.put("summary", remark);
		reqParam.put("fundType", feeFrom);
		reqParam.put("hrpId", LoginMessage.getUserId());
		reqParam.put("hrpPwd", LoginMessage.getUserPwd());
		reqParam.put("hrpUnitId",
				LoginMessage.getUserUnitId());
		reqParam.put("authDate", getDate());
		reqParam.put("orgNo", LoginMessage.getOrgNo());

		JsonObjectPostRequest post = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_PAY_SUBMIT_SUPPLY, reqParam,
				new SubmitResponseListener());

		// The response goes to SubmitResponseListener, which decides whether an attachment upload
		// follows.
		Netroid.addRequest(post);
	}

	/**
	 * Shows a dialog with year, month and day pickers. Confirm writes the picked date into et as
	 * year-MM-dd, and the negative button clears et. It keeps its state in the calendar and
	 * year/month/day fields declared below, which are reset each time the dialog opens.
	 */
	public void timeDialog(final EditText et) {
		final View dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_logistics_plan_approve_search_time, null);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(true);
		dialog.setView(dialogView);
		dialog.setTitle("选择时间");

		// Every opening starts from today's date.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		final NumberPicker np_logistics_plan_approve_search_year = (NumberPicker) dialogView
				.findViewById(R.id.np_logistics_plan_approve_search_year);
		// 101 years centred on the current year Y: index 0 is Y-50, index 50 is Y itself, and
		// index 100 is Y+50.
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		np_logistics_plan_approve_search_year.setDisplayedValues(years);
		np_logistics_plan_approve_search_year.setMinValue(0);
		np_logistics_plan_approve_search_year.setMaxValue(years.length - 1);
		np_logistics_plan_approve_search_year.setValue(50);
		np_logistics_plan_approve_search_year
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_logistics_plan_approve_search_mon = (NumberPicker) dialogView
				.findViewById(R.id.np_logistics_plan_approve_search_mon);
		months = new String[] { "01", "02", "03", "04", "05", "06", "07", "08",
				"09", "10", "11", "12" };
		np_logistics_plan_approve_search_mon.setDisplayedValues(months);
		np_logistics_plan_approve_search_mon.setMinValue(0);
		np_logistics_plan_approve_search_mon.setMaxValue(months.length - 1);
		// Calendar.MONTH is 0-based, so it can be used directly as the index into months.
		np_logistics_plan_approve_search_mon.setValue(month);
		np_logistics_plan_approve_search_mon
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_logistics_plan_approve_search_day = (NumberPicker) dialogView
				.findViewById(R.id.np_logistics_plan_approve_search_day);
		// Day labels are padded to two digits: index 0 shows "01" and index 9 shows "10".
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9)
				days[i] = "0" + (i + 1);
			else
				days[i] = String.valueOf(i + 1);
		}
		np_logistics_plan_approve_search_day.setDisplayedValues(days);
		np_logistics_plan_approve_search_day.setMinValue(0);
		np_logistics_plan_approve_search_day.setMaxValue(days.length - 1);
		// The index is one less than the day number because index 0 shows day 1.
		np_logistics_plan_approve_search_day.setValue(day - 1);
		np_logistics_plan_approve_search_day
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		np_logistics_plan_approve_search_year
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker numberPicker, int i,
							int i1) {
						calendar.set(Calendar.YEAR,
								Integer.parseInt(years[i1]));
						year = calendar.get(Calendar.YEAR);

						// The day list is rebuilt for the new year, which matters for February: 29
						// days in a leap year and 28 otherwise.
						maxDay = calendar
								.getActualMaximum(Calendar.DAY_OF_MONTH);
						days = new String[maxDay];
						for (int i2 = 0; i2 < maxDay; i2++) {
							if (i2 < 9)
								days[i2] = "0" + (i2 + 1);
							else
								days[i2] = String.valueOf(i2 + 1);
						}
						// When the list grows, the longer labels are set before the max is raised;
						// when it shrinks, the max is lowered before the shorter labels are set.
						// Either way the picker's range never exceeds its label array between the
						// two calls.
						if (days.length - 1 > np_logistics_plan_approve_search_day
								.getMaxValue()) {
							np_logistics_plan_approve_search_day
									.setDisplayedValues(days);
							np_logistics_plan_approve_search_day
									.setMaxValue(days.length - 1);
						} else {
							np_logistics_plan_approve_search_day
									.setMaxValue(days.length - 1);
							np_logistics_plan_approve_search_day
									.setDisplayedValues(days);
						}
						np_logistics_plan_approve_search_day.setMinValue(0);
						// Clamps the day to the new month length. For example, day 31 followed by
						// a switch to a 30-day month puts the picker at index 29 and sets day to
						// 30.
						if (day > maxDay) {
							np_logistics_plan_approve_search_day
									.setValue(maxDay - 1);
							day = maxDay;
						} else
							np_logistics_plan_approve_search_day
									.setValue(day - 1);
					}
				});

		np_logistics_plan_approve_search_mon
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker numberPicker, int i,
							int i1) {
						// The day is set to 1 before the month changes so a lenient Calendar does
						// not roll over: changing from January 31 to February would otherwise land
						// in March and give the wrong maxDay.
						calendar.set(Calendar.DAY_OF_MONTH, 1);
						calendar.set(Calendar.MONTH, i1);
						month = calendar.get(Calendar.MONTH);

						maxDay = calendar
								.getActualMaximum(Calendar.DAY_OF_MONTH);
						days = new String[maxDay];
						for (int i2 = 0; i2 < maxDay; i2++) {
							if (i2 < 9)
								days[i2] = "0" + (i2 + 1);
							else
								days[i2] = String.valueOf(i2 + 1);
						}
						if (days.length - 1 > np_logistics_plan_approve_search_day
								.getMaxValue()) {
							np_logistics_plan_approve_search_day
									.setDisplayedValues(days);
							np_logistics_plan_approve_search_day
									.setMaxValue(days.length - 1);
						} else {
							np_logistics_plan_approve_search_day
									.setMaxValue(days.length - 1);
							np_logistics_plan_approve_search_day
									.setDisplayedValues(days);
						}
						np_logistics_plan_approve_search_day.setMinValue(0);
						if (day > maxDay) {
							np_logistics_plan_approve_search_day
									.setValue(maxDay - 1);
							day = maxDay;
						} else
							np_logistics_plan_approve_search_day
									.setValue(day - 1);

					}
				});

		np_logistics_plan_approve_search_day
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker numberPicker, int i,
							int i1) {
						// day is kept 1-based, matching the clamping checks in the year and month
						// listeners.
						day = i1 + 1;
					}
				});

		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				// Joins the labels at the current indices; month index 2 and day index 4, for
				// example, give "…-03-05".
				et.setText(years[np_logistics_plan_approve_search_year
						.getValue()]
						+ "-"
						+ months[np_logistics_plan_approve_search_mon
								.getValue()]
						+ "-"
						+ days[np_logistics_plan_approve_search_day.getValue()]);
				dialog.dismiss();
			}
		});

		dialog.setNegativeButton("清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				et.setText("");
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	/**
	 * Shared between timeDialog and its picker listeners.
	 */
	private Calendar calendar;
	private String[] years;
	private String[] months;
	private String[] days;
	/**
	 * 年
	 */
	private int year;
	/**
	 * 月
	 */
	private int month;
	/**
	 * 日
	 */
	private int day;
	/**
	 * 一月最大天数
	 */
	private int maxDay;

	/**
	 * 单据提交请求回调
	 */
	private class SubmitResponseListener extends
			BasicResponseListener<JSONObject> {
		/**
		 * Shows the dialog with submit text, and the dialog stays up if an attachment upload
		 * follows.
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.setLoadingText("提交单据中...");
			loadingDialog.show();
		}

		/**
		 * Does not dismiss the dialog, so it stays visible during the upload. Each end branch of
		 * onSuccess and onError dismisses it itself.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// The form counts as accepted only when success is true and data.flag is the
				// string "true"; every other outcome shows the failure toast.
				Boolean tem = response.getBoolean("success");
				if (tem) {
					String str = response.getJSONObject("data")
							.getString("flag");
					if (str.equals("true")) {
						if (affixList.size() > 0) {
							ArrayList<File> fList = new ArrayList<File>();
							String attFileName = "";
							String attType = "";
							// Flattens every attachment group into one file list. attFileName
							// joins the file names with commas, and attType repeats "typeId
							// typeName" once per file, so both line up with fList. Group 1 X with
							// files a and b plus group 2 Y with file c give "a,b,c" and "1 X,1 X,2
							// Y".
							for (int i = 0; i < affixList.size(); i++) {

								ArrayList<String> list = affixList.get(i)
										.getName();

								String repairClassesId = affixList.get(i)
										.getTypeId();
								String repairClassesName = affixList.get(i)
										.getTypeName();

								File[] fs = affixList.get(i).getFiles();
								for (int j = 0; j < list.size(); j++) {
									String fileName = String.valueOf(list
											.get(j));

									if (i == 0 && j == 0) {
										attFileName = fileName;
										attType = repairClassesId + " "
												+ repairClassesName;

									} else {
										attFileName += "," + fileName;
										attType += "," + repairClassesId + " "
												+ repairClassesName;
									}
									// Index j pairs the j-th name with the j-th file, so each
									// group's file array needs at least as many entries as its
									// name list.
									fList.add(fs[j]);
								}
							}
							// 调用上传
							MultipartRequestParams params = new MultipartRequestParams();
							params.put("hrpId",
									LoginMessage.getUserId());
							params.put("hrpPwd",
									LoginMessage.getUserPwd());
							params.put("hrpUnitId",
									LoginMessage.getUserUnitId());

							params.put("authDate",
									getDate());
							params.put("orgNo",
									LoginMessage.getOrgNo());
							// The same sqdId as the form request, so the server attaches these
							// files to that form.
							params.put("sqdId", sqdId);

							params.put("attFileName", attFileName);
							params.put("attType", attType);
							params.put("photos", fList);
							Request<JSONObject> request = new MultipartRequest(
									AppConfig.NetWork.URI_PAY_AFFIX_HANDLE,
									params, new handleResponseListener());
							// A 60-second timeout with zero retries and no backoff, so a slow
							// upload is never sent twice.
							request.setRetryPolicy(new DefaultRetryPolicy(60000,
									0, 0.0F));
							Netroid.addRequest(request);

						}

						else {
							// 没有附件
							loadingDialog.dismiss();
							ToastUtil.toast(AddPaySubmitActivity.this, "提交成功");
							setResult(RESULT_OK);
							finish();
						}
					} else {
						Toast.makeText(getApplicationContext(), "请求失败",
								Toast.LENGTH_SHORT).show();
						loadingDialog.dismiss();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请求失败",
							Toast.LENGTH_SHORT).show();
					loadingDialog.dismiss();
				}

			} catch (Exception e) {

				// Any exception, including a missing JSON key, shows the failure toast and
				// dismisses the dialog.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "请求失败",
						Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();

			}

		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Picks the toast by error type: timeout, server error, or anything else.
			if (error instanceof TimeoutError) {
				Toast.makeText(AddPaySubmitActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(AddPaySubmitActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AddPaySubmitActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
			loadingDialog.dismiss();
		}

	}

	/**
	 * 图片上传请求回调
	 */
	private class handleResponseListener extends
			BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.setLoadingText("提交附件中...");
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean tem = response.getBoolean("success");
				// Reading msg means its absence throws a JSONException, which ends in the failure
				// toast.
				response.getString("msg");
				if (tem) {
					JSONObject jo = response
							.getJSONObject("data");
					// org.json's getBoolean accepts a boolean or the strings "true" and "false".
					if (jo.getBoolean("flag")) {
						ToastUtil.toast(AddPaySubmitActivity.this, "提交成功");
						setResult(RESULT_OK);
						// The activity closes only on a successful upload. On failure it stays
						// open, and a later confirm posts the form again with the same sqdId.
						finish();

					} else {
						ToastUtil.toast(AddPaySubmitActivity.this, "提交失败！");

					}
				} else {
					ToastUtil.toast(AddPaySubmitActivity.this, "提交失败！");

				}

			} catch (JSONException e) {

				e.printStackTrace();
				ToastUtil.toast(AddPaySubmitActivity.this, "提交失败！");

			}

		}

		@Override
		public void onError(NetroidError error) {
			// Only shows a toast; dismissing the dialog is left to onFinish.
			super.onError(error);
			if (error instanceof TimeoutError) {
				ToastUtil.toast(AddPaySubmitActivity.this,
						R.string.warn_check_network);

			} else if (error instanceof ServerError) {
				ToastUtil.toast(AddPaySubmitActivity.this,
						R.string.warn_request_fail);

			} else {
				ToastUtil.toast(AddPaySubmitActivity.this,
						R.string.warn_request_fail);

			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every branch also requires RESULT_OK, so a cancelled picker keeps the previous values.
		if (requestCode == REQUEST_CODE_DEPARTMENT_INFO
				&& resultCode == RESULT_OK) {
			tvDepartment.setText(data.getStringExtra(PARAM_EXTRA_NAME_DEPARTMENT));
			departmentName = data
					.getStringExtra(PARAM_EXTRA_NAME_DEPARTMENT);
			departmentID = data
					.getStringExtra(PARAM_EXTRA_NAME_DEPARTMENT_ID);

		} else if (requestCode == REQUEST_CODE_ZN_DEPARTMENT_INFO
				&& resultCode == RESULT_OK) {
			tvDepartmentZN.setText(data.getStringExtra(PARAM_EXTRA_NAME_ZN_DEPARTMENT));
			departmentNameZN = data
					.getStringExtra(PARAM_EXTRA_NAME_ZN_DEPARTMENT);
			departmentIDZN = data
					.getStringExtra(PARAM_EXTRA_NAME_ZN_DEPARTMENT_ID);
		} else if (requestCode == REQUEST_CODE_ADMIN_INFO
				&& resultCode == RESULT_OK) {
			tvAdmin.setText(data.getStringExtra(PARAM_EXTRA_NAME_HRP));

			HRPName = data.getStringExtra(PARAM_EXTRA_NAME_HRP);
			HRPID = data.getStringExtra(PARAM_EXTRA_NAME_HRP_ID);
		} else if (requestCode == REQUEST_CODE_FILE && resultCode == RESULT_OK) {
			// tvFile shows the number of attachment groups, or nothing when there are none, while
			// etNum gets the total number of files. Groups with 3 files and 1 file show "2" and
			// set etNum to 4.
			affixList = (ArrayList<AffixInfo>) data
					.getSerializableExtra("affixList");
			tvFile.setText(affixList.size() == 0 ? "" : affixList.size() + "");
			int num = 0;
			for (int i = 0; i < affixList.size(); i++) {
				num += affixList.get(i).getName().size();
			}
			etNum.setText(num + "");

		} else if (requestCode == REQUEST_CODE_ADD_FEE && resultCode == RESULT_OK) {
			feeList = (ArrayList<PaySubDetail>) data.getSerializableExtra("feeList");
			// The total is summed as BigDecimal from the fee strings, so "0.10" plus "0.20" is
			// exactly 0.30 before conversion to double for display. Each fee must be numeric text,
			// or the BigDecimal constructor throws NumberFormatException.
			BigDecimal allPrice = new BigDecimal("0.00");
			for (int i = 0; i < feeList.size(); i++) {
				allPrice = allPrice.add(new BigDecimal(feeList.get(i).getFee()));

			}
			tvFee.setText(MoneyUtil.getMoneyWith2Decimal(allPrice.doubleValue()));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the uploaded-photo folder under the app's external files directory each time the
		// activity is destroyed, whether or not the submit succeeded.
		FileUtil.clearFolderAndFile(new File(getExternalFilesDir(null)
				.getPath() + "/MobileOffice/ReimburseUploadedPhotos"));
	}
}
