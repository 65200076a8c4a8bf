/*
 * Shows one reimbursement document for approval and sends the approver's decision back to the
 * server. getLoadConfig builds the load parameters, and onLoadFinish parses the reply through
 * initData into a shared ReimuburseDetail plus process, record and back-node lists. It then builds
 * the back-node popup and a two-tab pager that hands that detail to the base-info and apply-cost
 * fragments. Every decision control funnels into submit with an action code, which reads the
 * opinion from the first page and, for some actions, the cost rows from the second, then posts
 * with JsonResponseListener. That listener either finishes the screen or asks the user to confirm
 * an over-budget warning and resubmits as a pass with isIgnoreYs set.
 */
package com.sydanix.mobilehrp.ui.approve.reimburse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.smarttablayout.SmartTabLayout;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItem;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItems;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.ProcessInfo;
import com.sydanix.mobilehrp.bean.approve.RecordInfo;
import com.sydanix.mobilehrp.bean.approve.reimburse.ApplyItemChild;
import com.sydanix.mobilehrp.bean.approve.reimburse.ApplyItemGroup;
import com.sydanix.mobilehrp.bean.approve.reimburse.ReimuburseDetail;
import com.sydanix.mobilehrp.bean.approve.wasting.BackNode;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.approve.DocumentsListActivity;
import com.sydanix.mobilehrp.ui.approve.DocumentsProcessActivity;
import com.sydanix.mobilehrp.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseDetailActivity extends LoadingBaseActivity {
    /**
     * Bundle key under which the parsed detail is handed to both tab fragments.
     */
    public static final String REIMUBURSE_DETAIL = "reimuburseDetail";
    /**
     * List status from the launching intent. STATUS_TODO enables back nodes and the approve bar on
     * page 1, and any other value shows the third bar instead; it is also sent as "flag" when
     * loading.
     */
    public Integer status;
    private SmartTabLayout mSmartTabLayout;
    private ViewPager viewPager;
    private String taskId;
    private String param1;
    private String changeGuid;
    private String actionUrl;
    /**
     * Single-character flags cut from actionUrl by dealUrl, or "0" when absent; initData turns
     * them into integers on the detail.
     */
    private String isEdit;
    private String isCheck;
    private Button passBTN;
    private Button stopBTN;

    private LoadingDialog loadingDialog;
    private int isIgnoreYs = 0;  //资金超预算时忽略警告
    /**
     * Filled once by initData, then read by the fragments through the bundle and by submit when
     * building the request.
     */
    private ReimuburseDetail reimuburseDetail;

    private LinearLayout backToAnyLL;
    private LinearLayout backToLastLL;

    /**
     * Audit history entries, marked passed, come first, followed by pending assignees marked not
     * passed; both lists go to the process screen from the header button.
     */
    private ArrayList<ProcessInfo> processList;
    private ArrayList<RecordInfo> recordList;

    private LinearLayout approveBottomLL1;
    private LinearLayout approveBottomLL2;
    private LinearLayout approveBottomLL3;
    private Button nextPageBTN;
    private Button prePageBTN;
    private LayoutInflater mLayoutInflater;
    private FragmentPagerItemAdapter adapter;

    private PopupWindow backWindow;
    private ListView backNodeLV;
    /**
     * Popup width in pixels, set in initBackWindow.
     */
    private int width;
    private BackNodeAdapter backNodeAdapter;
    /**
     * Same list instance that BackNodeAdapter shows; it is only filled for to-do documents.
     */
    private List<BackNode> backNodes;
    /**
     * Node picked in the back popup; the row click sets it just before submit(2), which reads its
     * sort and task name.
     */
    private BackNode backNode;

    /**
     * Builds the detail request from the intent values held in fields plus the login credentials,
     * with status sent as "flag"; any of these fields not yet set goes in as null.
     */
    @Override
    protected LoadConfig getLoadConfig() {
        Map params = new HashMap();
        params.put("isAppRequest", 1);
        params.put("id", changeGuid);
        params.put("flag", status);
        params.put("taskId", taskId);
        params.put("param1", param1);
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        return new LoadConfig(getString(R.string.model_reimburse_detail), "", AppConfig.NetWork.URI_REIMBURSE_DETAIL, params);
    }

    /**
     * Creates the empty holders before any parsing and copies the intent extras, with status
     * defaulting to STATUS_TODO when the extra is missing; dealUrl has to run after actionUrl is
     * read.
     */
    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);
        loadingDialog = new LoadingDialog(this);

        reimuburseDetail = new ReimuburseDetail();

        processList = new ArrayList<>();
        recordList = new ArrayList<>();
        backNodes = new ArrayList<>();

        Intent intent = getIntent();
        status = intent.getIntExtra("status", DocumentsListActivity.STATUS_TODO);
        taskId = intent.getStringExtra("taskId");
        changeGuid = intent.getStringExtra("changeGuid");
        param1 = intent.getStringExtra("param1");
        actionUrl = intent.getStringExtra("actionUrl");
        dealUrl();

        mLayoutInflater = LayoutInflater.from(this);
    }

    /**
     * Takes the one character after "isEdit=" and after "isCheck=" in actionUrl, but only when the
     * URL also has a "?". For example "detail?isEdit=1&isCheck=0" gives isEdit "1" and isCheck
     * "0"; a longer value such as "isEdit=10" still yields only "1".
     */
    private void dealUrl() {
        if (actionUrl.contains("?") && actionUrl.contains("isEdit=")) {
            isEdit = actionUrl.substring(actionUrl.indexOf("isEdit=") + 7, actionUrl.indexOf("isEdit=") + 8);
        } else {
            isEdit = "0";
        }
        if (actionUrl.contains("?") && actionUrl.contains("isCheck=")) {
            isCheck = actionUrl.substring(actionUrl.indexOf("isCheck=") + 8, actionUrl.indexOf("isCheck=") + 9);
        } else {
            isCheck = "0";
        }

    }

    /**
     * Sets the layout and wires the header button that opens the process screen with both lists,
     * then parses the reply. On a failed reply only the message is toasted and initView is
     * skipped, so the tabs and buttons stay unwired.
     */
    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject result) {

        setContentView(R.layout.activity_reimburse_detail);
        setLeftTitle(R.string.model_reimburse_detail);

        setOnHeaderRightClickListener(R.mipmap.ic_approve_process, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), DocumentsProcessActivity.class);
                intent.putExtra("processList", processList);
                intent.putExtra("recordList", recordList);
                startActivity(intent);
            }
        });

        try {
            Boolean success = result.getBoolean("success");
            String msg = result.getString("msg");
            JSONObject data;
            if (success) {
                data = result.getJSONObject("data");
                initData(data);
                // Order matters: initData fills the detail and back nodes first, the popup must
                // exist before the back-to-any button can be clicked, and initView puts the filled
                // detail into the fragments' bundle.
                initBackWindow();
                initView();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A missing "success", "msg" or "data" key lands here and leaves the screen with only
            // its header.
            e.printStackTrace();
        }
    }

    /**
     * Wires the bottom-bar controls to submit codes: stop sends 0, back to the previous node sends
     * 1 and pass sends 3, while back to a chosen node (2) comes from a popup row.
     */
    private void initView() {
        mSmartTabLayout = (SmartTabLayout) findViewById(R.id.smart_tab_layout);
        passBTN = (Button) findViewById(R.id.pass_btn);
        backToAnyLL = (LinearLayout) findViewById(R.id.back_to_any_ll);
        backToLastLL = (LinearLayout) findViewById(R.id.back_to_last_ll);

        stopBTN = (Button) findViewById(R.id.stop_btn);
        approveBottomLL1 = (LinearLayout) findViewById(R.id.approve_bottom_ll_1);
        approveBottomLL2 = (LinearLayout) findViewById(R.id.approve_bottom_ll_2);
        approveBottomLL3 = (LinearLayout) findViewById(R.id.approve_bottom_ll_3);
        nextPageBTN = (Button) findViewById(R.id.next_page_btn);
        prePageBTN = (Button) findViewById(R.id.pre_page_btn);

        backToAnyLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first so a popup already on screen is not shown twice, then dims the
                // window; the popup's dismiss listener restores full opacity.
                if (backWindow.isShowing()) {
                    backWindow.dismiss();
                }
                backWindow.showAtLocation((View) findViewById(R.id.reimuburse_detail_ll),
                        Gravity.CENTER, 0, 0);
                backgroundAlpha(0.8f);
            }
        });

        backToLastLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit(1);
            }
        });

        mSmartTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                return mLayoutInflater.inflate(R.layout.item_default_img_smart_tab, container, false);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        FragmentPagerItems pages = new FragmentPagerItems(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable(REIMUBURSE_DETAIL, reimuburseDetail);
        // Both fragments receive this same bundle, so they read the same detail and status.
        bundle.putInt("status", status);

        pages.add(FragmentPagerItem.of(getString(R.string.lab_base_info), ReimburseBaseInfoFragment.class, bundle));
        pages.add(FragmentPagerItem.of(getString(R.string.lab_apply_cost), ReimburseApplyCostFragment.class, bundle));

        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);

        viewPager.setAdapter(adapter);
        mSmartTabLayout.setViewPager(viewPager);

        stopBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit(0);
            }
        });

        passBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit(3);
            }
        });

        nextPageBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Next and previous jump straight to page 1 or page 0, the only two pages.
                viewPager.setCurrentItem(1);
            }
        });

        prePageBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Visibility is set while scrolling, from the left-hand page index. Page 0 shows
                // the first bar; page 1 shows the approve bar for to-do documents and the third
                // bar otherwise.
                if (position == 0) {
                    approveBottomLL1.setVisibility(View.VISIBLE);
                    approveBottomLL2.setVisibility(View.GONE);
                    approveBottomLL3.setVisibility(View.GONE);
                } else {
                    approveBottomLL1.setVisibility(View.GONE);
                    if (status == DocumentsListActivity.STATUS_TODO) {
                        approveBottomLL2.setVisibility(View.VISIBLE);
                        approveBottomLL3.setVisibility(View.GONE);
                    } else {

                        approveBottomLL2.setVisibility(View.GONE);
                        approveBottomLL3.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Dims the whole activity window; 0.8 is used while the back popup is open, and 1 restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Builds the focusable back-node popup over the shared backNodes list, sized to 12/13 of the
     * screen width: a 1080-pixel screen gives 1080*12/13 = 996 after integer division.
     */
    private void initBackWindow() {
        View backView = mLayoutInflater.inflate(R.layout.wasting_info_back_window, null);
        backNodeLV = (ListView) backView.findViewById(R.id.lv_wasting_info_back_window);

        backNodeAdapter = new BackNodeAdapter(backNodes);
        backNodeLV.setAdapter(backNodeAdapter);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;// 获取分辨率宽度
        width = width * 12 / 13;

        backWindow = new PopupWindow(backView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        backWindow.setBackgroundDrawable(new BitmapDrawable());

        backWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Copies the "bxdBean" header fields and top-level names into reimuburseDetail, then fills the
     * items, process and record lists in separate try blocks, so a missing array only skips its
     * own section. A failure among the header fields jumps to the outer catch, toasts a request
     * failure and skips all the lists.
     */
    private void initData(JSONObject data) {
        try {
            JSONObject bxdBean = data.getJSONObject("bxdBean");
            reimuburseDetail.setApplyDeptId(bxdBean.getString("bmBH"));
            reimuburseDetail.setApplyDeptName(bxdBean.getString("bm_Name"));
            reimuburseDetail.setApplyNum(bxdBean.getString("djh"));
            // The server can send the text "null" as the summary; it is stored as "".
            reimuburseDetail.setApplyReason(("null".equals(bxdBean.getString("summary"))) ? "" : bxdBean.getString("summary"));
            reimuburseDetail.setApplyTime(bxdBean.getString("newTime"));
            reimuburseDetail.setDocumentCount(bxdBean.getInt("fjzs"));
            reimuburseDetail.setFunctionDept(data.getString("glbmName"));
            reimuburseDetail.setHandler(bxdBean.getString("rs_Name"));
            reimuburseDetail.setDocumentMaker(data.getString("applyMan"));
            reimuburseDetail.setRemark(bxdBean.getString("remark"));
            reimuburseDetail.setMoneyAmount(bxdBean.getDouble("quantity"));
            reimuburseDetail.setIncomeOrg(bxdBean.getString("skdw"));
            reimuburseDetail.setIsEdit(Integer.valueOf(isEdit));
            reimuburseDetail.setFunctionDeptId(data.getString("glbmId"));
            reimuburseDetail.setTheYear(bxdBean.getInt("theYear"));
            reimuburseDetail.setBank(bxdBean.getString("bank"));
            reimuburseDetail.setBankAccount(bxdBean.getString("bankAccount"));
            reimuburseDetail.setIsCheck(Integer.valueOf(isCheck));
            try {
                // When "docId" is absent, the document id falls back to changeGuid, the id used to
                // load the detail.
                reimuburseDetail.setDocumentId(data.getString("docId"));
            } catch (JSONException e) {
                reimuburseDetail.setDocumentId(changeGuid);
            }
            //申请项目
            try {
                // Each row becomes a group holding exactly one child, so child 0 of group i in the
                // apply-cost adapter is row i.
                JSONArray bxdMxList = data.getJSONArray("bxdMxList");
                List<ApplyItemGroup> itemGroups = new ArrayList<>();
                for (int i = 0; i < bxdMxList.length(); i++) {
                    ApplyItemGroup itemGroup;
                    List<ApplyItemChild> applyItemChildren = new ArrayList<>();
                    ApplyItemChild applyItemChild = new ApplyItemChild();

                    JSONObject applyItem = bxdMxList.getJSONObject(i);
                    itemGroup = new ApplyItemGroup();
                    itemGroup.setApplyItem((applyItem.isNull("SQYSXM_Name")) ? "" : applyItem.getString("SQYSXM_Name"));
                    applyItemChild.setApplyItemId(applyItem.getString("SQYSXMH"));
                    applyItemChild.setApplyItemName((applyItem.isNull("SQYSXM_Name")) ? "" : applyItem.getString("SQYSXM_Name"));
                    applyItemChild.setApplyMoney(applyItem.getDouble("SQQuantity"));
                    applyItemChild.setFinanceDeptAuditItemId(applyItem.getString("YSXMH"));
                    // Stored as "YSXMH YSXM_Name", or as "" when the name is null even if the id
                    // is present.
                    applyItemChild.setFinanceDeptAuditItemName((applyItem.isNull("YSXM_Name")) ? "" : applyItem.getString("YSXMH") + " " + applyItem.getString("YSXM_Name"));
                    applyItemChild.setFinanceDeptAuditMoney(applyItem.getDouble("Quantity"));
                    applyItemChild.setBudgetBalance(applyItem.getString("leftOutYs"));
                    // A null or blank XMBH clears both accountant fields, and an empty id later
                    // blocks an editable pass in submit.
                    if (applyItem.isNull("XMBH") || StringUtils.isNull(applyItem.getString("XMBH"))) {
                        applyItemChild.setAccountantItemId("");
                        applyItemChild.setAccountantItemName("");
                    } else {
                        applyItemChild.setAccountantItemId(applyItem.getString("XMBH"));
                        applyItemChild.setAccountantItemName((applyItem.isNull("XM_Name")) ? "" : applyItem.getString("XM_Name"));
                    }
                    applyItemChild.setSummary(applyItem.getString("Summary"));
                    applyItemChild.setFundType(
                            (applyItem.isNull("fundType")) ? "1" : applyItem.getString("fundType"));
                    applyItemChildren.add(applyItemChild);
                    itemGroup.setChildren(applyItemChildren);

                    itemGroups.add(itemGroup);

                }
                reimuburseDetail.setItems(itemGroups);
            } catch (JSONException e) {
            }
            //审批进程
            try {
                JSONArray auditHists = data.getJSONArray("auditHists");
                // Passed nodes are appended before the pending assignees from the next block, so
                // passed ones always precede pending ones in processList.
                for (int i = 0; i < auditHists.length(); i++) {
                    JSONObject auditHist = auditHists.getJSONObject(i);
                    ProcessInfo processInfo = new ProcessInfo();
                    processInfo.setUserName(auditHist.getString("nodeName"));
                    processInfo.setNum(auditHist.getString("num"));
                    processInfo.setPassed(true);
                    processList.add(processInfo);
                }
            } catch (JSONException e) {
            }
            try {
                JSONArray assigneList = data.getJSONArray("assigneList");
                for (int i = 0; i < assigneList.length(); i++) {
                    JSONObject assigne = assigneList.getJSONObject(i);
                    ProcessInfo processInfo = new ProcessInfo();
                    processInfo.setUserName(assigne.getString("nodeName"));
                    processInfo.setNum(assigne.getString("num"));
                    processInfo.setPassed(false);
                    processList.add(processInfo);
                }
            } catch (JSONException e) {
            }
            //审批记录
            try {
                JSONArray historyList = data.getJSONArray("historyList");
                for (int i = 0; i < historyList.length(); i++) {
                    JSONObject history = historyList.getJSONObject(i);
                    RecordInfo recordInfo = new RecordInfo();
                    recordInfo.setUserName(history.getString("trueName"));
                    recordInfo.setOpinion(history.getString("opinion"));
                    recordInfo.setResult(history.getString("remark"));
                    recordInfo.setTime(history.getString("time"));
                    recordInfo.setTaskName(history.getString("nodeName"));
                    recordList.add(recordInfo);
                }
            } catch (JSONException e) {
            }
            // Back nodes are only loaded for to-do documents; for the others, backNodes stays
            // empty.
            if (status != DocumentsListActivity.STATUS_TODO) {
                return;
            }
            //回退节点
            try {
                JSONArray backTaskList = data.getJSONArray("backTaskList");
                for (int i = 0; i < backTaskList.length(); i++) {
                    JSONObject backTask = backTaskList.getJSONObject(i);
                    BackNode backNode = new BackNode();
                    backNode.setSort(backTask.getInt("sort"));
                    backNode.setTaskName(backTask.getString("TASK_NAME"));
                    backNode.setDisplayName(backTask.getString("DISPLAY_NAME"));
                    backNodes.add(backNode);
                }
            } catch (JSONException e) {
            }

        } catch (JSONException e) {
            ToastUtil.toast(this, R.string.warn_request_fail);
            e.printStackTrace();
        }
    }

    /**
     * Posts the decision with the opinion text from page 0: an empty opinion is sent as a single
     * space, and anything else goes through StringUtils.replaceBlank. Action 0 sends result 3, 1
     * sends 2, 2 sends 4 with the chosen node, and 3 sends 1. If page 0 has no fragment, the map
     * stays empty but the request is still posted.
     */
    private void submit(int action) {
        Map map = new HashMap();
        Fragment firstFragment = adapter.getPage(0);
        if (firstFragment != null) {
            EditText approveOpinionET = (EditText) firstFragment.getView().findViewById(R.id.approve_opinion_et);
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", getDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            map.put("description", ("".equals(String.valueOf(approveOpinionET.getText()))) ? " " : StringUtils.replaceBlank(String.valueOf(approveOpinionET.getText())));
            map.put("taskId", taskId);
            map.put("param1", param1);
            // Stays 0 until the user confirms an over-budget warning; from then on, every later
            // submit from this screen sends 1.
            map.put("isIgnoreYs", isIgnoreYs);
            map.put("docId", reimuburseDetail.getDocumentId());
            map.put("isAppRequest", 1);
            map.put("glbm", reimuburseDetail.getFunctionDeptId());
            if (action == 0) {
                map.put("result", 3);
                map.put("action", "0");
            } else if (action == 1) {
                map.put("result", 2);
                map.put("action", "1");
                Fragment secondFragment = adapter.getPage(1);
                ReimburseApplyCostFragment.MyAdapter adapter = (ReimburseApplyCostFragment.MyAdapter) secondFragment.getSharedElementEnterTransition();
                // Joins the apply money of each group's first child with ", ": two rows of 100.0
                // and 50.5 give "100.0, 50.5".
                String sqquantity = "";
                int groupCount = adapter.getGroupCount();
                ApplyItemChild child;
                for (int i = 0; i < groupCount; i++) {
                    child = adapter.getChild(i, 0);
                    if (i == 0) {
                        sqquantity = String.valueOf(child.getApplyMoney());
                    } else {
                        sqquantity += ", " + child.getApplyMoney();
                    }
                }
                map.put("sqquantity", sqquantity);
            } else if (action == 2) {
                map.put("result", 4);
                map.put("action", "2");
                // Sent as the sort and task name joined by "_", so sort 2 and task "t" give "2_t";
                // backNode is set by the popup row click.
                map.put("nodeName", backNode.getSort() + "_" + backNode.getTaskName());
                Fragment secondFragment = adapter.getPage(1);
                ReimburseApplyCostFragment.MyAdapter adapter = (ReimburseApplyCostFragment.MyAdapter) secondFragment.getSharedElementEnterTransition();
                String sqquantity = "";
                int groupCount = adapter.getGroupCount();
                ApplyItemChild child;
                for (int i = 0; i < groupCount; i++) {
                    child = adapter.getChild(i, 0);
                    if (i == 0) {
                        sqquantity = String.valueOf(child.getApplyMoney());
                    } else {
                        sqquantity += ", " + child.getApplyMoney();
                    }
                }
                map.put("sqquantity", sqquantity);
            } else if (action == 3) {
                map.put("result", 1);
                map.put("action", "3");

                map.put("isEdit", reimuburseDetail.getIsEdit());
                map.put("isCheck", reimuburseDetail.getIsCheck());

                // Edited header fields and per-row columns are sent only when the document was
                // opened as editable.
                if (reimuburseDetail.getIsEdit() == 1) {
                    map.put("skdw", reimuburseDetail.getIncomeOrg());
                    map.put("bank", reimuburseDetail.getBank());
                    map.put("bankAccount", reimuburseDetail.getBankAccount());
                    map.put("fjzs", reimuburseDetail.getDocumentCount() + "");
                    map.put("desc", reimuburseDetail.getApplyReason());
                    map.put("remark", reimuburseDetail.getRemark());

                    Fragment secondFragment = adapter.getPage(1);
                    ReimburseApplyCostFragment.MyAdapter adapter = (ReimburseApplyCostFragment.MyAdapter) secondFragment.getSharedElementEnterTransition();
                    String sqysxmh = "";
                    String sqquantity = "";
                    String summary = "";
                    String ysxmh = "";
                    String quantity = "";
                    String kmbh = "";
                    String fundType = "";
                    int groupCount = adapter.getGroupCount();
                    ApplyItemChild child;
                    // Each column string grows in step with the others, one entry per row joined
                    // with ", ", so entry i of every column belongs to row i.
                    for (int i = 0; i < groupCount; i++) {
                        child = adapter.getChild(i, 0);
                        if (i == 0) {
                            sqysxmh = child.getApplyItemId() + " " + child.getApplyItemName();
                            sqquantity = String.valueOf(child.getApplyMoney());
                            summary = child.getSummary();
                            ysxmh = child.getFinanceDeptAuditItemId() + " " + child.getFinanceDeptAuditItemName();
                            quantity = String.valueOf(child.getFinanceDeptAuditMoney());
                            kmbh = child.getAccountantItemId() + " " + child.getAccountantItemName();
                            fundType = child.getFundType();
                        } else {
                            sqysxmh += ", " + child.getApplyItemId() + " " + child.getApplyItemName();
                            sqquantity += ", " + child.getApplyMoney();
                            summary += ", " + child.getSummary();
                            ysxmh += ", " + child.getFinanceDeptAuditItemId() + " " + child.getFinanceDeptAuditItemName();
                            quantity += ", " + child.getFinanceDeptAuditMoney();
                            kmbh += ", " + child.getAccountantItemId() + " " + child.getAccountantItemName();
                            fundType += ", " + child.getFundType();
                        }
                        // Checked after the row is appended, but returning aborts the whole
                        // submit, so nothing is posted while any row lacks an accountant item.
                        if (TextUtils.isEmpty(child.getAccountantItemId())) {
                            ToastUtil.toast(this, "请选择会计科目");
                            return;
                        }
                    }
                    map.put("sqysxmh", sqysxmh);
                    map.put("sqquantity", sqquantity);
                    map.put("summary", summary);
                    map.put("ysxmh", ysxmh);
                    map.put("quantity", quantity);
                    map.put("kmbh", kmbh);
                    map.put("fundType", fundType);
                }
            }
        }
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REIMBURSE_HANDLE, map, new JsonResponseListener()));
    }

    /**
     * Shows the loading dialog for the life of a decision request and turns the server reply into
     * a dialog, a toast or a finished screen.
     */
    private class JsonResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            loadingDialog.dismiss();
        }

        /**
         * A successful reply's data may carry "checkfail", "success", both or neither; a missing
         * key is caught and left null.
         */
        @Override
        public void onSuccess(JSONObject result) {
            try {
                Boolean success = result.getBoolean("success");
                String msg = result.getString("msg");
                if (success) {
                    JSONObject data = result.getJSONObject("data");
                    String checkfailMsg = null;
                    String successMsg = null;
                    try {
                        checkfailMsg = data.getString("checkfail");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        successMsg = data.getString("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A check failure asks for confirmation: confirming sets isIgnoreYs to 1 and
                    // resubmits as a pass (action 3) whatever action was first sent, and cancel
                    // does nothing.
                    if (!TextUtils.isEmpty(checkfailMsg)) {
                        new AlertDialog.Builder(ReimburseDetailActivity.this)
                                .setTitle("友情提示")
                                .setMessage(checkfailMsg + "," + "确定执行此操作?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        isIgnoreYs = 1;
                                        submit(3);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .show();
                    }
                    // A success message closes the screen with RESULT_OK for the caller; if both
                    // keys are present, the dialog is opened and then the activity finishes
                    // anyway.
                    if (!TextUtils.isEmpty(successMsg)) {
                        ToastUtil.toast(ReimburseDetailActivity.this, successMsg);
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    Toast.makeText(ReimburseDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Timeouts get the check-network toast; server errors and all other errors get the generic
         * request-failure toast.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            logger.debug("error==" + error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(ReimburseDetailActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(ReimburseDetailActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(ReimburseDetailActivity.this, R.string.warn_request_fail);
            }
        }
    }

    /**
     * Lists back nodes in the popup over the activity's own backNodes list, so nodes added in
     * initData show without copying.
     */
    private class BackNodeAdapter extends BaseAdapter {

        private List<BackNode> items;

        public BackNodeAdapter(List<BackNode> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public BackNode getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.listitem_wasting_info_back_window, null);
                holder.nameTV = (TextView) convertView.findViewById(R.id.tv_item_wasting_info_back_window_name);
                // The listener is attached once per inflated row and reads the row's data tag at
                // click time, so a recycled row submits the node it currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backNode = (BackNode) v.getTag(R.id.data);
                        submit(2);
                    }
                });
                convertView.setTag(R.id.holder, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.holder);
            }
            BackNode backNode = items.get(position);
            holder.nameTV.setText(backNode.getDisplayName());

            // Updated on every bind, including reuse, so the tag and the shown name always match.
            convertView.setTag(R.id.data, backNode);
            return convertView;
        }
    }

    private class ViewHolder {

        private TextView nameTV;

    }

    /**
     * Deletes the entries directly under the photo cache folder in external files storage when the
     * screen is destroyed. listFiles returns null when the folder does not exist, which ends the
     * method, and File.delete removes only files and empty folders, so non-empty subfolders
     * remain.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        String path = getExternalFilesDir(null).getPath() + "/MobileOffice/ReimburseApprovePhotosCache";
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }
}
