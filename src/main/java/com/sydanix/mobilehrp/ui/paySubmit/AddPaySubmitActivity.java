/*
 * Collects the fields of a new reimbursement form, checks them and posts them to the server. On
 * creation it makes a form id, wires the selector TextViews to child activities started for a
 * result, and requests the list of payment ways that fills the spinner. onActivityResult copies
 * each child's chosen name and id into string fields; for the fee details it stores the returned
 * PaySubDetail and shows the summed amount. The confirm button checks those fields in a fixed
 * order and only then calls submit(), which flattens them and the fee arrays into one POST; a
 * successful reply finishes the activity with RESULT_OK. timeDialog is a separate year/month/day
 * picker that writes a date string into a given EditText, using the fields declared at the end of
 * the class.
 */
package com.sydanix.mobilehrp.ui.paySubmit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.data.PaySubDetail;
import com.sydanix.mobilehrp.util.UUIDGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPaySubmitActivity extends BaseActivity {
    /**
     * Request codes tell onActivityResult which child activity is returning. Each value must stay
     * distinct, because the result branches are chosen only by comparing against these constants.
     */
    private static final int REQUEST_CODE_DEPARTMENT_INFO = 0;
    private static final int REQUEST_CODE_ADMIN_INFO = 1;
    private static final int REQUEST_CODE_ADD_FEE = 2;
    private static final int REQUEST_CODE_ZN_DEPARTMENT_INFO = 3;
    private static final int REQUEST_CODE_FILE = 4;
    private TextView tvDepartment, tvMan, tvAdmin, tvNum, tvFile;
    private TextView tvFee, tvDepartmentZN;
    private Button mComfirm;
    private EditText etDanwei, etOther;
    private Spinner spPayWay;

    /**
     * Extra keys that onActivityResult reads from the result intents of the selector and fee
     * screens. Changing a value here breaks the lookup unless the child activity puts its result
     * under the same key.
     */
    public static final String PARAM_EXTRA_NAME_DEPARTMENT = "departmentName";
    public static final String PARAM_EXTRA_NAME_DEPARTMENT_ID = "departmentId";
    public static final String PARAM_EXTRA_NAME_ZN_DEPARTMENT = "departmentNameZN";
    public static final String PARAM_EXTRA_NAME_ZN_DEPARTMENT_ID = "departmentIdZN";
    public static final String PARAM_EXTRA_NAME_HRP = "HRPName";
    public static final String PARAM_EXTRA_NAME_HRP_ID = "HRPID";
    public static final String PARAM_EXTRA_DETAIL = "detail";

    /**
     * An empty string means "not chosen yet". The confirm handler compares these fields with "" to
     * decide which prompt to show, so they must never start as null.
     */
    private String departmentName = "", departmentID = "";
    private String departmentNameZN = "", departmentIDZN = "";
    private String HRPName = "", HRPID = "";
    /**
     * sqdId is fixed once in init(). It is handed to the attachment screen and sent again with the
     * form, so both requests carry the same id.
     */
    private String sqdId = "", receiveDept = "", payWay = "", remark = "";
    private int mFeeNum = 0;
    /**
     * Replaced by the PaySubDetail returned from the fee screen. submit() indexes its two arrays
     * up to getFeeNum(), so both arrays must hold at least that many entries.
     */
    private PaySubDetail mPaySubDetail = new PaySubDetail();
    /**
     * Display names for the spinner, one slot longer than the server list. Index 0 is a blank
     * entry, and index i+1 lines up with payWayList at the same position.
     */
    private String[] payWays;  // 支付方式中文名
    private ArrayList<Map<String, String>> payWayList;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before the content view is set; Android rejects
        // it afterwards, so this line must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_pay_submit);
        setLeftTitle("新增报销单");
        init();
        // Starts the payment-way request at once, so the spinner is filled while the user works on
        // the other fields.
        getAppointmentDate();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        // Made once per activity instance and reused by the attachment screen and by submit().
        sqdId = UUIDGenerator.getUUID();
        tvDepartment = (TextView) findViewById(R.id.tv_department);
        tvDepartmentZN = (TextView) findViewById(R.id.tv_departmentZN);
        tvMan = (TextView) findViewById(R.id.tv_man);
        // The applicant is the logged-in user. The field only displays the name; submit() reads
        // the id and name from LoginMessage again.
        tvMan.setText(LoginMessage.getUserName());
        tvAdmin = (TextView) findViewById(R.id.tv_admin);
        tvNum = (TextView) findViewById(R.id.tv_pay_number);
        tvFile = (TextView) findViewById(R.id.tv_file);
        tvFee = (TextView) findViewById(R.id.tv_fee);
        mComfirm = (Button) findViewById(R.id.confirm);
        etDanwei = (EditText) findViewById(R.id.et_danwei);
        etOther = (EditText) findViewById(R.id.et_other);
        spPayWay = (Spinner) findViewById(R.id.sp_pay_way);

        mComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two free-text fields are read on each press, so the values sent are whatever
                // is typed at that moment.
                receiveDept = String.valueOf(etDanwei.getText());
                remark = String.valueOf(etOther.getText());
                // The checks run in order and stop at the first failure with its own toast. For
                // the functional department only the name is checked, while the other selections
                // need both name and id.
                if ("".equals(departmentID) || "".equals(departmentName)) {
                    Toast.makeText(getApplicationContext(), "请选择申报科室",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if ("".equals(departmentNameZN)) {
                        Toast.makeText(getApplicationContext(), "请填选择职能科室",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if ("".equals(HRPName) || "".equals(HRPID)) {
                            Toast.makeText(getApplicationContext(), "请选择经办人",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if ("".equals(payWay)) {
                                Toast.makeText(getApplicationContext(), "请选择支付方式",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // A fee count of zero or less is rejected here. submit() relies on
                                // this, because it removes the last character of the joined fee
                                // strings and needs at least one entry.
                                if (mPaySubDetail == null || mPaySubDetail.getFeeNum() <= 0) {
                                    Toast.makeText(getApplicationContext(), "请填写支付明细",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    if ("".equals(receiveDept)) {
                                        Toast.makeText(getApplicationContext(), "请输入收款单位",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        submit();

                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        tvFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the fee detail screen. Its result comes back under REQUEST_CODE_ADD_FEE
                // with a PaySubDetail stored under PARAM_EXTRA_DETAIL.
                Intent intent = new Intent(AddPaySubmitActivity.this, AddPaySubmitDetailActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_FEE);
            }
        });

        // 选择申请科室
        tvDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        AddPaySubmitActivity.this,
                        SelectDepartmentActivity.class);
                startActivityForResult(intent, REQUEST_CODE_DEPARTMENT_INFO);
            }
        });

        // 选择职能科室
        tvDepartmentZN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        AddPaySubmitActivity.this,
                        SelectDepartment2Activity.class);
                startActivityForResult(intent, REQUEST_CODE_ZN_DEPARTMENT_INFO);
            }
        });

        tvAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        AddPaySubmitActivity.this,
                        SelectHRPadminActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADMIN_INFO);
            }
        });

        spPayWay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // 选择支付方式
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes payWayList, whose entry 0 is the blank placeholder with value
                // "". Selecting it, or the spinner's default first item, leaves payWay empty, so
                // the check above still asks for a payment way.
                payWay = String.valueOf(payWayList.get(position).get("value"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });

        tvFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this form's sqdId so the attachment screen works against the same id that
                // submit() later sends.
                Intent intent = new Intent(AddPaySubmitActivity.this, AddPaySubmitFileActivity.class);
                intent.putExtra("sqdId", sqdId);
                startActivityForResult(intent, REQUEST_CODE_FILE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch is independent and acts only when the child returned RESULT_OK. A cancelled
        // child leaves the earlier selection and its label unchanged.
        if (requestCode == REQUEST_CODE_DEPARTMENT_INFO
                && resultCode == RESULT_OK) {
            tvDepartment.setText(data
                    .getStringExtra(PARAM_EXTRA_NAME_DEPARTMENT));
            departmentName = data.getStringExtra(PARAM_EXTRA_NAME_DEPARTMENT);
            departmentID = data.getStringExtra(PARAM_EXTRA_NAME_DEPARTMENT_ID);
        }

        // The functional department id is stored too. Only the name is checked and sent, through
        // the glbm parameter built in submit().
        if (REQUEST_CODE_ZN_DEPARTMENT_INFO == requestCode
                && resultCode == RESULT_OK) {
            tvDepartmentZN.setText(data
                    .getStringExtra(PARAM_EXTRA_NAME_ZN_DEPARTMENT));
            departmentNameZN = data.getStringExtra(PARAM_EXTRA_NAME_ZN_DEPARTMENT);
            departmentIDZN = data.getStringExtra(PARAM_EXTRA_NAME_ZN_DEPARTMENT_ID);
        }

        if (REQUEST_CODE_ADMIN_INFO == requestCode
                && resultCode == RESULT_OK) { // 选经办人
            tvAdmin.setText(data.getStringExtra(PARAM_EXTRA_NAME_HRP));
            HRPName = data.getStringExtra(PARAM_EXTRA_NAME_HRP);
            HRPID = data.getStringExtra(PARAM_EXTRA_NAME_HRP_ID);
        }

        if ( REQUEST_CODE_ADD_FEE == requestCode && resultCode == RESULT_OK) {
            // This replaces the whole detail object, so re-entering fees discards the earlier list
            // rather than adding to it.
            mPaySubDetail = (PaySubDetail) data.getSerializableExtra(PARAM_EXTRA_DETAIL);

            // The label shows the sum of the first getFeeNum() amounts, each parsed as a float.
            // For example, "12.5" and "7.5" give 20.0, and the label reads "20.0". A value that is
            // not a number makes parseFloat throw.
            String[] Fee = mPaySubDetail.getFeeDeatailNum();
            float sumFee = 0.0f;
            for (int i = 0; i < mPaySubDetail.getFeeNum(); i++) {
                float j = Float.parseFloat(Fee[i]);
                sumFee = sumFee + j;
            }
            tvFee.setText("" + sumFee);
        }
    }

    // 获取支付方式
    private void getAppointmentDate() {
        // The list is recreated before each request, and the response listener adds to it. The
        // spinner positions therefore match only the most recent reply.
        payWayList = new ArrayList<Map<String, String>>();
        // The same five login and auth fields are sent here and in submit(). They are taken from
        // LoginMessage and getDate() at call time.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());

        // The reply is handled in getPayWayResponseListener, which shows the loading dialog while
        // the request runs.
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GET_PAY_SUBMIT_PAY_WAY, params,
                new getPayWayResponseListener()));
    }

    //提交
    private void submit() {
        Map<String, Object> params = new HashMap<String, Object>();

        // Every value goes into one flat map. The id/name pairs are joined with "_", for example
        // id "12" and name "Ward" become "12_Ward".
        params.put("isAppRequest", 1);
        // 申请科室
        params.put("deptName", departmentID +"_"+departmentName);
        // 职能科室
        StringBuffer deptZn = new StringBuffer();
        // The character at index 3 of the functional department name is replaced by "_". For
        // example, "abcdefg" becomes "abc_efg", and a three-character name just gets "_" appended.
        // A name shorter than three characters makes replace throw.
        deptZn.append(departmentNameZN);
        deptZn.replace(3,4,"_");
        params.put("glbm",deptZn);
        // 经办人
        params.put("walla", HRPID +"_"+ HRPName);
        // 申请人
        params.put("applyMan",LoginMessage.getUserId() + "_" +LoginMessage.getUserName());
        // 收款单位
        params.put("skdw",  receiveDept);
        // 说明
        params.put("desc", remark);
        // 附件张数
        params.put("fjzs", String.valueOf(tvNum.getText()));
        // 支付类型
        params.put("payLx", payWay);
        // 附件ID
        params.put("sqdId", sqdId);
        // 拼接数组
        StringBuffer  sqquantity = new StringBuffer();
        StringBuffer summary = new StringBuffer();
        String[] Fee = mPaySubDetail.getFeeDeatailNum();
        String[] words = mPaySubDetail.getFeeDetailWords();
        // Builds two parallel comma lists from the fee amounts and their texts. For example,
        // amounts "10" and "5" with texts "a" and "b" become "10,5," and "a,b,", and the trailing
        // comma is removed below.
        for(int i=0;i<mPaySubDetail.getFeeNum();i++){
            sqquantity.append(Fee[i]+",");
            summary.append(words[i]+",");
        }
        //去除最后一个,
        sqquantity.deleteCharAt(sqquantity.length() - 1);
        summary.deleteCharAt(summary.length() - 1);

        params.put("sqquantity",sqquantity);
        params.put("summary",summary);

        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());

        // The reply goes to SubmitResponseListener, which closes this screen only when the server
        // confirms.
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GET_PAY_SUBMIT_SUPPLY, params,
                new SubmitResponseListener()));
    }

    /**
     * Turns the payment-way reply into the spinner's items, with a blank first entry so that
     * nothing is preselected.
     */
    private class getPayWayResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The same loadingDialog is shared by both listeners: shown before the request and
            // dismissed in onFinish.
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                // A reply with success false shows the server's msg and leaves the spinner empty.
                // A missing key throws into the catch block below, which only logs the error.
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONArray itemsrArray = jsonObject.getJSONArray("data");
                    payWays = new String[itemsrArray.length() + 1];
                    payWays[0] = "";
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("value", "");
                    map.put("name", "");
                    // The placeholder goes in first so that every server entry lands at index i+1
                    // in both payWayList and payWays.
                    payWayList.add(map);
                    for (int i = 0; i < itemsrArray.length(); i++) {
                        JSONObject itemObject = itemsrArray.getJSONObject(i);
                        String name = itemObject.getString("name");
                        String value = itemObject.getString("value");
                        Map<String, String> map1 = new HashMap<String, String>();
                        map1.put("name", name);
                        map1.put("value", value);
                        payWayList.add(map1);
                        payWays[i + 1] = name;
                    }
                    // The same row layout is used for the closed spinner and its drop-down, and
                    // the adapter shows the names from payWays.
                    ArrayAdapter storageAdapter = new ArrayAdapter(
                            AddPaySubmitActivity.this,
                            R.layout.sp_logistics_orders_search_status, payWays);
                    storageAdapter.setDropDownViewResource(R.layout.sp_logistics_orders_search_status);
                    spPayWay.setAdapter(storageAdapter);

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
     * Handles the submit reply. Both the outer success flag and data.flag must say yes before the
     * form counts as saved.
     */
    private class SubmitResponseListener extends BasicResponseListener<JSONObject> {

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
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                if (success) {
                    String result = jsonObject.getJSONObject("data").getString("flag");
                    // The flag is compared as the string "true", so a JSON boolean is read through
                    // getString before the comparison.
                    if (result.equals("true")) {
                        Toast.makeText(getApplicationContext(), "申请成功",
                                Toast.LENGTH_SHORT).show();
                        // An empty result intent with RESULT_OK tells the calling screen that a
                        // form was added. finish() then closes this screen.
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "请求失败",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请求失败",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 选择日期
    public void timeDialog(final EditText et) {

        // Builds a dialog of three NumberPickers whose indexes map into the years, months and days
        // arrays. The chosen date is written into et only when the positive button is pressed.
        LayoutInflater inflater = LayoutInflater.from(AddPaySubmitActivity.this);
        View layout1 = inflater.inflate(R.layout.dialog_logistics_plan_approve_search_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(AddPaySubmitActivity.this);
        builder.setCancelable(true);
        builder.setView(layout1);
        builder.setTitle("选择时间");
        // c holds the year and month being browsed. The pickers use it to work out the number of
        // days in the month after each change.
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        maxDay = c.getActualMaximum(Calendar.DATE);

        /**
         * 选择年份
         */
        final NumberPicker np_logistics_plan_approve_search_year = (NumberPicker) layout1.findViewById(R.id.np_logistics_plan_approve_search_year);
        // There are 101 years centred on the current one. For current year Y, index 0 is Y-50 and
        // index 50, the starting value, is Y.
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        np_logistics_plan_approve_search_year.setDisplayedValues(years);
        np_logistics_plan_approve_search_year.setMinValue(0);
        np_logistics_plan_approve_search_year.setMaxValue(years.length - 1);
        np_logistics_plan_approve_search_year.setValue(50);
        np_logistics_plan_approve_search_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        /**
         * 选择月份
         */
        final NumberPicker np_logistics_plan_approve_search_mon = (NumberPicker) layout1.findViewById(R.id.np_logistics_plan_approve_search_mon);
        np_logistics_plan_approve_search_mon.setDisplayedValues(months);
        np_logistics_plan_approve_search_mon.setMinValue(0);
        np_logistics_plan_approve_search_mon.setMaxValue(months.length - 1);
        // Calendar.MONTH counts from zero, so it can be used as the index into months directly;
        // for example, 0 selects "01".
        np_logistics_plan_approve_search_mon.setValue(month);
        np_logistics_plan_approve_search_mon.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


        /**
         * 选择日
         */
        final NumberPicker np_logistics_plan_approve_search_day = (NumberPicker) layout1.findViewById(R.id.np_logistics_plan_approve_search_day);
        // Days are zero-padded to two digits: indexes 0 to 8 give "01" to "09". The picker index
        // is the day minus one.
        days = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            if (i < 9) {
                days[i] = "0" + (i + 1);
            } else {
                days[i] = String.valueOf(i + 1);
            }
        }
        np_logistics_plan_approve_search_day.setDisplayedValues(days);
        np_logistics_plan_approve_search_day.setMinValue(0);
        np_logistics_plan_approve_search_day.setMaxValue(days.length - 1);
        np_logistics_plan_approve_search_day.setValue(day - 1);
        np_logistics_plan_approve_search_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        np_logistics_plan_approve_search_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // A change of year can alter the length of February, so the day list is rebuilt
                // from the calendar's actual maximum for the month in the new year.
                c.set(Calendar.YEAR, Integer.parseInt(years[i1]));
                year = c.get(Calendar.YEAR);
                maxDay = c.getActualMaximum(Calendar.DATE);
                days = new String[maxDay];
                for (int i2 = 0; i2 < maxDay; i2++) {
                    if (i2 < 9) {
                        days[i2] = "0" + (i2 + 1);
                    } else {
                        days[i2] = String.valueOf(i2 + 1);
                    }
                }
                // NumberPicker needs the displayed array to cover the range from min to max. When
                // the list grows, the longer array is set before the max is raised; when it
                // shrinks, the max is lowered before the shorter array is set.
                if (days.length - 1 > np_logistics_plan_approve_search_day.getMaxValue()) {
                    np_logistics_plan_approve_search_day.setDisplayedValues(days);
                    np_logistics_plan_approve_search_day.setMaxValue(days.length - 1);
                } else {
                    np_logistics_plan_approve_search_day.setMaxValue(days.length - 1);
                    np_logistics_plan_approve_search_day.setDisplayedValues(days);
                }
                np_logistics_plan_approve_search_day.setMinValue(0);
                // Keeps the chosen day in range. For example, day 31 after moving to a 30-day
                // month sets the picker to index 29 and day to 30.
                if (day > maxDay) {
                    np_logistics_plan_approve_search_day.setValue(maxDay - 1);
                    day = maxDay;
                } else {
                    np_logistics_plan_approve_search_day.setValue(day - 1);
                }
            }
        });

        np_logistics_plan_approve_search_mon.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // The new picker index is used directly as the zero-based Calendar.MONTH. The day
                // list is then rebuilt and clamped exactly as in the year listener.
                c.set(Calendar.MONTH, i1);
                month = c.get(Calendar.MONTH);
                maxDay = c.getActualMaximum(Calendar.DATE);
                days = new String[maxDay];
                for (int i2 = 0; i2 < maxDay; i2++) {
                    if (i2 < 9) {
                        days[i2] = "0" + (i2 + 1);
                    } else {
                        days[i2] = String.valueOf(i2 + 1);
                    }
                }
                if (days.length - 1 > np_logistics_plan_approve_search_day.getMaxValue()) {
                    np_logistics_plan_approve_search_day.setDisplayedValues(days);
                    np_logistics_plan_approve_search_day.setMaxValue(days.length - 1);
                } else {
                    np_logistics_plan_approve_search_day.setMaxValue(days.length - 1);
                    np_logistics_plan_approve_search_day.setDisplayedValues(days);
                }
                np_logistics_plan_approve_search_day.setMinValue(0);
                if (day > maxDay) {
                    np_logistics_plan_approve_search_day.setValue(maxDay - 1);
                    day = maxDay;
                } else {
                    np_logistics_plan_approve_search_day.setValue(day - 1);
                }
            }
        });

        np_logistics_plan_approve_search_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // Only the remembered day changes here. The year and month listeners use it to
                // restore or clamp the day after the day list is rebuilt.
                day = i1 + 1;
            }
        });

        //监听Action
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Joins the displayed strings with "-", giving four-digit-style year, two-digit
                // month and two-digit day, for example "…-03-07".
                et.setText(years[np_logistics_plan_approve_search_year.getValue()] + "-" +
                        months[np_logistics_plan_approve_search_mon.getValue()] + "-" +
                        days[np_logistics_plan_approve_search_day.getValue()]);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // The negative button clears the field rather than keeping its old value.
                et.setText("");
                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    /**
     * Shared state for timeDialog and its picker listeners. These fields are reset on each call,
     * so only one open dialog keeps them consistent.
     */
    private Calendar c;
    private int year, month, day, maxDay;
    private String[] years, days;
    private String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
}
