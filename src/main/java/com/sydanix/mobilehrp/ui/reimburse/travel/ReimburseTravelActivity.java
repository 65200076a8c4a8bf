/*
 * Android screen for filling out and submitting a new travel expense claim. It starts with the
 * logged-in user as the only traveller and one empty traffic, lodging and meal-allowance entry,
 * then lets the user edit each part in separate sub-screens launched with startActivityForResult.
 * onActivityResult copies each returned result back into the activity's fields and recomputes the
 * on-screen total and attachment page count. At start-up it fetches the province/city/district
 * tree, which is handed to the traffic and lodging screens, and the list of extra fee types, which
 * adds one clickable row per type; a rejected or failed request for either closes the screen. On
 * commit every list is flattened into comma-separated strings under fixed keys and posted in one
 * request, and only when the server accepts it and attachments exist are the files uploaded in a
 * second multipart request tagged with the same document id.
 */
package com.sydanix.mobilehrp.ui.reimburse.travel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sydanix.mobilehrp.bean.paySubmit.Bank;
import com.sydanix.mobilehrp.bean.paySubmit.City;
import com.sydanix.mobilehrp.bean.paySubmit.District;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDepartment;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDetail;
import com.sydanix.mobilehrp.bean.paySubmit.Province;
import com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit.AddPaySubmitFileActivity;
import com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit.SelectDepartment2Activity;
import com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit.SelectDepartmentActivity;
import com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit.SelectHRPadminActivity;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.util.UUIDGenerator;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增差旅报销单
 */
public class ReimburseTravelActivity extends BaseActivity {
    /** 加载框 */
    private LoadingDialog loadingDialog;
    /** 各个控件 */
    private TextView tvDepartment;
    /**
     * Shows the chosen functional department. It stays empty until the user picks one, and the
     * commit button refuses to proceed while departmentIDZN or departmentNameZN is empty.
     */
    private TextView tvDepartmentZN;
    private TextView tvMaker;
    private TextView tvPerson;
    private TextView tvTraffic;
    private TextView tvFile;
    private TextView tvStay;
    private TextView tvFood;
    private TextView tvTotal;
    private TextView tvBank;
    /**
     * Container that loadPersons rebuilds with two traveller names per row. It is hidden when
     * there are no travellers, and tvPerson is shown instead.
     */
    private LinearLayout llPerson;
    /**
     * Tapping this row opens the traveller picker, and the current personList is sent along with
     * it.
     */
    private LinearLayout llPersons;
    /**
     * Receives one row per extra fee type, appended by getFeeTypeResponseListener once the fee
     * types arrive.
     */
    private LinearLayout llFee;
    private Button btnCommit;
    private Spinner spPayway;
    /**
     * Total attachment page count. calDocs overwrites it with the sum of every fee entry's pages,
     * the user can still edit it, and its text is sent as totalPage on commit.
     */
    private EditText etPages;
    private EditText etReason;
    private EditText etRemark;
    /** 出差事由 */
    private String reason = "";
    /** 各费用数量 */
    private int mTrafficFeeNum, mStayFeeNum, mOtherFeeNum;
    /** 各费用list */
    private ArrayList<PaySubDepartment> personList;
    /**
     * Traffic legs. init seeds one empty leg, and the traffic sub-screen returns a whole
     * replacement list. Index 0 supplies the destination that is copied to the first lodging
     * entry.
     */
    private ArrayList<PaySubDetail> trafficFeeList;
    /**
     * Lodging entries. init seeds one, the lodging sub-screen replaces the list, and
     * loadFeeStandard's reply sets the standard on every entry.
     */
    private ArrayList<PaySubDetail> stayFeeList;
    /**
     * Index 0 holds the meal-allowance entry of type food. Entries from index 1 on follow the
     * server's fee types in order, so the row built for server item i reads index i + 1.
     */
    private ArrayList<PaySubDetail> otherFeeList;
    /**
     * Attachment groups returned by the attachment screen. Each group carries a name list and a
     * file array that commitResponseListener uploads after the claim itself is accepted.
     */
    private ArrayList<AffixInfo> affixList;
    /**
     * Payees returned by the bank screen, sent on commit as parallel name, account, bank and
     * amount strings.
     */
    private ArrayList<Bank> bankList;
    /** 省市区 */
    private ArrayList<Province> pList;
    /** 当前提交申请的部门信息 **/
    private String departmentName = "";
    /**
     * Starts from the login's department and is replaced by the department picker. It is sent as
     * applyDept in id_name form and forwarded to the fee sub-screens.
     */
    private String departmentID = "";
    /** 职能科室 */
    private String departmentNameZN = "";
    /**
     * Starts empty and is set only by the functional-department picker. The commit check requires
     * both this id and the name.
     */
    private String departmentIDZN = "";
    /** 申请人信息 **/
    private String maker = "";
    /**
     * The logged-in user's id. It is used for the default traveller in init and sent as walla in
     * id_name form.
     */
    private String makerId = "";
    /** 出差人，格式为id_名字，多人时以逗号分隔 **/
    private String traveller = "";
    /** 附件条数 */
    private int pages = 0;
    /** 支付方式 */
    private String[] payWays = new String[]{"现金", "转账"};
    /**
     * Payment method code sent as feeType. It is the spinner position plus one, so cash is 1 and
     * transfer is 2.
     */
    private int payWay = 1;
    /** 单据号 */
    private String bxdId;
    /** 报销总金额 */
    private BigDecimal total = new BigDecimal("0.00");
    /**
     * Request codes passed to startActivityForResult. onActivityResult matches on them together
     * with RESULT_OK to tell which sub-screen returned, so every value must stay distinct.
     */
    public static final int REQUEST_CODE_DEPARTMENT_INFO = 0;
    public static final int REQUEST_CODE_ZN_DEPARTMENT_INFO = 3;
    public static final int REQUEST_CODE_PERSON_INFO = 1;
    public static final int REQUEST_CODE_FILE = 4;
    public static final int REQUEST_CODE_ADD_TRAFFIC_FEE = 2;
    public static final int REQUEST_CODE_ADD_STAY_FEE = 5;
    public static final int REQUEST_CODE_ADD_OTHER_FEE = 6;
    public static final int REQUEST_CODE_ADD_BANK = 7;
    /** 申请部门 */
    public static final String PARAM_EXTRA_NAME_DEPARTMENT = "departmentName";
    /**
     * Keys read from the department pickers' result intents in onActivityResult. The returned
     * intent must carry the name and id under these exact keys for the label and fields to be set.
     */
    public static final String PARAM_EXTRA_NAME_DEPARTMENT_ID = "departmentId";
    /** 职能科室 */
    public static final String PARAM_EXTRA_NAME_ZN_DEPARTMENT = "departmentNameZN";
    public static final String PARAM_EXTRA_NAME_ZN_DEPARTMENT_ID = "departmentIdZN";
    public static final String PARAM_EXTRA_NAME_HRP = "HRPName";
    public static final String PARAM_EXTRA_NAME_HRP_ID = "HRPID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView because Android only accepts window
        // feature requests before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse_travel);
        setLeftTitle("新增差旅报销单");
        // init must run first, because it creates the lists and finds the views that loadPersons
        // and calDocs use. calDocs then writes the page sum of the default entries, 0, into
        // etPages.
        init();
        loadPersons();
        calDocs();
        // Both requests are asynchronous. Their listeners fill pList and append the extra fee rows
        // later, so pList is still null if a traffic or lodging screen is opened before the
        // province reply arrives.
        loadProvinceData();
        loadFeeType();
    }

    /**
     * Sets up the per-claim state and default entries, finds every view and wires all listeners.
     * It sends no network requests.
     */
    private void init() {
        loadingDialog = new LoadingDialog(this);
        /** 单据号 */
        bxdId = UUIDGenerator.getUUID();
        affixList = new ArrayList<>();
        trafficFeeList = new ArrayList<>();
        stayFeeList = new ArrayList<>();
        otherFeeList = new ArrayList<>();
        personList = new ArrayList<>();
        bankList = new ArrayList<>();
        /** 获取申请部门，申请人等部门 */
        departmentID = LoginMessage.getDeptGuid();
        departmentName = LoginMessage.getDeptName();
        makerId = LoginMessage.getUserId();
        maker = LoginMessage.getUserName();
        /** 初始化页面数据 */
        PaySubDepartment p = new PaySubDepartment();
        p.setId(makerId);
        p.setName(maker);
        p.setCheck(true);
        personList.add(p);
        traveller = makerId + "_" + maker;
        /** 添加默认交通费 */
        PaySubDetail pFee1 = new PaySubDetail();
        pFee1.setStart("");
        pFee1.setEnd("");
        pFee1.setStartCode("");
        pFee1.setEndCode("");
        pFee1.setStartTime("");
        pFee1.setEndTime("");
        pFee1.setPerson(personList.size());
        pFee1.setVehicle(0);
        pFee1.setPages(0);
        // Fees are kept as decimal strings that calTotal and the fee-sum branches parse with
        // BigDecimal. The default therefore has to be a parseable 0.
        pFee1.setFee("0");
        pFee1.setNumber(1);
        pFee1.setCode(1001);
        trafficFeeList.add(pFee1);
        /** 添加默认住宿费 */
        PaySubDetail pFee2 = new PaySubDetail();
        // Place and placeCode are overwritten from the first traffic leg's destination each time
        // the traffic screen returns.
        pFee2.setPlace("");
        pFee2.setPlaceCode("");
        pFee2.setStartTime("");
        pFee2.setEndTime("");
        pFee2.setPerson(personList.size());
        pFee2.setDay(0);
        pFee2.setStandard("0");
        pFee2.setStandardTotal("0");
        pFee2.setPages(0);
        pFee2.setFee("0");
        pFee2.setNumber(1);
        pFee2.setCode(1002);
        stayFeeList.add(pFee2);
        /** 添加默认其他费用 */
        PaySubDetail pFee3 = new PaySubDetail();
        pFee3.setPerson(personList.size());
        pFee3.setDay(0);
        pFee3.setStandard("0");
        pFee3.setStandardTotal("0");
        pFee3.setPages(0);
        pFee3.setFee("0");
        pFee3.setType("food");
        pFee3.setTitle("伙食补助");
        pFee3.setCode(1003);
        otherFeeList.add(pFee3);
        /** 初始化页面各个控件 */
        tvDepartment = (TextView) findViewById(R.id.tv_reimburse_travel_department);
        tvDepartment.setText(departmentName);
        tvDepartmentZN = (TextView) findViewById(R.id.tv_reimburse_travel_departmentZN);
        tvMaker = (TextView) findViewById(R.id.tv_reimburse_travel_maker);
        tvMaker.setText(maker);
        tvPerson = (TextView) findViewById(R.id.tv_reimburse_travel_person);
        tvFile = (TextView) findViewById(R.id.tv_reimburse_travel_file);
        tvTraffic = (TextView) findViewById(R.id.tv_reimburse_travel_traffic);
        tvStay = (TextView) findViewById(R.id.tv_reimburse_travel_stay);
        tvFood = (TextView) findViewById(R.id.tv_reimburse_travel_food);
        tvTotal = (TextView) findViewById(R.id.tv_reimburse_travel_total);
        tvTotal.setText(String.valueOf(total));
        tvBank = (TextView) findViewById(R.id.tv_reimburse_travel_bank);
        llPerson = (LinearLayout) findViewById(R.id.ll_reimburse_travel_person);
        llPersons = (LinearLayout) findViewById(R.id.ll_reimburse_travel_persons);
        llFee = (LinearLayout) findViewById(R.id.ll_reimburse_travel_fee);
        btnCommit = (Button) findViewById(R.id.btn_reimburse_travel_commit);
        etPages = (EditText) findViewById(R.id.et_reimburse_travel_pages);
        etReason = (EditText) findViewById(R.id.et_reimburse_travel_reason);
        etRemark = (EditText) findViewById(R.id.et_reimburse_travel_remark);
        spPayway = (Spinner) findViewById(R.id.sp_reimburse_travel_payway);
        // The same item layout serves both the closed spinner and its drop-down list. Positions 0
        // and 1 map to the two entries of payWays.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.sp_repair_apply_add_gdzc_type,payWays);
        adapter.setDropDownViewResource(R.layout.sp_repair_apply_add_gdzc_type);
        spPayway.setAdapter(adapter);
        // Submit button. The checks run in a fixed order and stop at the first failure with a
        // toast: functional department, then at least one traveller, then a non-empty reason.
        // commit is called only when all three pass.
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reason is read from the field at click time, passed through replaceBlank,
                // and stored in the reason field that commit sends as summary.
                reason = StringUtils.replaceBlank(String.valueOf(etReason.getText()));
                /** 判断输入框是否已经填写 */
                if("".equals(departmentIDZN) || "".equals(departmentNameZN)) {
                    ToastUtil.toast(ReimburseTravelActivity.this, "请选择职能科室！");
                    return;
                }
                /** 判断出差人 */
                if(personList.size() == 0) {
                    ToastUtil.toast(ReimburseTravelActivity.this, "请选择出差人！");
                    return;
                } else {
                    if("".equals(reason)) {
                        ToastUtil.toast(ReimburseTravelActivity.this, "请填写出差事由！");
                        return;
                    }
                }
                commit();
            }
        });

        /** 申请部门 */
        tvDepartment.setOnClickListener(new View.OnClickListener() {
            // The chosen department comes back through onActivityResult under
            // REQUEST_CODE_DEPARTMENT_INFO and replaces both the label and the id and name fields.
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReimburseTravelActivity.this, SelectDepartmentActivity.class);
                startActivityForResult(intent, REQUEST_CODE_DEPARTMENT_INFO);
            }
        });

        /** 职能科室 */
        tvDepartmentZN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReimburseTravelActivity.this, SelectDepartment2Activity.class);
                startActivityForResult(intent, REQUEST_CODE_ZN_DEPARTMENT_INFO);
            }
        });

        /** 出差人 */
        llPersons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReimburseTravelActivity.this, SelectHRPadminActivity.class);
                // Mode 1 and the current traveller list are put as extras. The list the picker
                // returns replaces personList's contents in onActivityResult.
                intent.putExtra("mode", "1");
                intent.putExtra("persons", personList);
                startActivityForResult(intent, REQUEST_CODE_PERSON_INFO);
            }
        });

        /** 附件 */
        tvFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every sub-screen button first checks for at least one traveller. The list can
                // become empty if the traveller picker returns an empty list.
                if(personList.size() == 0) {
                    ToastUtil.toast(ReimburseTravelActivity.this, "请选择出差人！");
                } else {
                    Intent intent = new Intent(ReimburseTravelActivity.this, AddPaySubmitFileActivity.class);
                    intent.putExtra("affixList", affixList);
                    // feeList is always sent empty from this screen; only affixList carries data
                    // in and out.
                    intent.putExtra("feeList", new ArrayList<>());
                    startActivityForResult(intent, REQUEST_CODE_FILE);
                }
            }
        });

        /** 交通费 */
        tvTraffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(personList.size() == 0) {
                    ToastUtil.toast(ReimburseTravelActivity.this, "请选择出差人！");
                } else {
                    Intent intent = new Intent(ReimburseTravelActivity.this, ReimburseTravelTrafficActivity.class);
                    // The traffic screen gets the current legs, the traveller count, the
                    // department, the province tree, the document id and the traveller string. Its
                    // answer comes back under the traffics key as a full replacement list.
                    intent.putExtra("traffics", trafficFeeList);
                    intent.putExtra("persons", personList.size());
                    intent.putExtra("deptId", departmentID);
                    intent.putExtra("deptName", departmentName);
                    intent.putExtra("pList", pList);
                    intent.putExtra("bxdId", bxdId);
                    intent.putExtra("traveller", traveller);
                    startActivityForResult(intent, REQUEST_CODE_ADD_TRAFFIC_FEE);
                }
            }
        });

        /** 住宿费 */
        tvStay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(personList.size() == 0) {
                    ToastUtil.toast(ReimburseTravelActivity.this, "请选择出差人！");
                } else {
                    // The lodging screen gets the same context as the traffic screen, and its
                    // replacement list comes back under the stays key.
                    Intent intent = new Intent(ReimburseTravelActivity.this, ReimburseTravelStayActivity.class);
                    intent.putExtra("stays", stayFeeList);
                    intent.putExtra("persons", personList.size());
                    intent.putExtra("deptId", departmentID);
                    intent.putExtra("deptName", departmentName);
                    intent.putExtra("pList", pList);
                    intent.putExtra("bxdId", bxdId);
                    intent.putExtra("traveller", traveller);
                    startActivityForResult(intent, REQUEST_CODE_ADD_STAY_FEE);
                }
            }
        });

        /** 伙食补助 */
        tvFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(personList.size() == 0) {
                    ToastUtil.toast(ReimburseTravelActivity.this, "请选择出差人！");
                } else {
                    Intent intent = new Intent(ReimburseTravelActivity.this, ReimburseTravelOtherActivity.class);
                    // Only the single meal entry at index 0 is sent. The result returns under the
                    // fee key and is matched back into otherFeeList by type.
                    intent.putExtra("fee", (Serializable) otherFeeList.get(0));
                    intent.putExtra("deptId", departmentID);
                    intent.putExtra("deptName", departmentName);
                    intent.putExtra("bxdId", bxdId);
                    intent.putExtra("traveller", traveller);
                    startActivityForResult(intent, REQUEST_CODE_ADD_OTHER_FEE);
                }
            }
        });

        /** 领款人 */
        tvBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(personList.size() == 0) {
                    ToastUtil.toast(ReimburseTravelActivity.this, "请选择出差人！");
                } else {
                    Intent intent = new Intent(ReimburseTravelActivity.this, ReimburseTravelBankActivity.class);
                    // The current payees are sent so the bank screen can edit them, and its
                    // replacement list returns under the banks key.
                    intent.putExtra("banks", bankList);
                    startActivityForResult(intent, REQUEST_CODE_ADD_BANK);
                }
            }
        });

        /** 支付方式 */
        spPayway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Converts the zero-based position to the one-based code sent as feeType: position
                // 0 gives 1, position 1 gives 2.
                payWay = i + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        /** 附件条数 */
        etPages.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Calling setText here fires this watcher again, and these rules end that loop.
                // Empty text becomes 0, and one leading zero is dropped per pass, so 007 becomes
                // 07 and then 7, which no longer changes. Clearing the field therefore leaves 0
                // instead of an empty string.
                String str = String.valueOf(etPages.getText());
                if("".equals(str)) {
                    etPages.setText("0");
                } else {
                    if(str.startsWith("0") && str.length() > 1) {
                        etPages.setText(str.substring(1));
                    }
                }
                // Puts the cursor after the last digit, so typing continues at the end after a
                // rewrite.
                etPages.setSelection(String.valueOf(etPages.getText()).length());
            }
        });
    }

    /** 提交申请单 */
    private void commit() {
        // The total and page count are taken from the displayed text. They therefore hold the last
        // calTotal and calDocs results, plus any manual edit to etPages.
        String fee = String.valueOf(tvTotal.getText());
        String pages = String.valueOf(etPages.getText());
        String remark = StringUtils.replaceBlank(String.valueOf(etRemark.getText()));
        String trafficFrom = "";
        String trafficTo = "";
        String trafficFromTime = "";
        String trafficToTime = "";
        String trafficPeople = "";
        String trafficType = "";
        String trafficFile = "";
        String trafficFee = "";
        // Each traffic attribute becomes its own string joined by a comma and a space, with
        // position n in every string describing leg n. Two legs with one traveller each give
        // trafficPerson as 1, 1.
        for(int i = 0;i < trafficFeeList.size();i++) {
            PaySubDetail item = trafficFeeList.get(i);
            if(i == 0) {
                trafficFrom = item.getStart();
                trafficTo = item.getEnd();
                // Hyphens in the dates are turned into dots before sending.
                trafficFromTime = item.getStartTime().replace("-", ".");
                trafficToTime = item.getEndTime().replace("-", ".");
                trafficPeople = String.valueOf(item.getPerson());
                // The vehicle is sent as the label at index getVehicle() of
                // ReimburseTravelTrafficActivity.vehicles, so every stored index has to fall
                // inside that array.
                trafficType = ReimburseTravelTrafficActivity.vehicles[item.getVehicle()];
                trafficFile =String.valueOf(item.getPages());
                trafficFee = item.getFee();
            } else {
                trafficFrom = trafficFrom + ", " + item.getStart();
                trafficTo = trafficTo + ", " + item.getEnd();
                trafficFromTime = trafficFromTime + ", " + item.getStartTime().replace("-", ".");
                trafficToTime = trafficToTime + ", " + item.getEndTime().replace("-", ".");
                trafficPeople = trafficPeople + ", " + String.valueOf(item.getPerson());
                trafficType = trafficType + ", " + ReimburseTravelTrafficActivity.vehicles[item.getVehicle()];
                trafficFile = trafficFile +", " + String.valueOf(item.getPages());
                trafficFee = trafficFee + ", " + item.getFee();
            }
        }
        String stayFrom = "";
        String stayFromTime = "";
        String stayToTime = "";
        String stayPeople = "";
        String stayDays = "";
        String stayStandard = "";
        String stayDayFee = "";
        String stayFile = "";
        String stayFee = "";
        // Lodging entries are flattened the same way as traffic legs, with position n in each
        // string describing entry n.
        for(int i = 0;i < stayFeeList.size();i++) {
            PaySubDetail item = stayFeeList.get(i);
            if(i == 0) {
                stayFrom = item.getPlace();
                stayFromTime = item.getStartTime().replace("-", ".");
                stayToTime = item.getEndTime().replace("-", ".");
                stayPeople = String.valueOf(item.getPerson());
                stayDays = String.valueOf(item.getDay());
                stayStandard = item.getStandard();
                stayDayFee = item.getStandardTotal();
                stayFile = String.valueOf(item.getPages());
                stayFee = item.getFee();
            } else {
                stayFrom = stayFrom + ", " + item.getPlace();
                // replaceAll with a single hyphen behaves like replace here, because a lone hyphen
                // has no special meaning in a regular expression.
                stayFromTime = stayFromTime + ", " + item.getStartTime().replaceAll("-", ".");
                stayToTime = stayToTime + ", " + item.getEndTime().replaceAll("-", ".");
                stayPeople = stayPeople + ", " + String.valueOf(item.getPerson());
                stayDays = stayDays + ", " + String.valueOf(item.getDay());
                stayStandard = stayStandard + ", " + item.getStandard();
                stayDayFee = stayDayFee + ", " + item.getStandardTotal();
                stayFile = stayFile + ", " + String.valueOf(item.getPages());
                stayFee = stayFee + ", " + item.getFee();
            }
        }
        // The meal values are read from index 0 as single values, not as joined lists.
        String foodPeople = String.valueOf(otherFeeList.get(0).getPerson());
        String foodDays = String.valueOf(otherFeeList.get(0).getDay());
        String foodStandard = otherFeeList.get(0).getStandard();
        String foodTotal = otherFeeList.get(0).getStandardTotal();
        String foodFile = String.valueOf(otherFeeList.get(0).getPages());
        String foodFee = otherFeeList.get(0).getFee();
        String otherFeeName = "";
        String otherFeeType = "";
        String otherFeePeople = "";
        String otherFeeDays = "";
        String otherFeeStandard = "";
        String otherFeeTotal = "";
        String otherFeeFee = "";
        String otherFeeFile = "";
        // isFirst records whether anything has been written to the per-item detail strings yet. It
        // is separate from the i == 1 test used for names, codes and fees.
        Boolean isFirst = true;
        // Starts at 1 to skip the meal entry. Name, code and fee are listed for every extra item,
        // but the people, days, standard, total and pages strings get real values only for items
        // whose fee is above zero. Other items get a blank slot, so the positions still line up
        // across all the strings.
        for(int i = 1;i < otherFeeList.size();i++) {
            PaySubDetail item = otherFeeList.get(i);
            if(i == 1) {
                otherFeeName = item.getTitle();
                otherFeeType = String.valueOf(item.getCode());
                otherFeeFee = item.getFee();
            } else {
                otherFeeName = otherFeeName + ", " + item.getTitle();
                otherFeeType = otherFeeType + ", " + item.getCode();
                otherFeeFee = otherFeeFee + ", "+ item.getFee();
            }
            // A fee of 0 or 0.00 takes the blank-slot branch. Fees of 0 then 50 give otherPerson
            // as a space, a comma, a space and 1. Fees of 50 then 0 give 1 followed by a comma and
            // two spaces.
            if(new BigDecimal(item.getFee()).doubleValue() > 0) {
                if(isFirst) {
                    otherFeePeople = String.valueOf(item.getPerson());
                    otherFeeDays = String.valueOf(item.getDay());
                    otherFeeStandard = item.getStandard();
                    otherFeeTotal = item.getStandardTotal();
                    otherFeeFile = String.valueOf(item.getPages());
                    isFirst = false;
                } else {
                    otherFeePeople = otherFeePeople + ", " + item.getPerson();
                    otherFeeDays = otherFeeDays + ", " + item.getDay();
                    otherFeeStandard = otherFeeStandard + ", "+ item.getStandard();
                    otherFeeTotal = otherFeeTotal + ", " + item.getStandardTotal();
                    otherFeeFile = otherFeeFile + ", " + String.valueOf(item.getPages());
                }
            } else {
                if(!isFirst) {
                    otherFeePeople = otherFeePeople + ",  ";
                    otherFeeDays = otherFeeDays + ",  ";
                    otherFeeStandard = otherFeeStandard + ",  ";
                    otherFeeTotal = otherFeeTotal + ",  ";
                    otherFeeFile = otherFeeFile + ",  ";
                } else {
                    otherFeePeople = " ";
                    otherFeeDays = " ";
                    otherFeeStandard = " ";
                    otherFeeTotal = " ";
                    otherFeeFile = " ";
                }
                isFirst = false;
            }
        }
        String bxrName = "";
        String bxrBank = "";
        String bxrAccount = "";
        String bxrFee = "";
        // Payee name, account, bank and amount are joined the same way, with position n describing
        // payee n. With no payees, all four are sent as empty strings.
        for(int i = 0;i < bankList.size();i++) {
            Bank item = bankList.get(i);
            if(i == 0) {
                bxrName = item.getName();
                bxrAccount = item.getBankAccount();
                bxrBank = item.getBank();
                bxrFee = item.getMoney();
            } else {
                bxrName = bxrName + ", " + item.getName();
                bxrAccount = bxrAccount + ", " + item.getBankAccount();
                bxrBank = bxrBank + ", " + item.getBank();
                bxrFee = bxrFee + ", " + item.getMoney();
            }
        }
        String chuChai = "";
        // Travellers are rebuilt from personList as id_name pairs joined by a comma and a space.
        // The traveller field passed to the sub-screens joins the same pairs with a bare comma.
        for(int i = 0;i < personList.size();i++) {
            PaySubDepartment item = personList.get(i);
            if(i == 0) {
                chuChai = item.getId() + "_" + item.getName();
            } else {
                chuChai = chuChai + ", " + item.getId() + "_" + item.getName();
            }
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // Every value goes under a fixed key, and both flags are sent as 1. Department, functional
        // department and maker are each sent in id_name form.
        map.put("isAppRequest", 1);
        map.put("isSubmitFlow", 1);
        map.put("docId", bxdId);
        map.put("summary", reason);
        map.put("applyDept", departmentID + "_" + departmentName);
        map.put("glbm", departmentIDZN + "_" + departmentNameZN);
        map.put("walla", makerId + "_" + maker);
        map.put("trafficStart", trafficFrom);
        map.put("trafficEnd", trafficTo);
        map.put("trafficStartTime", trafficFromTime);
        map.put("trafficEndTime", trafficToTime);
        map.put("trafficPerson", trafficPeople);
        map.put("vehicle", trafficType);
        map.put("trafficPage", trafficFile);
        map.put("trafficFee", trafficFee);
        map.put("stayPlace", stayFrom);
        map.put("stayStartTime", stayFromTime);
        map.put("stayEndTime", stayToTime);
        map.put("stayPerson", stayPeople);
        map.put("stayDay", stayDays);
        map.put("stayStandard", stayStandard);
        map.put("stayStandardTotal", stayDayFee);
        map.put("stayPage", stayFile);
        map.put("stayFee", stayFee);
        map.put("foodPerson", foodPeople);
        map.put("foodDay", foodDays);
        map.put("foodStandard", foodStandard);
        map.put("foodStandardTotal", foodTotal);
        map.put("foodPage", foodFile);
        map.put("foodFee", foodFee);
        map.put("otherName", otherFeeName);
        map.put("otherId", otherFeeType);
        map.put("otherFee", otherFeeFee);
        map.put("otherPerson", otherFeePeople);
        map.put("otherDay", otherFeeDays);
        map.put("otherStandard", otherFeeStandard);
        map.put("otherStandardTotal", otherFeeTotal);
        map.put("otherPage", otherFeeFile);
        map.put("accountName", bxrName);
        map.put("bankAccount", bxrAccount);
        map.put("bank", bxrBank);
        map.put("bankFee", bxrFee);
        map.put("persons", chuChai);
        map.put("totalPage", pages);
        map.put("feeType", payWay);
        map.put("remark", remark);
        map.put("totalFee", fee);
        // The same credential, authDate and orgNo fields accompany every request on this screen.
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());
        // The request is queued on Netroid, and commitResponseListener handles the reply. The
        // loading dialog it shows stays up through any attachment upload that follows.
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_REIMBURSE_TRAVEL_HANDLE, map, new commitResponseListener());
        Netroid.addRequest(request);
    }

    /** 根据出差人加载出差人列表 */
    private void loadPersons() {
        // Switches between the empty placeholder and the name grid. removeAllViews then clears the
        // old rows, so repeated calls rebuild the grid without stacking duplicates.
        if(personList.size() == 0) {
            tvPerson.setVisibility(View.VISIBLE);
            llPerson.setVisibility(View.GONE);
        } else {
            tvPerson.setVisibility(View.GONE);
            llPerson.setVisibility(View.VISIBLE);
        }
        llPerson.removeAllViews();

        // lp2 and lp3 split each row into two equal-weight columns. lp3 also adds a small left
        // margin for the second column.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lp3.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_5dp), 0, 0, 0);

        // rows is the traveller count divided by two and rounded up: three travellers give 2 rows,
        // four give 2.
        int rows = personList.size() % 2 == 0 ? personList.size() / 2 : personList.size() / 2 + 1;
        for(int i = 0;i < rows;i++) {
            if(i != 0) {
                lp1.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.distance_5dp), 0, 0);
            }
            LinearLayout llRow = new LinearLayout(this);
            llRow.setLayoutParams(lp1);
            llRow.setOrientation(LinearLayout.HORIZONTAL);
            llRow.setGravity(Gravity.CENTER_VERTICAL);
            // Each row scans the whole list and keeps the people whose j / 2 equals the row index.
            // With three travellers, row 0 takes j = 0 and 1 and row 1 takes j = 2. Even j uses
            // lp2 and odd j uses lp3.
            for(int j = 0;j < personList.size();j++) {
                String name = personList.get(j).getName();
                if(j/2 == i) {
                    TextView tv = new TextView(this);
                    if(j % 2 == 0) {
                        tv.setLayoutParams(lp2);
                    } else {
                        tv.setLayoutParams(lp3);
                    }
                    tv.setSingleLine(true);
                    tv.setTextColor(getResources().getColor(R.color.main_text));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_30px));
                    tv.setText(name);
                    llRow.addView(tv);
                }
            }
            llPerson.addView(llRow);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code. Every branch runs only on RESULT_OK, so a cancelled
        // sub-screen leaves the current state unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        /** 申请部门 */
        if(requestCode == REQUEST_CODE_DEPARTMENT_INFO && resultCode == RESULT_OK) {
            tvDepartment.setText(data.getStringExtra(PARAM_EXTRA_NAME_DEPARTMENT));
            departmentName = data.getStringExtra(PARAM_EXTRA_NAME_DEPARTMENT);
            departmentID = data.getStringExtra(PARAM_EXTRA_NAME_DEPARTMENT_ID);
        }
        /** 职能科室 */
        else if(requestCode == REQUEST_CODE_ZN_DEPARTMENT_INFO && resultCode == RESULT_OK) {
            tvDepartmentZN.setText(data.getStringExtra(PARAM_EXTRA_NAME_ZN_DEPARTMENT));
            departmentNameZN = data.getStringExtra(PARAM_EXTRA_NAME_ZN_DEPARTMENT);
            departmentIDZN = data.getStringExtra(PARAM_EXTRA_NAME_ZN_DEPARTMENT_ID);
        }
        /** 出差人 */
        else if(requestCode == REQUEST_CODE_PERSON_INFO && resultCode == RESULT_OK) {
            // personList is cleared and refilled rather than reassigned, so the field keeps
            // referring to the same list object.
            ArrayList<PaySubDepartment> list = (ArrayList<PaySubDepartment>) data.getSerializableExtra("persons");
            personList.clear();
            personList.addAll(list);
            // traveller is rebuilt as id_name pairs joined by a bare comma: two travellers give
            // id1_A,id2_B.
            traveller = "";
            for(int i = 0;i < personList.size();i++) {
                PaySubDepartment item = personList.get(i);
                if(i == 0) {
                    traveller = item.getId() + "_" + item.getName();
                } else {
                    traveller = traveller + "," + item.getId() + "_" + item.getName();
                }
            }
            // Every traffic, lodging and extra fee entry takes the new traveller count, so later
            // sub-screens and commit see it.
            for(PaySubDetail item : trafficFeeList) {
                item.setPerson(personList.size());
            }
            for(PaySubDetail item : stayFeeList) {
                item.setPerson(personList.size());
            }
            for(PaySubDetail item : otherFeeList) {
                item.setPerson(personList.size());
            }
            loadPersons();
        }
        /** 附件 */
        else if(requestCode == REQUEST_CODE_FILE && resultCode == RESULT_OK) {
            // The returned list replaces affixList. The label shows the number of groups, or stays
            // blank when there are none.
            affixList = (ArrayList<AffixInfo>) data.getSerializableExtra("affixList");
            tvFile.setText(affixList.size() == 0 ? "" : String.valueOf(affixList.size()));
        }
        /** 交通费 */
        else if(requestCode == REQUEST_CODE_ADD_TRAFFIC_FEE && resultCode == RESULT_OK) {
            // The returned list replaces trafficFeeList, and its fee strings are summed with
            // BigDecimal before being shown through MoneyUtil.getMoneyWith2Decimal.
            trafficFeeList = (ArrayList<PaySubDetail>) data.getSerializableExtra("traffics");
            BigDecimal fee = new BigDecimal("0.00");
            for(int i = 0;i < trafficFeeList.size();i++) {
                fee = fee.add(new BigDecimal(trafficFeeList.get(i).getFee()));
            }
            tvTraffic.setText(MoneyUtil.getMoneyWith2Decimal(fee.doubleValue()));
            // The first leg's destination and its code become the first lodging entry's place. A
            // non-empty code then triggers loadFeeStandard, so the lodging and meal standards
            // follow that destination. Index 0 is read here, so the returned list must hold at
            // least one leg.
            String place = trafficFeeList.get(0).getEnd();
            String placeCode = trafficFeeList.get(0).getEndCode();
            stayFeeList.get(0).setPlace(place);
            stayFeeList.get(0).setPlaceCode(placeCode);
            calTotal();
            calDocs();
            if(!"".equals(placeCode)) {
                loadFeeStandard(placeCode);
            }
        }
        /** 住宿费 */
        else if(requestCode == REQUEST_CODE_ADD_STAY_FEE && resultCode == RESULT_OK) {
            stayFeeList = (ArrayList<PaySubDetail>) data.getSerializableExtra("stays");
            BigDecimal fee = new BigDecimal("0.00");
            for(int i = 0;i < stayFeeList.size();i++) {
                fee = fee.add(new BigDecimal(stayFeeList.get(i).getFee()));
            }
            tvStay.setText(MoneyUtil.getMoneyWith2Decimal(fee.doubleValue()));
            calTotal();
            calDocs();
        }
        /** 其他费用 */
        else if(requestCode == REQUEST_CODE_ADD_OTHER_FEE && resultCode == RESULT_OK) {
            // The returned entry goes into the first slot with the same type. A food entry updates
            // tvFood. Any other type updates the TextView whose id was set to the entry's code
            // when getFeeTypeResponseListener built its row.
            PaySubDetail item = (PaySubDetail) data.getSerializableExtra("fee");
            for(int i = 0;i < otherFeeList.size();i++) {
                if(item.getType().equals(otherFeeList.get(i).getType())) {
                    if("food".equals(item.getType())) {
                        tvFood.setText(MoneyUtil.getMoneyWith2Decimal(item.getFee()));
                    } else {
                        TextView tv = (TextView) findViewById(item.getCode());
                        tv.setText(MoneyUtil.getMoneyWith2Decimal(item.getFee()));
                    }
                    otherFeeList.set(i, item);
                    break;
                }
            }
            calTotal();
            calDocs();
        }
        /** 领款人 */
        else if(requestCode == REQUEST_CODE_ADD_BANK && resultCode == RESULT_OK) {
            // The returned payees replace bankList, and their account numbers are shown one per
            // line in tvBank.
            bankList = (ArrayList<Bank>) data.getSerializableExtra("banks");
            String result = "";
            for(int i = 0;i < bankList.size();i++) {
                if(i == 0) {
                    result = bankList.get(i).getBankAccount();
                } else {
                    result = result + "\n" + bankList.get(i).getBankAccount();
                }
            }
            tvBank.setText(result);
        }
    }

    /** 计算差旅费总计 */
    private void calTotal() {
        // Sums every fee string of all three lists with BigDecimal and shows the plain toString
        // result. Its scale is the largest among the 0.00 start and the addends, so fees of 100,
        // 35.5 and 0 show as 135.50. commit sends this text as totalFee.
        BigDecimal totalFee = new BigDecimal("0.00");
        if(trafficFeeList.size() != 0) {
            BigDecimal fee = new BigDecimal("0.00");
            for(int i = 0;i < trafficFeeList.size();i++) {
                fee = fee.add(new BigDecimal(trafficFeeList.get(i).getFee()));
            }
            totalFee = totalFee.add(fee);
        }
        if(stayFeeList.size() != 0) {
            BigDecimal fee = new BigDecimal("0.00");
            for(int i = 0;i < stayFeeList.size();i++) {
                fee = fee.add(new BigDecimal(stayFeeList.get(i).getFee()));
            }
            totalFee = totalFee.add(fee);
        }
        if(otherFeeList.size() != 0) {
            BigDecimal fee = new BigDecimal("0.00");
            for(int i = 0;i < otherFeeList.size();i++) {
                fee = fee.add(new BigDecimal(otherFeeList.get(i).getFee()));
            }
            totalFee = totalFee.add(fee);
        }
        tvTotal.setText(String.valueOf(totalFee));
    }

    /** 计算附件条数 */
    private void calDocs() {
        // Adds the pages of every entry in all three fee lists and writes the sum into etPages,
        // replacing anything typed there. The text watcher then runs on the new text.
        int docs = 0;
        if(trafficFeeList.size() != 0) {
            int pages = 0;
            for(int i = 0;i < trafficFeeList.size();i++) {
                pages = pages + trafficFeeList.get(i).getPages();
            }
            docs = docs + pages;
        }
        if(stayFeeList.size() != 0) {
            int pages = 0;
            for(int i = 0;i < stayFeeList.size();i++) {
                pages = pages + stayFeeList.get(i).getPages();
            }
            docs = docs + pages;
        }
        if(otherFeeList.size() != 0) {
            int pages = 0;
            for(int i = 0;i < otherFeeList.size();i++) {
                pages = pages + otherFeeList.get(i).getPages();
            }
            docs = docs + pages;
        }
        etPages.setText(String.valueOf(docs));
    }

    /** 加载省市区数据 */
    private void loadProvinceData() {
        // Sends only the credentials, authDate and orgNo. getProvinceResponseListener turns the
        // reply into pList.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_TRAVEL_PROVINCE_LIST, map, new getProvinceResponseListener());
        Netroid.addRequest(request);
    }

    /** 加载报销类型 */
    private void loadFeeType() {
        // Same credential fields as the province request. getFeeTypeResponseListener appends one
        // fee entry and one row per returned type.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_TRAVEL_FEE_TYPE, map, new getFeeTypeResponseListener());
        Netroid.addRequest(request);
    }

    /** 加载对应地区的费用标准 */
    private void loadFeeStandard(String placeCode) {
        // Adds placeCode to the usual credentials. The reply only changes standards on the lodging
        // and meal entries and does not recompute any label or total.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("placeCode", placeCode);
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_TRAVEL_FEE_STANDARD, map, new getFeeStandardResponseListener());
        Netroid.addRequest(request);
    }

    /** 解析省市区数据 */
    private ArrayList<Province> getJsonData(String result) {
        // Builds Province objects, each holding City objects that hold District objects, from name
        // and code keys, with city and county as the child arrays. Any JSON error makes it return
        // null instead of a partial list.
        try {
            ArrayList<Province> provinceItems = new ArrayList<Province>();
            final JSONArray arrayRoot = new JSONArray(result);
            for (int i = 0; i < arrayRoot.length(); i++) {
                JSONObject objectProvince = arrayRoot.getJSONObject(i);
                Province provinceItem = new Province();
                provinceItem.setName(objectProvince.getString("name"));
                provinceItem.setId(objectProvince.getString("code"));

                ArrayList<City> cityItems = new ArrayList<City>();
                JSONArray arrayCityTree = objectProvince.getJSONArray("city");
                // A province with an empty city array gets one nameless city carrying the
                // province's code, and that city holds one nameless district with the same code. A
                // province coded P therefore yields city P and district P. This way every province
                // ends up with at least one city and every city with at least one district.
                if(arrayCityTree.length() == 0) {
                    City cityItem = new City();
                    cityItem.setName("");
                    cityItem.setId(objectProvince.getString("code"));

                    ArrayList<District> districtItems = new ArrayList<District>();
                    District district = new District();
                    district.setName("");
                    district.setId(objectProvince.getString("code"));
                    districtItems.add(district);

                    cityItem.setDistricts(districtItems);
                    cityItems.add(cityItem);
                } else {
                    for (int j = 0; j < arrayCityTree.length(); j++) {
                        JSONObject objectCity = arrayCityTree.getJSONObject(j);
                        City cityItem = new City();
                        cityItem.setName(objectCity.getString("name"));
                        cityItem.setId(objectCity.getString("code"));

                        ArrayList<District> districtItems = new ArrayList<District>();
                        JSONArray arrayCity = objectCity.getJSONArray("county");
                        // A city with an empty county array likewise gets one nameless district
                        // carrying the city's code.
                        if(arrayCity.length() == 0) {
                            District district = new District();
                            district.setName("");
                            district.setId(objectCity.getString("code"));
                            districtItems.add(district);
                        } else {
                            for (int k = 0; k < arrayCity.length(); k++) {
                                JSONObject objectDistrict = arrayCity.getJSONObject(k);
                                District districtItem = new District();
                                districtItem.setName(objectDistrict.getString("name"));
                                districtItem.setId(objectDistrict.getString("code"));
                                districtItems.add(districtItem);
                            }
                        }
                        cityItem.setDistricts(districtItems);
                        cityItems.add(cityItem);
                    }
                }
                provinceItem.setCities(cityItems);
                provinceItems.add(provinceItem);
            }
            return provinceItems;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // When the screen is destroyed, it clears the cached upload photos folder under the app's
        // external files directory, whether or not the claim was submitted.
        super.onDestroy();
        /**
         * 删除缓存的图片
         * /MobileOffice/ReimburseUploadedPhotos
         */
        File file = new File(getExternalFilesDir(null).getPath() + "/MobileOffice/ReimburseUploadedPhotos");
        FileUtil.clearFolderAndFile(file);
    }

    /**************************** Netroid ********************************************************/
    /** 加载省市区数据的相应事件 */
    private class getProvinceResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Shows the shared loading dialog while the province data loads, and hides it in onFinish.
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
        public void onSuccess(JSONObject jsonObject) {
            // The screen stays open only when the success flag is true and placeData is non-empty.
            // An empty array, a false flag or an exception while reading the reply closes it.
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if(success) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray array = data.getJSONArray("placeData");
                    if(array.length() == 0) {
                        ToastUtil.toast(ReimburseTravelActivity.this, "省市县数据有误！");
                        finish();
                    } else {
                        // The array is turned back into a string and reparsed by getJsonData. That
                        // call yields null if parsing fails.
                        pList = getJsonData(String.valueOf(array));
                    }
                } else {
                    Toast.makeText(ReimburseTravelActivity.this, msg, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch(Exception e) {
                e.printStackTrace();
                finish();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Timeouts, server errors and other failures get different toasts, and all three close
            // the screen.
            if (error instanceof TimeoutError) {
                Toast.makeText(ReimburseTravelActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(ReimburseTravelActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ReimburseTravelActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    /** 加载报销类型的相应事件 */
    private class getFeeTypeResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Adds nothing to onPreExecute or onFinish, so this screen shows no loading dialog for the
         * fee-type request.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // A false success flag or any exception while reading the reply closes the screen, the
            // same as a failed province request.
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if(success) {
                    // Here data is an array, not an object. Each element becomes one extra fee
                    // entry and one on-screen row, in server order.
                    JSONArray array = jsonObject.getJSONArray("data");
                    for(int i = 0;i < array.length();i++) {
                        JSONObject object = array.getJSONObject(i);
                        String title = object.getString("name");
                        String type = object.getString("id");
                        // lxCode has two jobs. It is the entry's code, sent as otherId on commit,
                        // and it is the view id of the entry's clickable label, which
                        // onActivityResult looks up with findViewById.
                        int code = object.getInt("lxCode");
                        int day = 0;
                        // A null defDays defaults to 0 days.
                        if(object.isNull("defDays")) {
                            day = 0;
                        } else {
                            day = object.getInt("defDays");
                        }

                        PaySubDetail pFee = new PaySubDetail();
                        // The traveller count is taken when the reply arrives. A later traveller
                        // change updates it in onActivityResult.
                        pFee.setPerson(personList.size());
                        pFee.setDay(day);
                        pFee.setStandard("0");
                        pFee.setStandardTotal("0");
                        pFee.setPages(0);
                        pFee.setFee("0");
                        pFee.setType(type);
                        pFee.setTitle(title);
                        pFee.setCode(code);
                        otherFeeList.add(pFee);

                        // Fresh params are built for each entry: lp1 for the whole row, lp2 for
                        // the icon with its right margin, lp3 and lp4 for full-width containers,
                        // lp5 for the stretching label, lp6 for the title, and lp7 for a divider
                        // one distance_1dp high.
                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp2.setMargins(0, 0, getResources().getDimensionPixelOffset(R.dimen.distance_5dp), 0);
                        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.distance_1dp));

                        // Row structure: an icon, then a vertical block holding the clickable
                        // label and the title side by side, above a divider line.
                        LinearLayout ll = new LinearLayout(ReimburseTravelActivity.this);
                        ll.setGravity(Gravity.CENTER_VERTICAL);
                        ll.setOrientation(LinearLayout.HORIZONTAL);
                        ll.setLayoutParams(lp1);
                        {
                            ImageView iv = new ImageView(ReimburseTravelActivity.this);
                            iv.setBackgroundResource(R.mipmap.ic_zcpd_money);
                            iv.setLayoutParams(lp2);
                            ll.addView(iv);

                            LinearLayout ll1 = new LinearLayout(ReimburseTravelActivity.this);
                            ll1.setOrientation(LinearLayout.VERTICAL);
                            ll1.setLayoutParams(lp3);
                            {
                                LinearLayout ll2 = new LinearLayout(ReimburseTravelActivity.this);
                                ll2.setOrientation(LinearLayout.HORIZONTAL);
                                ll2.setLayoutParams(lp4);
                                {
                                    {
                                        TextView tv1 = new TextView(ReimburseTravelActivity.this);
                                        tv1.setGravity(Gravity.CENTER_VERTICAL);
                                        tv1.setHint("点击添加相关信息");
                                        tv1.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.distance_16_5dp), 0, getResources().getDimensionPixelOffset(R.dimen.distance_16_5dp));
                                        tv1.setSingleLine(true);
                                        tv1.setTextColor(getResources().getColor(R.color.main_text));
                                        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_30px));
                                        tv1.setLayoutParams(lp5);
                                        tv1.setId(code);
                                        // mPosition captures i for the click handler. The entry
                                        // sits at mPosition + 1 because index 0 of otherFeeList is
                                        // the meal entry, so the first server item, i = 0, opens
                                        // otherFeeList.get(1).
                                        final int mPosition = i;
                                        tv1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if(personList.size() == 0) {
                                                    ToastUtil.toast(ReimburseTravelActivity.this, "请选择出差人！");
                                                } else {
                                                    Intent intent = new Intent(ReimburseTravelActivity.this, ReimburseTravelOtherActivity.class);
                                                    intent.putExtra("fee", (Serializable) otherFeeList.get(mPosition + 1));
                                                    intent.putExtra("deptId", departmentID);
                                                    intent.putExtra("deptName", departmentName);
                                                    intent.putExtra("bxdId", bxdId);
                                                    intent.putExtra("traveller", traveller);
                                                    startActivityForResult(intent, REQUEST_CODE_ADD_OTHER_FEE);
                                                }
                                            }
                                        });
                                        ll2.addView(tv1);
                                    }
                                    {
                                        TextView tv1 = new TextView(ReimburseTravelActivity.this);
                                        tv1.setText(title);
                                        tv1.setTextColor(getResources().getColor(R.color.zcpd_undo_search_text));
                                        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_26px));
                                        tv1.setLayoutParams(lp6);
                                        ll2.addView(tv1);
                                    }
                                    ll1.addView(ll2);

                                    ImageView iv1 = new ImageView(ReimburseTravelActivity.this);
                                    iv1.setBackgroundColor(getResources().getColor(R.color.zcpd_list_divider));
                                    iv1.setLayoutParams(lp7);
                                    ll1.addView(iv1);
                                }
                                ll.addView(ll1);
                            }
                            // Rows are appended to llFee, so they appear in the same order as the
                            // array.
                            llFee.addView(ll);
                        }
                    }
                } else {
                    Toast.makeText(ReimburseTravelActivity.this, msg, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch(Exception e) {
                e.printStackTrace();
                finish();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(ReimburseTravelActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(ReimburseTravelActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ReimburseTravelActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    /** 加载费用标准 */
    private class getFeeStandardResponseListener extends BasicResponseListener<JSONObject> {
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

            // Null standards fall back to 0. The lodging standard is copied to every lodging
            // entry, and the meal standard only to the first entry typed food. A false flag shows
            // the message, but unlike the start-up requests it leaves the screen open.
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if(success) {
                    JSONObject object = jsonObject.getJSONObject("data");
                    String accStandard = "";
                    if(object.isNull("accStandard")) {
                        accStandard = "0";
                    } else {
                        accStandard = object.getString("accStandard");
                    }
                    String foodStandard = "";
                    if(object.isNull("foodStandard")) {
                        foodStandard = "0";
                    } else {
                        foodStandard = object.getString("foodStandard");
                    }

                    for(PaySubDetail item : stayFeeList) {
                        item.setStandard(accStandard);
                    }
                    for(PaySubDetail item : otherFeeList) {
                        if("food".equals(item.getType())) {
                            item.setStandard(foodStandard);
                            break;
                        }
                    }
                } else {
                    Toast.makeText(ReimburseTravelActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Same error toasts as the other requests, but the screen stays open, so a failed
            // lookup only leaves the old standards in place.
            if (error instanceof TimeoutError) {
                Toast.makeText(ReimburseTravelActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(ReimburseTravelActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ReimburseTravelActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** 提交申请单后的相应事件 */
    private class commitResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Changes the dialog text and shows it for the submit request.
            loadingDialog.setLoadingText("提交单据中...");
            loadingDialog.show();
        }

        /**
         * onFinish leaves the dialog up. Each ending path of onSuccess and onError dismisses it
         * itself, except the attachment path, where handleResponseListener's onFinish dismisses
         * it.
         */
        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                // Acceptance needs both the outer success flag and data.flag. A false data.flag
                // shows the server's message and leaves the form open, and a retry sends the same
                // document id.
                Boolean success = jsonObject.getBoolean("success");
                if(success) {
                    JSONObject object = jsonObject.getJSONObject("data");
                    Boolean flag = object.getBoolean("flag");
                    String msg = object.getString("message");
                    if(flag) {
                        // Attachments are uploaded only after the claim has been accepted, because
                        // the upload refers to the claim through bxdId.
                        if(affixList.size() > 0) {
                            /** 提交单据成功且有附件，则继续提交附件 */
                            ArrayList<File> arrayFiles = new ArrayList<File>();
                            String photoString = "";
                            String picString = "";
                            // Each file adds one item to three parallel values: its name to
                            // attFileName, its typeId and typeName joined by a space to attType,
                            // and the file to photos. Two files a and b of type T named N give
                            // attFileName a,b and attType T N,T N.
                            for (int j = 0; j < affixList.size(); j++) {
                                ArrayList<String> arrayNames = affixList.get(j).getName();
                                String typeId = affixList.get(j).getTypeId();
                                String typeName = affixList.get(j).getTypeName();
                                File[] files = affixList.get(j).getFiles();
                                for (int k = 0; k < arrayNames.size(); k++) {
                                    String mItem = String.valueOf(arrayNames.get(k));
                                    if(j == 0 && k == 0) {
                                        photoString = typeId + " " + typeName;
                                        picString = mItem;
                                    } else {
                                        picString = picString + "," + mItem;
                                        photoString = photoString + "," + typeId + " " + typeName;
                                    }
                                    // files[k] is paired with the k-th name, so each group's name
                                    // list and file array must be the same length.
                                    arrayFiles.add(files[k]);
                                }
                            }
                            MultipartRequestParams param = new MultipartRequestParams();
                            param.put("hrpId", LoginMessage.getUserId());
                            param.put("hrpPwd", LoginMessage.getUserPwd());
                            param.put("hrpUnitId", LoginMessage.getUserUnitId());
                            param.put("authDate", getDate());
                            param.put("orgNo", LoginMessage.getOrgNo());
                            // sqdId is the same bxdId that was sent as docId, which links the
                            // upload to the claim.
                            param.put("sqdId", bxdId);
                            param.put("attFileName", picString);
                            param.put("attType", photoString);
                            param.put("photos", arrayFiles);
                            Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, param, new handleResponseListener());
                            // Sets a 60000 ms timeout with zero retries and no backoff, so a slow
                            // upload is never sent a second time.
                            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0f));
                            Netroid.addRequest(request);
                        } else {
                            // With no attachments the claim is complete: the dialog is dismissed,
                            // a toast is shown, and the screen closes with RESULT_OK.
                            loadingDialog.dismiss();
                            ToastUtil.toast(ReimburseTravelActivity.this, "提交成功");
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            } catch(Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(ReimburseTravelActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(ReimburseTravelActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ReimburseTravelActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            loadingDialog.dismiss();
        }
    }

    /**
     * Handles the reply to the attachment upload, the second and last step of submission. The
     * dialog that commitResponseListener showed is still up and is dismissed in onFinish.
     */
    private class handleResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Only the dialog text changes here, because the dialog is already showing from the
            // claim request.
            loadingDialog.setLoadingText("提交附件中...");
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
                // getString throws JSONException when msg is missing, and that lands in the
                // failure toast below.
                jsonObject.getString("msg");
                // Both success and data.flag must be true for the screen to finish with RESULT_OK.
                // Otherwise a failure toast is shown and the screen stays open.
                if(success) {
                    JSONObject object = jsonObject.getJSONObject("data");
                    if (object.getBoolean("flag")) {
                        ToastUtil.toast(ReimburseTravelActivity.this, "提交成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.toast(ReimburseTravelActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(ReimburseTravelActivity.this, "提交失败！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(ReimburseTravelActivity.this, "提交失败！");
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // These error toasts use string resources, and none of them closes the screen.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(ReimburseTravelActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(ReimburseTravelActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(ReimburseTravelActivity.this, R.string.warn_request_fail);
            }
        }
    }
}
