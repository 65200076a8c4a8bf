/*
 * Lets the user split one travel-expense amount across several department-account rows, each with
 * a department, fee, fund source, budget item and accounting subject, then posts the split to the
 * server. onCreate seeds one row, builds two popup pickers and requests the saved rows. The load
 * response reuses the Add button's handler to grow deptList, so row i exists before it is filled.
 * FeeAdapter renders deptList and writes edits straight back into it. Its Budget and Accountant
 * clicks set groupIndex, which every later picker selection and balance response uses to find the
 * row to change. The budget picker walks a server tree one level per request and keeps the path in
 * page and lastFinance; commit checks the fee sum against total before sending.
 */
package com.sydanix.mobilehrp.ui.reimburse.travel;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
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
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.paySubmit.Accountant;
import com.sydanix.mobilehrp.bean.paySubmit.Budget;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDetail;
import com.sydanix.mobilehrp.util.MoneyUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the department-account split. Its state lives in the fields below, and the inner
 * listener and adapter classes read and write those fields directly rather than through
 * parameters.
 */
public class ReimburseTravelDeptBillActivity extends BaseActivity {
    // 备注：HRP——差旅费报销(部门账分配)

    private Button btnContinue, btnCommit;
    private ListView mLv;
    /**
     * Container for the row tabs that loadView draws, one per row; it is separate from the list
     * view and is not driven by the adapter.
     */
    private LinearLayout llDetail;
    /**
     * Shared by all four request listeners: each shows it in onPreExecute and hides it in
     * onFinish.
     */
    private LoadingDialog loadingDialog;

    /**
     * Rows being edited, in display order. FeeAdapter, the tab strip built by loadView and commit
     * all read this same list, and groupIndex is an index into it.
     */
    private ArrayList<PaySubDetail> deptList;
    private FeeAdapter feeAdapter;
    /**
     * Last number handed to a row. It only grows, each Add press taking the next value, so a
     * number stays unique after rows are removed and lets a tab find its row even when indices
     * have shifted.
     */
    private int feeNumber;

    private String type, deptId, deptName;
    private String total, bxdId, code, traveller;
    /**
     * Fund-source labels. A row stores its choice as a one-based string, so feeFrom "1" is index 0
     * here and "5" is index 4.
     */
    private String[] feeFroms = new String[]{"自筹资金", "财政拨款", "科研经费", "学科建设", "其他"};

    // 预算项目
    private int groupIndex, page;
    /**
     * Budget tree node whose children are requested next; null means the top level. groupIndex,
     * declared above, is the deptList index of the row a picker writes into, and page is the
     * current depth in the budget tree, 0 at the top.
     */
    private String parentId;
    /**
     * Path back through the budget tree: key "n" holds the node id whose children are shown at
     * depth n, and key "n_text" holds its title. Opening the picker stores "0"->null; choosing
     * non-leaf A and then B stores "1"->A and "2"->B with their names, so Back from depth 2
     * reloads A's children.
     */
    private Map<String, String> lastFinance;
    /**
     * Children of the last loaded budget node; only a non-empty server response replaces it.
     */
    private ArrayList<Budget> financeList;
    private ListView lvFinanceWindow;
    private PopupWindow financeWindow;
    private FinanceWindowAdapter financeWindowAdapter;
    private LinearLayout llFinanceWindowCenter;
    private TextView tvFinanceWindowTitle, tvFinanceWindowBack;

    // 会计科目
    private ArrayList<Accountant> accountantList;
    /**
     * The accounting-subject popup inflates the same layout as the budget popup but has a single
     * level, so its Back view is always hidden.
     */
    private ListView lvAccountantWindow;
    private PopupWindow accountantWindow;
    private AccountantWindowAdapter accountantWindowAdapter;
    private LinearLayout llAccountantWindowCenter;
    private TextView tvAccountantWindowTitle, tvAccountantWindowBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before the content view is set, so this
        // call comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse_travel_dept_bill);
        setLeftTitle(R.string.title_activity_reimburse_travel_dept_bill);

        // 获取intent
        total = getIntent().getStringExtra("total");
        type = getIntent().getStringExtra("type");
        deptId = getIntent().getStringExtra("deptId");
        deptName = getIntent().getStringExtra("deptName");
        bxdId = getIntent().getStringExtra("bxdId");
        code = getIntent().getStringExtra("code");
        traveller = getIntent().getStringExtra("traveller");

        // Order matters: init creates deptList and feeAdapter, which loadView and the load
        // response use, and both popups must exist before any row click can open them.
        init();
        initFinanceWindow();
        initAccountantWindow();

        // Draws the tab for the seeded row. loadData then fills the rows asynchronously, and its
        // response overwrites the seeded row's values rather than adding a row next to it.
        loadView();
        loadData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        deptList = new ArrayList<PaySubDetail>();
        accountantList = new ArrayList<Accountant>();

        mLv = (ListView) findViewById(R.id.lv_reimburse_travel_dept_bill);
        btnContinue = (Button) findViewById(R.id.btn_reimburse_travel_dept_bill_add);
        btnCommit = (Button) findViewById(R.id.btn_reimburse_travel_dept_bill_commit);
        llDetail = (LinearLayout) findViewById(R.id.ll_reimburse_travel_dept_bill);

        // Add bumps feeNumber before addDept, so the new row gets a number no other row has, then
        // rebuilds the tabs so the row gets a tab. The load response also runs this handler
        // through performClick.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feeNumber++;
                addDept();
                loadView();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });

        // 初始化
        // 初始化第一个部门账,如果没有查询出来。
        if (deptList.size() == 0) {
            feeNumber = 1;

            PaySubDetail paySubDetail = new PaySubDetail();
            paySubDetail.setDeptId(deptId);
            paySubDetail.setDeptName(deptName);
            paySubDetail.setFee(total);
            paySubDetail.setFeeFrom("1");
            paySubDetail.setBudgetId("");
            paySubDetail.setBudgetName("");
            paySubDetail.setBudgetBalance("");
            paySubDetail.setAccountantId("");
            paySubDetail.setAccountantName("");
            paySubDetail.setNumber(feeNumber);

            deptList.add(paySubDetail);
        } else {
            feeNumber = deptList.get(deptList.size() - 1).getNumber();
        }

        // The adapter keeps this same list reference, so later changes to deptList appear after
        // notifyDataSetChanged.
        feeAdapter = new FeeAdapter(deptList);
        mLv.setAdapter(feeAdapter);
    }

    /**
     * Joins each row's fields into comma-separated strings and posts them only when the fees add
     * up to total. For rows (D1, Sales, 60, fund 1) and (D2, IT, 40.5, fund 3) with total "100.5",
     * dept becomes "D1_Sales, D2_IT", quantity becomes "60, 40.5" and fundType becomes "1, 3", and
     * the sum 100.5 passes the check.
     */
    private void commit() {
        BigDecimal sum = new BigDecimal("0");
        String dept, fee, from, budget, accountant;
        dept = fee = from = budget = accountant = "";

        for (int i = 0; i < deptList.size(); i++) {
            PaySubDetail d = deptList.get(i);

            // BigDecimal keeps decimal fees exact while summing; for example, 0.1 + 0.2 gives
            // exactly 0.3. The comparison below then converts the sum to double.
            sum = sum.add(new BigDecimal(d.getFee()));

            if (i == 0) {
                dept = d.getDeptId() + "_" + d.getDeptName();
                fee = d.getFee();
                from = d.getFeeFrom();
                budget = d.getBudgetName();
                accountant = d.getAccountantId() + " " + d.getAccountantName();
            } else {
                dept += ", " + d.getDeptId() + "_" + d.getDeptName();
                fee += ", " + d.getFee();
                from += ", " + d.getFeeFrom();
                budget += ", " + d.getBudgetName();
                accountant += ", " + d.getAccountantId() + " " + d.getAccountantName();
            }
        }
        // A mismatch, such as rows of 60 and 40 against a total of 100.5, stops here with a toast,
        // and nothing is sent.
        if (sum.doubleValue() != Double.valueOf(total)) {
            ToastUtil.toast(this, "金额分配有误！");
            return;
        }

        // All five strings are built in the same pass over deptList, so entry k of each one
        // belongs to row k.
        Map<String, Object> map = new HashMap<>();
        map.put("isAppRequest", 1);
        map.put("docId", bxdId); // 报销单ID
        map.put("feeType", code); // 费用类型
        map.put("userId", traveller); // 差旅人员
        map.put("dept", dept); // 部门账
        map.put("quantity", fee); // 部门账金额
        map.put("fundType", from); // 资金类型
        map.put("budget", budget); // 预算项目
        map.put("accountant", accountant); // 会计科目

        // Every request in this screen carries the same five login and date entries: the load,
        // budget-tree, balance and commit maps.
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());

        // handleResponseListener closes the screen only when the server reports both success and
        // flag as true.
        JsonObjectPostRequest requst = new JsonObjectPostRequest(AppConfig.NetWork.URI_REIMBURSE_TRAVEL_DEPT_BILL_HANDLE, map, new handleResponseListener());
        Netroid.addRequest(requst);
    }

    /**
     * Rebuilds the tab strip from scratch, one tab per row, each labelled by its current position.
     * After the second of three rows is removed, the old third tab reads "部门账2".
     */
    private void loadView() {
        llDetail.removeAllViews();
        for (int i = 0; i < deptList.size(); i++) {
            // The tab captures its row's number, not its index, because indices shift when an
            // earlier row is removed.
            final int mNumber = deptList.get(i).getNumber();

            LinearLayout.LayoutParams llpTopTask = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llpTopTask.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0, 0, 0);

            LinearLayout.LayoutParams llpText = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams llpImage = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llpImage.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_2dp), 0, 0, 0);

            LinearLayout llTopTask = new LinearLayout(this);
            llTopTask.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_add_pay_submit_file_affix));
            llTopTask.setGravity(Gravity.CENTER_VERTICAL);
            llTopTask.setOrientation(LinearLayout.HORIZONTAL);
            llTopTask.setPadding(
                    getResources().getDimensionPixelOffset(R.dimen.distance_10dp),
                    getResources().getDimensionPixelOffset(R.dimen.distance_2dp),
                    getResources().getDimensionPixelOffset(R.dimen.distance_5dp),
                    getResources().getDimensionPixelOffset(R.dimen.distance_2dp));
            llTopTask.setLayoutParams(llpTopTask);
            llTopTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap removes the tab's row unless it is the only one left, so there is
                    // always a row for commit and for the load response to fill.
                    if (deptList.size() != 1) {
                        for (int m = 0; m < deptList.size(); m++) {
                            PaySubDetail t = deptList.get(m);
                            if (t.getNumber() == mNumber) {
                                deptList.remove(m);
                                break;
                            }
                        }
                        // The list view and the tabs are refreshed separately, since the tabs are
                        // built here and not by the adapter.
                        feeAdapter.notifyDataSetChanged();
                        loadView();
                    }
                }
            });

            TextView tvTopTask = new TextView(this);
            tvTopTask.setText("部门账" + (i + 1));
            tvTopTask.setTextColor(getResources().getColor(R.color.main_text));
            tvTopTask.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_28px));
            tvTopTask.setLayoutParams(llpText);

            ImageView imgvTopTask = new ImageView(this);
            imgvTopTask.setBackgroundResource(R.mipmap.ic_performance_record_detail_close);
            imgvTopTask.setLayoutParams(llpImage);

            llTopTask.addView(tvTopTask);
            llTopTask.addView(imgvTopTask);
            llDetail.addView(llTopTask);
        }
    }

    /**
     * A new row defaults to the logged-in user's department and carries the whole total as its
     * fee. With two fresh rows, the fees sum to twice total, and commit rejects the split until
     * they are edited to add up.
     */
    private void addDept() {
        PaySubDetail paySubDetail = new PaySubDetail();
        paySubDetail.setDeptId(LoginMessage.getDeptGuid());
        paySubDetail.setDeptName(LoginMessage.getDeptName());
        paySubDetail.setFee(total);
        paySubDetail.setFeeFrom("1");
        paySubDetail.setBudgetId("");
        paySubDetail.setBudgetName("");
        paySubDetail.setBudgetBalance("");
        paySubDetail.setAccountantId("");
        paySubDetail.setAccountantName("");
        paySubDetail.setNumber(feeNumber);

        deptList.add(paySubDetail);
        feeAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for the rows already saved for this document and fee type. The response may retitle the
     * screen, overwrite row values and fill accountantList.
     */
    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("docId", bxdId);
        map.put("feeType", code);
        map.put("persons", traveller);
        map.put("deptAccount", total);
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());

        JsonObjectPostRequest jsonObjectPostRequest;
        jsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_TRAVEL_DEPT_BILL, map, new getInfoResponseListener());
        Netroid.addRequest(jsonObjectPostRequest);
    }

    /**
     * Requests the children of parentId. The response replaces financeList and opens or refreshes
     * the budget popup through showFinanceWindow.
     */
    private void loadFinanceData() {
        Map<String, Object> map = new HashMap<>();
        map.put("node", parentId);
        map.put("glbm", "");
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());

        JsonObjectPostRequest jsonObjectPostRequest;
        jsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_REIMBURSE_FINANCE_ITEM, map, new FinanceResponseListener());
        Netroid.addRequest(jsonObjectPostRequest);
    }

    /**
     * Builds the budget popup once; later loads only swap its adapter. Back steps one level up
     * using the path saved in lastFinance and reloads that level. Back is only visible below the
     * top, because showFinanceWindow hides it there.
     */
    private void initFinanceWindow() {
        View view;
        view = LayoutInflater.from(this).inflate(R.layout.borrow_info_accountant_window, null);
        tvFinanceWindowTitle = (TextView) view.findViewById(R.id.tv_borrow_info_accountant_window_title);
        tvFinanceWindowBack = (TextView) view.findViewById(R.id.tv_borrow_info_accountant_window_back);
        lvFinanceWindow = (ListView) view.findViewById(R.id.lv_borrow_info_accountant_window);
        llFinanceWindowCenter = (LinearLayout) view.findViewById(R.id.ll_borrow_info_accountant_window_center);

        lvFinanceWindow.setOnItemClickListener(new List_fwListener());
        tvFinanceWindowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // page is decremented before the lookup, so from depth 2 the id stored under "1"
                // is the one reloaded.
                page--;
                parentId = lastFinance.get(String.valueOf(page));
                loadFinanceData();
            }
        });

        // 屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // The popup takes 12/13 of the screen width in integer pixels; on a 1080-pixel screen that
        // is 12960 / 13 = 996.
        int windowWidth = screenWidth * 12 / 13;

        // The popup is focusable, so it takes key and touch input. Whatever closes it runs the
        // dismiss listener, which undoes the 0.8 dimming applied when it was shown.
        financeWindow = new PopupWindow(view, windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        financeWindow.setBackgroundDrawable(new BitmapDrawable());
        financeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    private void initAccountantWindow() {
        View view;
        view = LayoutInflater.from(this).inflate(R.layout.borrow_info_accountant_window, null);
        tvAccountantWindowTitle = (TextView) view.findViewById(R.id.tv_borrow_info_accountant_window_title);
        tvAccountantWindowBack = (TextView) view.findViewById(R.id.tv_borrow_info_accountant_window_back);
        lvAccountantWindow = (ListView) view.findViewById(R.id.lv_borrow_info_accountant_window);
        llAccountantWindowCenter = (LinearLayout) view.findViewById(R.id.ll_borrow_info_accountant_window_center);

        lvAccountantWindow.setOnItemClickListener(new List_awListener());

        // 屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int windowWidth = screenWidth * 12 / 13;

        accountantWindow = new PopupWindow(view, windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        accountantWindow.setBackgroundDrawable(new BitmapDrawable());
        accountantWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Measures the first item as a sample row height and limits the list to six rows, so a level
     * with ten items scrolls within six row heights. The finance response only calls this after
     * filling at least one item.
     */
    private void showFinanceWindow() {
        financeWindowAdapter = new FinanceWindowAdapter(financeList);
        lvFinanceWindow.setAdapter(financeWindowAdapter);
        // getView(0) needs at least one item. measure(0, 0) passes UNSPECIFIED for both
        // dimensions, so the row reports its natural height.
        View tempView = financeWindowAdapter.getView(0, null, lvFinanceWindow);
        tempView.measure(0, 0);
        int height = tempView.getMeasuredHeight() + lvFinanceWindow.getDividerHeight();

        ViewGroup.LayoutParams para = lvFinanceWindow.getLayoutParams();
        if (financeList.size() > 6) {
            para.height = height * 6;
            lvFinanceWindow.setLayoutParams(para);
        } else {//小于7的时候 实际高度
            para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lvFinanceWindow.setLayoutParams(para);
        }

        // The top level is parentId null, on first open or after Back reaches
        // page 0. Only then is the window shown; deeper levels keep the open window and change
        // only the title, the Back button and the background.
        if (parentId == null || "null".equals(parentId)) {
            // The isShowing check stops a second show call when Back returns to the top while the
            // popup is still open.
            if (!financeWindow.isShowing()) {
                financeWindow.showAtLocation((View) findViewById(R.id.ll_reimburse_travel_dept_bill_all), Gravity.CENTER, 0, 0);
                backgroundAlpha(0.8f);
            }
            tvFinanceWindowTitle.setText("选择预算项目");
            tvFinanceWindowBack.setVisibility(View.GONE);
            llFinanceWindowCenter.setBackgroundResource(R.drawable.shape_borrow_info_accountant_window_center);
        } else {//当前是二级页面
            // The title is the name saved for the current depth. For a level reached by a tap, it
            // matches the title the click handler has already set.
            tvFinanceWindowTitle.setText(String.valueOf(lastFinance.get(page + "_text")));
            tvFinanceWindowBack.setVisibility(View.VISIBLE);
            llFinanceWindowCenter.setBackgroundColor(getResources().getColor(R.color.color_bg));
        }
    }

    /**
     * Sizes the list the same way as the budget popup; the caller checks that accountantList is
     * non-empty first. A popup that is already showing is dismissed before showAtLocation is
     * called again.
     */
    private void showAccountantWindow() {
        accountantWindowAdapter = new AccountantWindowAdapter(accountantList);
        lvAccountantWindow.setAdapter(accountantWindowAdapter);
        View tempView = accountantWindowAdapter.getView(0, null, lvAccountantWindow);
        // 注意此处要调用measure()方法进行预估计
        tempView.measure(0, 0);
        int height = tempView.getMeasuredHeight() + lvAccountantWindow.getDividerHeight();

        ViewGroup.LayoutParams para = lvAccountantWindow.getLayoutParams();
        if (accountantList.size() > 6) {
            para.height = height * 6;
            lvAccountantWindow.setLayoutParams(para);
        } else {//小于7的时候 实际高度
            para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lvAccountantWindow.setLayoutParams(para);
        }

        if (accountantWindow.isShowing()) {
            accountantWindow.dismiss();
        }
        accountantWindow.showAtLocation((View) findViewById(R.id.ll_reimburse_travel_dept_bill_all), Gravity.CENTER, 0, 0);
        backgroundAlpha(0.8f);
        tvAccountantWindowTitle.setText("选择会计科目");
        tvAccountantWindowBack.setVisibility(View.GONE);
        llAccountantWindowCenter.setBackgroundResource(R.drawable.shape_borrow_info_accountant_window_center);
    }

    // 预算项目 事件监听
    private class List_fwListener implements AdapterView.OnItemClickListener {
        /**
         * Each budget tap descends one level. A leaf writes its id and name into row groupIndex,
         * closes the popup and fetches the balance. Any other node becomes the new parentId, its
         * children are loaded, and the node is saved under the new depth so Back can return to it.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // page rises for every tap, leaf or not; tapping the row's budget field resets it to
            // 0.
            page++;
            if (financeList.size() > 0) {
                // parentId is reassigned for a leaf too; the next opening of the picker sets it
                // back to null.
                parentId = financeList.get(position).getId();
                boolean leaf = financeList.get(position).getLeaf();
                String text = financeList.get(position).getName();
                if (leaf) {//选择的预算项目为明细项目，不再向下执行
                    deptList.get(groupIndex).setBudgetId(parentId);
                    deptList.get(groupIndex).setBudgetName(text);
                    // 刷新显示
                    feeAdapter.notifyDataSetChanged();
                    financeWindow.dismiss();
                    // 余额查询
                    loadBudgetBalance();
                } else {//不是明细项目
                    tvFinanceWindowTitle.setText(text);
                    loadFinanceData();
                    // 保存当前父节点 Id
                    lastFinance.put(String.valueOf(page), parentId);
                    lastFinance.put(page + "_text", text);
                }
            }
        }
    }

    // 会计科目 事件监听
    private class List_awListener implements AdapterView.OnItemClickListener {
        /**
         * Accountant picks are flat: the chosen id and name go into row groupIndex, which the row
         * shows as "id name".
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (accountantList.size() > 0) {
                String accountantId, accountantName;
                accountantId = accountantList.get(position).getId();
                accountantName = accountantList.get(position).getName();
                // 处理当前项目名
                deptList.get(groupIndex).setAccountantId(accountantId);
                deptList.get(groupIndex).setAccountantName(accountantName);
                // 刷新显示
                feeAdapter.notifyDataSetChanged();
                accountantWindow.dismiss();
            }
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Dims the whole activity window: 0.8 while a picker is open and 1 after it closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Handles the saved-rows response that loadData requested when the screen opened.
     */
    private class getInfoResponseListener extends BasicResponseListener<JSONObject> {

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
                    String fyName = data.getString("fyName");
                    // The title gains the fee-type name and the total, for example base title +
                    // "—X(100.5元)".
                    setLeftTitle(getString(R.string.title_activity_reimburse_travel_dept_bill) + "—" + fyName + "(" + total + "元)");

                    // Rows arrive in order. For i > 0 the Add handler is clicked first so that
                    // deptList.get(i) exists, and i = 0 reuses the row seeded in init. Three
                    // server rows therefore leave three rows numbered 1 to 3, each with a tab.
                    JSONArray deptAccountList = data.getJSONArray("deptAccountList");
                    for (int i = 0; i < deptAccountList.length(); i++) {
                        JSONObject d = deptAccountList.getJSONObject(i);
                        String deptId, deptName, fee, accountantId, accountantName, budgetBalance, budgetId, budgetName, feeFrom;
                        // These keys are read with getString, so a row that lacks one throws a
                        // JSONException. The catch below ends the parse there, and earlier rows
                        // keep their new values.
                        deptId = d.getString("bmbh");
                        deptName = d.getString("bm_name");
                        fee = d.getString("quantity");
                        accountantId = d.getString("kjkmh");
                        accountantName = d.getString("kjkm_name");
                        budgetBalance = d.getString("leftOutYs");
                        // Budget and fund keys are optional. Missing budget keys become empty
                        // strings, and a missing or empty fundType falls back to "1", the first
                        // spinner entry, because the adapter turns feeFrom into an index with
                        // Integer.valueOf.
                        budgetId = d.has("ysxmh") ? d.getString("ysxmh") : "";
                        budgetName = d.has("ysxm_name") ? d.getString("ysxm_name") : "";
                        feeFrom = d.has("fundType") && !"".equals(d.getString("fundType")) ? d.getString("fundType") : "1";

                        if (i != 0) {
                            btnContinue.performClick();
                        }
                        PaySubDetail pay = deptList.get(i);
                        pay.setDeptId(deptId);
                        pay.setDeptName(deptName);
                        pay.setFee(fee);
                        pay.setAccountantId(accountantId);
                        pay.setAccountantName(accountantName);
                        pay.setBudgetBalance(budgetBalance);
                        pay.setBudgetId(budgetId);
                        // Stored as "id name" for display; a row without a budget id shows
                        // nothing.
                        pay.setBudgetName("".equals(budgetId) ? "" : budgetId + " " + budgetName);
                        pay.setFeeFrom(feeFrom);
                        feeAdapter.notifyDataSetChanged();
                    }

                    // Accounting subjects are appended to accountantList. This is the only place
                    // it is filled, so until this response succeeds the accountant field only
                    // shows a toast.
                    JSONArray kjkmLinks = data.getJSONArray("kjkmLink");
                    for (int i = 0; i < kjkmLinks.length(); i++) {
                        JSONObject k = kjkmLinks.getJSONObject(i);
                        String accountantId, accountantName;
                        accountantId = k.getString("kjkmh");
                        accountantName = k.getString("kjkm_name");

                        Accountant accountant = new Accountant();
                        accountant.setId(accountantId);
                        accountant.setName(accountantName);

                        accountantList.add(accountant);
                    }
                } else {
                    Toast.makeText(ReimburseTravelDeptBillActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // TimeoutError and ServerError get their own messages; every other Netroid error gets
            // the generic one.
            if (error instanceof TimeoutError) {
                Toast.makeText(ReimburseTravelDeptBillActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(ReimburseTravelDeptBillActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ReimburseTravelDeptBillActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the commit response. A failed save shows the server's message, or an empty toast
     * when that message is null, and keeps the screen open for edits.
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

                    Boolean flag = data.getBoolean("flag"); // 返回结果
                    String message = data.isNull("message") ? "" : data.getString("message"); // 错误明细 如果不成功则有。

                    if (flag) {
                        finish();
                        ToastUtil.toast(ReimburseTravelDeptBillActivity.this, "保存成功");
                    } else {
                        ToastUtil.toast(ReimburseTravelDeptBillActivity.this, message);
                    }
                } else {
                    Toast.makeText(ReimburseTravelDeptBillActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(ReimburseTravelDeptBillActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(ReimburseTravelDeptBillActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ReimburseTravelDeptBillActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles one level of the budget tree. A non-empty list replaces financeList and opens or
     * refreshes the popup. An empty list only shows a toast, leaving financeList and any open
     * popup on the previous level.
     */
    private class FinanceResponseListener extends BasicResponseListener<JSONObject> {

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
                    JSONArray data = response.getJSONArray("data");

                    if (data.length() > 0) {
                        financeList = new ArrayList<Budget>();

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            String id = object.getString("id");
                            String text = object.getString("text");
                            boolean leaf = object.getBoolean("leaf");

                            Budget budget = new Budget();
                            budget.setId(id);
                            budget.setName(text);
                            budget.setLeaf(leaf);

                            financeList.add(budget);
                        }

                        showFinanceWindow();
                    } else {
                        ToastUtil.toast(ReimburseTravelDeptBillActivity.this, R.string.warn_no_data);
                    }
                } else {
                    Toast.makeText(ReimburseTravelDeptBillActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            logger.debug("error==" + error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(ReimburseTravelDeptBillActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(ReimburseTravelDeptBillActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(ReimburseTravelDeptBillActivity.this, R.string.warn_request_fail);
            }
        }
    }

    // 部门账
    private class FeeAdapter extends BaseAdapter {

        /**
         * Views of one row plus the watcher currently attached to its fee field. The watcher is
         * kept so that a recycled row can drop the one bound to its old position.
         */
        class ViewHolder {
            private TextView tvDept, tvBudget, tvBalance, tvAccountant;
            private EditText etFee;
            private Spinner spFrom;
            private TextWatcher feeWatcher;
        }

        /**
         * Scratch field that getView overwrites on each call; it holds only the holder of the row
         * being bound.
         */
        private ViewHolder holder = null;
        private LayoutInflater mInflater;
        private ArrayList<PaySubDetail> list;

        private FeeAdapter(ArrayList<PaySubDetail> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(ReimburseTravelDeptBillActivity.this);
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public PaySubDetail getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds row position into a new or recycled view. Every binding creates fresh listeners
         * that capture this position and write back into list.get(position).
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.mInflater.inflate(R.layout.listitem_reimburse_travel_dept_bill, null);

                holder.tvDept = (TextView) convertView.findViewById(R.id.tv_item_reimburse_travel_dept_bill_dept);
                holder.tvBudget = (TextView) convertView.findViewById(R.id.tv_item_reimburse_travel_dept_bill_budget);
                holder.tvBalance = (TextView) convertView.findViewById(R.id.tv_item_reimburse_travel_dept_bill_balance);
                holder.tvAccountant = (TextView) convertView.findViewById(R.id.tv_item_reimburse_travel_dept_bill_accountant);
                holder.etFee = (EditText) convertView.findViewById(R.id.et_item_reimburse_travel_dept_bill_fee);
                holder.spFrom = (Spinner) convertView.findViewById(R.id.sp_item_reimburse_travel_dept_bill_from);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PaySubDetail pay = getItem(position);
            holder.tvDept.setText(pay.getDeptId() + "_" + pay.getDeptName());
            holder.tvBudget.setText(pay.getBudgetName());
            // The balance goes through MoneyUtil for two-decimal display; a new row's empty
            // balance is passed through as is.
            holder.tvBalance.setText(MoneyUtil.getMoneyWith2Decimal(pay.getBudgetBalance()));
            holder.tvAccountant.setText("".equals(pay.getAccountantId()) ? "" : pay.getAccountantId() + " " + pay.getAccountantName());
            // The old watcher is removed before setText. Otherwise, setting this row's fee would
            // run the previous binding's watcher and write the value into the row the view showed
            // before.
            if (holder.feeWatcher != null) {
                holder.etFee.removeTextChangedListener(holder.feeWatcher);
            }
            holder.etFee.setText(pay.getFee());

            // 匹配资金类别到界面
            ArrayAdapter<String> adapter = new ArrayAdapter<>(ReimburseTravelDeptBillActivity.this, R.layout.sp_reimburse_travel_traffic_vehicle, feeFroms);
            adapter.setDropDownViewResource(R.layout.sp_reimburse_travel_traffic_vehicle);
            holder.spFrom.setAdapter(adapter);
            // feeFrom is one-based, so "3" selects index 2. It must be a whole number, because
            // Integer.valueOf parses it.
            holder.spFrom.setSelection(Integer.valueOf(pay.getFeeFrom()) - 1);
            holder.spFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Stores pos + 1 back, so index 4 becomes "5" and the value round-trips with
                    // the selection above.
                    list.get(position).setFeeFrom(String.valueOf(pos + 1));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            final EditText feeView = holder.etFee;
            holder.feeWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Keeps the fee text numeric-looking: empty becomes "0", a leading zero on a whole
                // number is dropped, and a leading dot gets a zero, so "0.5" stays as it is. Each
                // setText re-enters this watcher, which is still attached, so "007" goes to "07"
                // and then to "7", and the inner pass stores the fee too.
                @Override
                public void afterTextChanged(Editable editable) {
                    String str = String.valueOf(editable);
                    if ("".equals(str)) {
                        feeView.setText("0");
                    } else if (str.startsWith("0") && str.length() > 1) {
                        if (!str.contains(".")) {
                            feeView.setText(str.substring(1));
                        }
                    } else if (str.startsWith(".")) {
                        feeView.setText("0" + str);
                    }

                    // Reads the field again, because a branch above may have replaced the text.
                    // The cursor goes to the end, and the final text becomes the row's fee.
                    str = String.valueOf(feeView.getText());
                    feeView.setSelection(str.length());
                    list.get(position).setFee(str);
                }
            };
            holder.etFee.addTextChangedListener(holder.feeWatcher);
            holder.tvBudget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the budget picker records which row it serves and restarts at the
                    // top of the tree with a fresh path, so an earlier walk does not carry over.
                    groupIndex = position;

                    parentId = null;
                    page = 0;
                    lastFinance = new HashMap<>();
                    lastFinance.put(String.valueOf(page), parentId);

                    loadFinanceData();
                }
            });
            holder.tvAccountant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupIndex = position;

                    // showAccountantWindow measures the first item, so the popup only opens when
                    // at least one subject was loaded.
                    if (accountantList.size() != 0) {
                        showAccountantWindow();
                    } else {
                        ToastUtil.toast(ReimburseTravelDeptBillActivity.this, "无会计科目项目");
                    }
                }
            });

            return convertView;
        }
    }

    // 预算项目 适配器
    private class FinanceWindowAdapter extends BaseAdapter {

        class ViewHolder {
            private TextView tvName;
            private ImageView imgvLine;
        }

        private ViewHolder holder = null;
        private ArrayList<Budget> list;

        private FinanceWindowAdapter(ArrayList<Budget> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Budget getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ReimburseTravelDeptBillActivity.this).inflate(R.layout.listitem_borrow_info_accountant_window, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_borrow_info_accountant_window_name);
                holder.imgvLine = (ImageView) convertView.findViewById(R.id.imgv_item_borrow_info_accountant_window_line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String name = getItem(position).getName();
            holder.tvName.setText(name);
            // The divider is hidden under the last item only. The VISIBLE branch resets a recycled
            // view that was last bound as the final item.
            if (position == list.size() - 1) {
                holder.imgvLine.setVisibility(View.GONE);
            } else {
                holder.imgvLine.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    // 会计科目 适配器
    private class AccountantWindowAdapter extends BaseAdapter {

        class ViewHolder {
            private TextView tvName;
            private ImageView imgvLine;
        }

        private ViewHolder holder = null;
        private ArrayList<Accountant> list;

        private AccountantWindowAdapter(ArrayList<Accountant> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Accountant getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ReimburseTravelDeptBillActivity.this).inflate(R.layout.listitem_borrow_info_accountant_window, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_borrow_info_accountant_window_name);
                holder.imgvLine = (ImageView) convertView.findViewById(R.id.imgv_item_borrow_info_accountant_window_line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String id, name;
            id = getItem(position).getId();
            name = getItem(position).getName();
            // Subjects are listed as "id name", the same form the fee row uses once one is chosen.
            holder.tvName.setText(id + " " + name);
            if (position == list.size() - 1) {
                holder.imgvLine.setVisibility(View.GONE);
            } else {
                holder.imgvLine.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Looks up the remaining budget for the budget item and department of row groupIndex. The
     * response also writes to the row that groupIndex names at the moment it arrives.
     */
    private void loadBudgetBalance() {
        Map<String, Object> map = new HashMap<>();
        map.put("sbdId", bxdId);
        map.put("ysxmh", deptList.get(groupIndex).getBudgetId());
        map.put("type", "update");
        map.put("deptName", deptList.get(groupIndex).getDeptId() + "_" + deptList.get(groupIndex).getDeptName());
        map.put("glbm", deptList.get(groupIndex).getDeptId());
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());

        JsonObjectPostRequest requst = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_BUDGET_BALANCE, map, new BudgetBalanceResponseListener());
        Netroid.addRequest(requst);
    }

    private class BudgetBalanceResponseListener extends BasicResponseListener<JSONObject> {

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
                    if (data != null) {
                        // The balance string is stored as received; the fee row formats it to two
                        // decimals through MoneyUtil when drawn.
                        String leftOutYs = data.getString("leftOutYs");
                        deptList.get(groupIndex).setBudgetBalance(leftOutYs);
                        feeAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.toast(ReimburseTravelDeptBillActivity.this, R.string.warn_no_data);
                    }
                } else {
                    Toast.makeText(ReimburseTravelDeptBillActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                logger.debug("JSON异常" + e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            logger.debug("error==" + error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(ReimburseTravelDeptBillActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(ReimburseTravelDeptBillActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(ReimburseTravelDeptBillActivity.this, R.string.warn_request_fail);
            }
        }
    }
}
