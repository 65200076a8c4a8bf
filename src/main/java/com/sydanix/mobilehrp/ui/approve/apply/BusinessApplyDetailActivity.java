/*
 * Shows one business application document, loads its detail from the server, and lets the user act
 * on it with pass, stop, back to the previous node, or back to a chosen node. The base activity's
 * load step posts the parameters from getLoadConfig, which reads fields that onPreLoad fills from
 * the intent extras. onLoadFinish builds the layout, and on success runs initData, initBackWindow
 * and initView in that order. That order matters: the data must be parsed before the pages get the
 * shared ApplyDetail and before the popup adapter shows the back nodes. Every action goes through
 * submit, which sends a request whose reply JsonResponseListener handles.
 */
package com.sydanix.mobilehrp.ui.approve.apply;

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
import com.sydanix.mobilehrp.bean.approve.apply.ApplyDetail;
import com.sydanix.mobilehrp.bean.approve.reimburse.ApplyItemChild;
import com.sydanix.mobilehrp.bean.approve.reimburse.ApplyItemGroup;
import com.sydanix.mobilehrp.bean.approve.wasting.BackNode;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.approve.DocumentsListActivity;
import com.sydanix.mobilehrp.ui.approve.DocumentsProcessActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessApplyDetailActivity extends LoadingBaseActivity {

    /**
     * Bundle key under which both tab fragments receive the same ApplyDetail object.
     */
    public final static String APPLY_DETAIL = "applyDetail";
    /**
     * Document status from the intent, defaulting to the to-do status; it decides which bottom bar
     * shows on the cost page and whether back nodes are parsed.
     */
    public Integer status;
    private String taskId;
    /**
     * Document guid sent as perchangeGuid; it also stands in as the document id when the server's
     * data has no docId.
     */
    private String changeGuid; // 跟踪标识
    /**
     * Raw string from the intent's param1 extra; initData parses it into an integer on
     * ApplyDetail, and submit checks for the value 1 to send the edited items.
     */
    private String isEdit;
    private LayoutInflater mLayoutInflater;
    private ApplyDetail applyDetail;
    private SmartTabLayout mSmartTabLayout;
    private ViewPager viewPager;
    private FragmentPagerItemAdapter adapter;
    private LoadingDialog loadingDialog;
    private Button passBTN;
    private LinearLayout backToAnyLL;
    private LinearLayout backToLastLL;
    private Button stopBTN;
    /**
     * Node the user tapped in the popup list; it is set just before submit(2), which reads its
     * sort and task name.
     */
    private BackNode backNode;
    /**
     * Shared with BackNodeAdapter by reference, so filling it in initData before initBackWindow is
     * what the popup list shows.
     */
    private List<BackNode> backNodes;
    private BackNodeAdapter backNodeAdapter;
    private PopupWindow backWindow;
    private ListView backNodeLV;
    /**
     * Popup width in pixels, 12/13 of the screen width.
     */
    private int width;
    /**
     * Passed and pending nodes, in that order, handed to the process screen as a serializable
     * extra.
     */
    private ArrayList<ProcessInfo> processList;
    private ArrayList<RecordInfo> recordList;
    private LinearLayout approveBottomLL1;
    private LinearLayout approveBottomLL2;
    private LinearLayout approveBottomLL3;
    private Button nextPageBTN;
    private Button prePageBTN;

    /**
     * Builds the detail request from the document fields read in onPreLoad plus the login
     * credentials, unit, org number and current date.
     */
    @Override
    protected LoadConfig getLoadConfig() {
        Map<String, Object> params = new HashMap<>();
        params.put("perchangeGuid", changeGuid);
        params.put("flag", status);
        params.put("taskId", taskId);
        params.put("isEdit",isEdit);

        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());

        return new LoadConfig(getString(R.string.title_activity_business_apply), "", AppConfig.NetWork.URI_BUSINESS_APPLY_DETAIL, params);
    }

    /**
     * Creates empty holders before any parsing, so the lists are never null even when a section of
     * the reply is missing, then reads the intent extras the request needs.
     */
    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);

        this.applyDetail = new ApplyDetail();
        this.processList = new ArrayList<>();
        this.recordList = new ArrayList<>();
        this.backNodes = new ArrayList<>();

        Intent intent = getIntent();
        this.status = intent.getIntExtra("status", DocumentsListActivity.STATUS_TODO);
        this.taskId = intent.getStringExtra("taskId");
        this.changeGuid = intent.getStringExtra("changeGuid");
        this.isEdit = intent.getStringExtra("param1");
        mLayoutInflater = LayoutInflater.from(this);

    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject resultJson) {
        setContentView(R.layout.activity_business_apply_detail);
        setLeftTitle(R.string.title_activity_business_apply);
        // The header button opens the process screen with the lists as they are at click time, so
        // before a successful load it passes empty lists.
        setOnHeaderRightClickListener(R.mipmap.ic_approve_process, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), DocumentsProcessActivity.class);
                intent.putExtra("processList", BusinessApplyDetailActivity.this.processList);
                intent.putExtra("recordList", BusinessApplyDetailActivity.this.recordList);

                BusinessApplyDetailActivity.this.startActivity(intent);
            }
        });

        // 获取数据
        try {
            // A reply without success or msg throws and is only logged, leaving the layout with no
            // tabs or listeners bound.
            Boolean success = resultJson.getBoolean("success");
            String msg = resultJson.getString("msg");
            if (success) {
                initData(resultJson.getJSONObject("data"));
                // The back popup is built before initView because the back-to-any listener there
                // uses backWindow.
                initBackWindow();
                initView();
            } else {
                Toast.makeText(BusinessApplyDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the buttons to submit codes 0 (stop), 1 (back to previous) and 3 (pass), and sets up
     * the two pages. It also switches between the three bottom bars by page and status.
     */
    private void initView() {
        loadingDialog = new LoadingDialog(this);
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
                // showAtLocation does nothing on a popup that is already showing, so it is
                // dismissed first; that dismissal runs the listener that resets alpha to 1 before
                // 0.8 is applied below.
                if (backWindow.isShowing()) {
                    backWindow.dismiss();
                }
                backWindow.showAtLocation((View) findViewById(R.id.ll_business_apply_detail),
                        Gravity.CENTER, 0, 0);
                // 改变背景透明度
                backgroundAlpha(0.8f);

            }
        });

        backToLastLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit(1);
            }
        });

        // Every tab uses the same image tab layout instead of the default text tab.
        mSmartTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {

            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                return mLayoutInflater.inflate(R.layout.item_default_img_smart_tab, container, false);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        FragmentPagerItems pages = new FragmentPagerItems(this);// 创建布局导航状态
        Bundle bundle = new Bundle();
        // Both pages get this same bundle, so they read the one ApplyDetail parsed in initData.
        bundle.putSerializable(APPLY_DETAIL, applyDetail);

        pages.add(FragmentPagerItem.of(getString(R.string.lab_base_info), BusinessApplyBaseInfoFragment.class, bundle));
        pages.add(FragmentPagerItem.of(getString(R.string.lab_apply_cost), BusinessApplyCostFragment.class, bundle));

        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);

        viewPager.setAdapter(adapter);
        mSmartTabLayout.setViewPager(viewPager);

        // 流程终止
        stopBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submit(0);

            }
        });

        // 通过
        passBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit(3);

            }
        });

        // Index 1 is the cost page and index 0 the base info page, matching the order the pages
        // were added above.
        nextPageBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        prePageBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });


        // Runs while dragging as well as on settle, so the bar changes as soon as the leftmost
        // visible page changes. Page 0 always shows bar 1. Page 1 shows bar 2 for to-do documents
        // and bar 3 for the rest.
        mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag from page 0 to 1, position stays 0 until page 1 fully covers the
                // screen, so bar 1 remains until then.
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
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    /**
     * Dims or restores the whole activity window by setting its alpha, from 0 (clear) to 1
     * (opaque); the popup calls it with 0.8 on show and 1 on dismiss.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Builds the focusable popup that lists backNodes; tapping a row in it submits a return to
     * that node.
     */
    private void initBackWindow() {
        View pop = mLayoutInflater.inflate(R.layout.wasting_info_back_window, null);

        backNodeLV = (ListView) pop.findViewById(R.id.lv_wasting_info_back_window);
        backNodeAdapter = new BackNodeAdapter(backNodes);
        backNodeLV.setAdapter(backNodeAdapter);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer arithmetic, for example a 1080 px wide screen gives 1080 * 12 / 13 = 996 px.
        width = (metrics.widthPixels * 12) / 13;
        // 创建popupWindow,设置宽，高，并获取焦点
        backWindow = new PopupWindow(pop, width,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 窗口背景
        backWindow.setBackgroundDrawable(new BitmapDrawable());
        // 窗口消失时恢复原来的透明度
        backWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 恢复窗口之前的透明度
                backgroundAlpha(1f);

            }
        });


    }

    /**
     * 初始化数据
     *
     * @param json
     */
    private void initData(JSONObject json) {
        // The outer try covers the required bxdBean and header fields; a missing one shows the
        // request-fail toast and skips every list below. Each list section has its own try, so one
        // missing array leaves the others parsed.
        try {
            JSONObject bxdBeanJson = json.getJSONObject("bxdBean");
            applyDetail.setApplyTime(bxdBeanJson.getString("newTime"));
            applyDetail.setApplyNum(bxdBeanJson.getString("djh"));
            applyDetail.setApplyDeptId(bxdBeanJson.getString("bmBH"));
            applyDetail.setApplyDeptName(bxdBeanJson.getString("bm_Name"));
            applyDetail.setDocumentMaker(json.getString("applyMan"));
            applyDetail.setHandler(bxdBeanJson.getString("rs_Name"));
            // A summary that comes back as the literal text null is stored as an empty reason.
            applyDetail.setApplyReason("null".equals(bxdBeanJson.getString("summary")) ? "" : bxdBeanJson.getString("summary"));
            applyDetail.setFunctionDeptId(json.getString("glbmId"));
            applyDetail.setFunctionDept(json.getString("glbmName"));
            applyDetail.setMoneyAmount(bxdBeanJson.getDouble("quantity"));
            // Throws NumberFormatException rather than JSONException if param1 is not a number,
            // which the catch below does not handle.
            applyDetail.setIsEdit(Integer.valueOf(isEdit));

            try {
                // Without docId the guid from the intent is used as the id that submit sends.
                applyDetail.setDocumentId(json.getString("docId"));
            } catch (JSONException e) {
                applyDetail.setDocumentId(changeGuid);
            }


            try {
                JSONArray itemsJson = json.getJSONArray("bxdMxList");
                List<ApplyItemGroup> items = new ArrayList<>();
                ApplyItemGroup applyItemGroup;
                ApplyItemChild applyItemChild;
                List<ApplyItemChild> applyItemChildren;

                // Each entry of bxdMxList becomes one group holding exactly one child; submit
                // depends on that when it reads child 0 of every group.
                for (int i = 0, length = itemsJson.length(); i < length; i++) {
                    JSONObject itemJson = itemsJson.getJSONObject(i);
                    applyItemGroup = new ApplyItemGroup();
                    applyItemGroup.setApplyItem(itemJson.isNull("SQYSXM_Name")?"":itemJson.getString("SQYSXM_Name"));
                    applyItemChildren = new ArrayList<>();

                    applyItemChild = new ApplyItemChild();
                    applyItemChild.setApplyItemId(itemJson.getString("SQYSXMH"));
                    applyItemChild.setApplyItemName(itemJson.isNull("SQYSXM_Name")?"":itemJson.getString("SQYSXM_Name"));
                    applyItemChild.setApplyMoney(itemJson.getDouble("SQQuantity"));
                    applyItemChild.setFinanceDeptAuditItemId(itemJson.getString("YSXMH"));
                    // Stores the audit item code and name joined by a space, for example code A1
                    // and name Fee give "A1 Fee"; a null name stores an empty string.
                    applyItemChild.setFinanceDeptAuditItemName(itemJson.isNull("YSXM_Name")?"":itemJson.getString("YSXMH")+" "+itemJson.getString("YSXM_Name"));
                    applyItemChild.setFinanceDeptAuditMoney(itemJson.getDouble("Quantity"));
                    applyItemChild.setBudgetBalance(itemJson.getString("leftOutYs"));
                    applyItemChild.setSummary(itemJson.getString("Summary"));

                    applyItemChildren.add(applyItemChild);

                    applyItemGroup.setChildren(applyItemChildren);
                    items.add(applyItemGroup);
                }

                applyDetail.setItems(items);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Audited nodes are added first with passed true, then pending nodes from assigneList
            // with passed false, so the process list keeps that order.
            try {
                JSONArray dataJson = json.getJSONArray("auditHists");
                ProcessInfo process;
                for (int i = 0, length = dataJson.length(); i < length; i++) {
                    JSONObject processStatus = dataJson.getJSONObject(i);

                    process = new ProcessInfo();
                    process.setUserName(processStatus.getString("nodeName"));
                    process.setNum(processStatus.getString("num"));
                    process.setPassed(true);
                    processList.add(process);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONArray dataJson = json.getJSONArray("assigneList");
                ProcessInfo process;
                for (int i = 0, length = dataJson.length(); i < length; i++) {
                    JSONObject processStatus = dataJson.getJSONObject(i);

                    process = new ProcessInfo();
                    process.setUserName(processStatus.getString("nodeName"));
                    process.setNum(processStatus.getString("num"));
                    process.setPassed(false);
                    processList.add(process);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each history entry becomes one record with the approver's name, opinion, result
            // remark, time and node name.
            try {
                JSONArray dataJson = json.getJSONArray("historyList");
                RecordInfo record;
                for (int i = 0, length = dataJson.length(); i < length; i++) {
                    JSONObject recordStatus = dataJson.getJSONObject(i);

                    record = new RecordInfo();
                    record.setUserName(recordStatus.getString("trueName"));
                    record.setOpinion(recordStatus.getString("opinion"));
                    record.setResult(recordStatus.getString("remark"));
                    record.setTime(recordStatus.getString("time"));
                    record.setTaskName(recordStatus.getString("nodeName"));
                    recordList.add(record);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Back nodes are only offered for documents still to do; for other statuses the popup
            // list stays empty.
            if (status == DocumentsListActivity.STATUS_TODO) {
                try {
                    JSONArray itemsJson = json.getJSONArray("backTaskList");
                    BackNode item;
                    for (int i = 0, length = itemsJson.length(); i < length; i++) {
                        JSONObject itemJson = itemsJson.getJSONObject(i);

                        item = new BackNode();
                        item.setSort(itemJson.getInt("sort"));
                        item.setTaskName(itemJson.getString("TASK_NAME"));
                        item.setDisplayName(itemJson.getString("DISPLAY_NAME"));

                        backNodes.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } catch (JSONException e) {
            ToastUtil.toast(this, R.string.warn_request_fail);
            e.printStackTrace();
        }
    }

    /**
     * 进行批准或者反回
     *
     * @param type 0 流程终止, 1 回到之前, 2 回到任意节点, 3 批准
     */
    private void submit(int type) {
        // Maps the button code to the server's result value: 0 to 3, 1 to 2, 2 to 4 and 3 to 1. If
        // the first page fragment is null, the request goes out with an empty parameter map.
        Map<String, Object> params = new HashMap<>();

        Fragment firstFragment = adapter.getPage(0);
        if (firstFragment != null) {
            // Reads the opinion field from the base info page's view. The base info fragment must
            // therefore have created its view.
            EditText opinion = (EditText) firstFragment.getView().findViewById(R.id.approve_opinion_et);
            //审核意见可以为空
            params.put("description", ("".equals(String.valueOf(opinion.getText())) ? " " : String.valueOf(opinion.getText())));

            //静态参数
            params.put("taskId", taskId);
            params.put("isEdit",applyDetail.getIsEdit());
            params.put("docId", applyDetail.getDocumentId());
            // Static flag sent with every action request built from the first page.
            params.put("isAppRequest",1);
            params.put("glbm",applyDetail.getFunctionDeptId());

            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            if (type == 0) {
                params.put("result", 3);
            } else if (type == 1) {
                params.put("result", 2);

                // 获取金额
                BusinessApplyCostFragment.MyAdapter adapter =
                        (BusinessApplyCostFragment.MyAdapter) this.adapter.getPage(1).getSharedElementEnterTransition();
                int groupCount = adapter.getGroupCount();
                List<String> costs = new ArrayList<>();
                for (int i = 0; i < groupCount; i++) {
                    // Amounts are sent as strings from the double, for example 120.5 becomes
                    // "120.5".
                    costs.add(adapter.getChild(i, 0).getApplyMoney() + "");
                }
                params.put("sqquantity", costs);

            } else if (type == 2) {
                params.put("result", 4);

                // Target node sent as sort and task name joined by an underscore, for example sort
                // 2 and task T gives "2_T".
                params.put("nodeName",backNode.getSort()+"_"+backNode.getTaskName());

                // 获取金额
                BusinessApplyCostFragment.MyAdapter adapter =
                        (BusinessApplyCostFragment.MyAdapter) this.adapter.getPage(1).getSharedElementEnterTransition();
                int groupCount = adapter.getGroupCount();
                List<String> costs = new ArrayList<>();
                for (int i = 0; i < groupCount; i++) {
                    costs.add(adapter.getChild(i, 0).getApplyMoney() + "");
                }
                params.put("sqquantity", costs);

            } else if (type == 3) {
                params.put("result", 1);
            }

            // With editing enabled the reason and the four item lists are added. Its sqquantity
            // list replaces the one put for types 1 and 2 with the same amounts, because both are
            // built from getApplyMoney of child 0.
            if (this.applyDetail.getIsEdit() == 1) {
                params.put("desc", applyDetail.getApplyReason());

                // 获取金额
                BusinessApplyCostFragment.MyAdapter adapter =
                        (BusinessApplyCostFragment.MyAdapter) this.adapter.getPage(1).getSharedElementEnterTransition();
                int groupCount = adapter.getGroupCount();

                List<String> applyItemId = new ArrayList<>();
                List<String> applyCost = new ArrayList<>();
                List<String> checkItemId = new ArrayList<>();
                List<String> checkCost = new ArrayList<>();

                for (int i = 0; i < groupCount; i++) {
                    ApplyItemChild applyItemChild = adapter.getChild(i, 0);
                    // Each entry joins item id and name with a space, for example id S1 and name
                    // Travel give "S1 Travel".
                    applyItemId.add(applyItemChild.getApplyItemId()+" "+applyItemChild.getApplyItemName());
                    applyCost.add(applyItemChild.getApplyMoney() + "");
                    checkItemId.add(applyItemChild.getFinanceDeptAuditItemId()+" "+applyItemChild.getFinanceDeptAuditItemName());
                    checkCost.add(applyItemChild.getFinanceDeptAuditMoney()+"");
                }

                params.put("sqysxmh", applyItemId);
                params.put("sqquantity", applyCost);
                params.put("ysxmh", checkItemId);
                params.put("quantity",checkCost);
            }

        }
        // The request is queued asynchronously; the listener shows the loading dialog before it
        // runs and hides it when it finishes.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_BUSINESS_APPLY_HANDLE, params, new JsonResponseListener()));

    }

    /**
     * JSON格式的响应监听类
     */
    private class JsonResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            // Uses the dialog created in initView, which exists only after a successful load;
            // submit can only be reached from views bound there.
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject json) {
            try {
                Boolean success = json.getBoolean("success");
                String msg = json.getString("msg");
                if (success) {
                    JSONObject dataJson = json.getJSONObject("data");

                    String success_msg = null;
                    String checkfail_msg = null;
                    //解析data
                    try {
                        // If success is missing, the exception skips the checkfail read as well,
                        // so both stay null and the generic failure toast is shown.
                        success_msg = dataJson.getString("success");
                        checkfail_msg = dataJson.getString("checkfail");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A success message takes priority over checkfail when both are present.
                    if (!TextUtils.isEmpty(success_msg)) {
                        ToastUtil.toast(BusinessApplyDetailActivity.this, success_msg);
                        setResult(RESULT_OK);
                        // setResult before finish lets the caller see RESULT_OK and refresh its
                        // list.
                        finish();

                    } else if (!TextUtils.isEmpty(checkfail_msg)) {
                        ToastUtil.toast(BusinessApplyDetailActivity.this, checkfail_msg);
                    } else {
                        ToastUtil.toast(BusinessApplyDetailActivity.this,"操作失败！");
                    }

                } else {
                    Toast.makeText(BusinessApplyDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            BusinessApplyDetailActivity.this.logger.debug("error==" + error);

            // A timeout asks the user to check the network; server and every other error show the
            // same request-fail message.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(BusinessApplyDetailActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(BusinessApplyDetailActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(BusinessApplyDetailActivity.this, R.string.warn_request_fail);
            }
        }
    }

    /**
     * Caches the row's name view so a recycled row skips findViewById.
     */
    private class ViewHolder {
        private TextView nameTV;
    }

    /**
     * Lists the nodes a document can be returned to, and turns a tap on a row into submit(2) for
     * that row's node.
     */
    private class BackNodeAdapter extends BaseAdapter {
        private List<BackNode> items;

        /**
         * Keeps the list it is given, not a copy, so later changes to backNodes show after a
         * data-set refresh.
         */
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
            if (convertView == null){
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.listitem_wasting_info_back_window,null);
                holder.nameTV = (TextView) convertView.findViewById(R.id.tv_item_wasting_info_back_window_name);
                // The click listener is attached once per new row and reads the node from the
                // row's tag at click time, so recycled rows still submit the node they currently
                // show.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backNode = (BackNode)v.getTag(R.id.data);
                        submit(2);
                    }
                });
                convertView.setTag(R.id.holder,holder);
            }else {
                holder = (ViewHolder) convertView.getTag(R.id.holder);
            }

            BackNode item = items.get(position);
            holder.nameTV.setText(item.getDisplayName());

            // The data tag is reset on every bind, including for recycled rows, which keeps the
            // listener above pointing at the row's current position.
            convertView.setTag(R.id.data,item);
            return convertView;
        }
    }

}
