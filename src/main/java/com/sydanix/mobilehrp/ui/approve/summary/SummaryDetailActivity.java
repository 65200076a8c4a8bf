/*
 * Loads one meeting summary document, shows it on two swipeable pages and sends the user's pass or
 * stop decision back to the server. onPreLoad reads status, taskId and changeGuid from the intent,
 * getLoadConfig turns them into the load request, and onLoadFinish parses the response through
 * initData before initView builds the pages, so both fragments receive a filled SummaryDetail. The
 * approval history goes into processList and recordList, which the header button hands to
 * DocumentsProcessActivity. submit reads the opinion box from the first page and posts it, and
 * JsonResponseListener finishes with RESULT_OK only when the server's data.flag is true.
 */
package com.sydanix.mobilehrp.ui.approve.summary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.smarttablayout.SmartTabLayout;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItem;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItems;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.ProcessInfo;
import com.sydanix.mobilehrp.bean.approve.RecordInfo;
import com.sydanix.mobilehrp.bean.approve.summary.SummaryDetail;
import com.sydanix.mobilehrp.bean.approve.wasting.BackNode;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.approve.DocumentsListActivity;
import com.sydanix.mobilehrp.ui.approve.DocumentsProcessActivity;
import com.sydanix.mobilehrp.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SummaryDetailActivity
 * 会议纪要详情
 */
public class SummaryDetailActivity extends LoadingBaseActivity {
    /**
     * Bundle key under which both pages read the SummaryDetail; the fragments use this same
     * constant, so changing it here changes both sides.
     */
    public final static String SUMMARY_DETAIL = "summaryDetail"; // 会议纪要单据信息

    /**
     * Compared against DocumentsListActivity.STATUS_TODO and STATUS_DONE to choose the request
     * parameters, the bottom bar shown on page 1 and whether back nodes are parsed.
     */
    private int status; // 0 待办，1 已办
    private String taskId; // 任务id
    /**
     * Sent as id only when loading a done document.
     */
    private String changeGuid; // 变更单据id

    private LayoutInflater mLayoutInflater;
    private SmartTabLayout mSmartTabLayout;
    private Button nextPageBTN; // 下页
    private Button prePageBTN; // 上页
    private Button passBTN; // 通过
    private Button stopBTN; // 终止
    private ViewPager viewPager;
    private LinearLayout approveBottomLL1; // 审批布局1
    private LinearLayout approveBottomLL2; // 审批布局2
    private LinearLayout approveBottomLL3; // 审批布局3

    private FragmentPagerItemAdapter adapter;
    private ProgressDialog progressDialog;

    private ArrayList<ProcessInfo> processList; // 流程信息
    private ArrayList<RecordInfo> recordList; // 审核记录
    private List<BackNode> backNodes; // 驳回节点列表
    /**
     * Created empty in onPreLoad, filled in initData and then handed to both pages.
     */
    private SummaryDetail summaryDetail; // 会议纪要信息

    /**
     * Reads status, taskId and changeGuid, so it depends on onPreLoad having filled them from the
     * intent.
     */
    @Override
    protected LoadConfig getLoadConfig() {
        Map<String, Object> map = new HashMap<>();
        map.put("isPhone", 1);
        if (status == DocumentsListActivity.STATUS_TODO) {
            map.put("isDbl", 1);
            map.put("taskId", taskId);
            map.put("mode", "todo");
        } else if (status == DocumentsListActivity.STATUS_DONE) {
            map.put("flag", 1);
            map.put("taskId", taskId);
            map.put("id", changeGuid);
            map.put("mode", "done");
        }
        map.put("orgNo", LoginMessage.getOrgNo());

        return new LoadConfig(getString(R.string.model_summary_detail), "", AppConfig.NetWork.URI_SUMMARY_DETAIL, map);
    }

    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);
        // Created before any response arrives so initData can fill it field by field.
        summaryDetail = new SummaryDetail();

        Intent intent = getIntent();
        status = intent.getIntExtra("status", DocumentsListActivity.STATUS_TODO);
        taskId = intent.getStringExtra("taskId");
        changeGuid = intent.getStringExtra("changeGuid");
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject response) {
        // initView looks up its widgets in this layout, so it must run after setContentView.
        setContentView(R.layout.activity_summary_detail);
        setLeftTitle(R.string.model_summary_detail);
        // The lists are read when the button is tapped, not when it is set up; they exist only
        // after a successful response has gone through initData.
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
            Boolean success = response.getBoolean("success");
            String msg = response.getString("msg");
            // initData must come before initView, since initView puts summaryDetail into the page
            // bundle. When success is false only msg is shown and initView never runs, so the
            // pages and buttons are not set up.
            if (success) {
                JSONObject data = response.getJSONObject("data");
                initData(data);
                initView();
            } else {
                ToastUtil.toast(SummaryDetailActivity.this, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(this);
        mSmartTabLayout = (SmartTabLayout) findViewById(R.id.smart_tab_layout);
        passBTN = (Button) findViewById(R.id.pass_btn);
        stopBTN = (Button) findViewById(R.id.stop_btn);
        approveBottomLL1 = (LinearLayout) findViewById(R.id.approve_bottom_ll_1);
        approveBottomLL2 = (LinearLayout) findViewById(R.id.approve_bottom_ll_2);
        approveBottomLL3 = (LinearLayout) findViewById(R.id.approve_bottom_ll_3);
        nextPageBTN = (Button) findViewById(R.id.next_page_btn);
        prePageBTN = (Button) findViewById(R.id.pre_page_btn);

        progressDialog = new ProgressDialog(this);
        progressDialog.setRoundDialog();

        // Every tab uses the same inflated item layout; position and adapter are not used.
        mSmartTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                return mLayoutInflater.inflate(R.layout.item_default_img_smart_tab, container, false);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        FragmentPagerItems pages = new FragmentPagerItems(this);

        // One bundle holding the same SummaryDetail is given to both pages; the order of adding
        // fixes the indices 0 and 1 used by the page buttons, the scroll listener and submit.
        Bundle bundle = new Bundle();
        bundle.putSerializable(SUMMARY_DETAIL, summaryDetail);
        pages.add(FragmentPagerItem.of(getString(R.string.lab_base_info), SummaryBaseInfoFragment.class, bundle));
        pages.add(FragmentPagerItem.of(getString(R.string.lab_provider_info), SummaryBidInfoFragment.class, bundle));

        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        mSmartTabLayout.setViewPager(viewPager);

        // 终止
        stopBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apssNot 0代表不同意，1代表同意
                submit(0);
            }
        });

        // 通过
        passBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apssNot 0代表不同意，1代表同意
                submit(1);
            }
        });

        // 下一页
        nextPageBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        // 上一页
        prePageBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        // Runs on every scroll callback rather than on selection. ViewPager reports as position
        // the leftmost page in view, so swiping from page 0 to page 1 keeps position 0 and the
        // first bar until page 1 fills the screen, while a drag back from page 1 switches to the
        // first bar as soon as it starts.
        mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0) {
                    approveBottomLL1.setVisibility(View.VISIBLE);
                    approveBottomLL2.setVisibility(View.GONE);
                    approveBottomLL3.setVisibility(View.GONE);
                } else {
                    if (status == DocumentsListActivity.STATUS_TODO) {
                        approveBottomLL2.setVisibility(View.VISIBLE);
                        approveBottomLL3.setVisibility(View.GONE);
                    } else {
                        approveBottomLL3.setVisibility(View.VISIBLE);
                        approveBottomLL2.setVisibility(View.GONE);
                    }
                    approveBottomLL1.setVisibility(View.GONE);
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

    private void initData(JSONObject data) {
        // New lists on each call, so a repeated load does not append to earlier entries.
        processList = new ArrayList<ProcessInfo>();
        recordList = new ArrayList<RecordInfo>();
        backNodes = new ArrayList<>();
        try {
            summaryDetail.setStatus(status);
            // getJSONObject and each getString or getDouble below throw when a key is missing,
            // which jumps to the outer catch: the failure toast shows and none of the lists below
            // are parsed.
            JSONObject mettingObj = data.getJSONObject("zyBiaoBean");
            if (mettingObj != null) {
                // order_id is read with optString, so unlike the other keys its absence does not
                // abort parsing.
                summaryDetail.setOrderId(mettingObj.optString("order_id"));
                summaryDetail.setMeetingNum(mettingObj.getString("metting_code"));
                summaryDetail.setAttendDept(mettingObj.getString("arrive_dept"));
                summaryDetail.setBidItem(mettingObj.getString("xm_name"));
                summaryDetail.setAttendPeople(mettingObj.getString("arrive_user"));
                summaryDetail.setMeetingHost(mettingObj.getString("host_name"));
                summaryDetail.setMeetingPlace(mettingObj.getString("metting_place"));
                summaryDetail.setMeetingTime(mettingObj.getString("metting_time"));
                summaryDetail.setDocumentMaker(mettingObj.getString("create_user_name"));
                summaryDetail.setMakeTime(mettingObj.getString("create_time"));
                summaryDetail.setPurchasingAssets(mettingObj.getString("zicmcs"));
                summaryDetail.setMeetingSummary(mettingObj.getString("metting_record"));
                summaryDetail.setFirstProvider(mettingObj.getString("first_provider"));
                summaryDetail.setSecondProvider(mettingObj.getString("second_provider"));
                summaryDetail.setThirdProvider(mettingObj.getString("third_provider"));
                // getDouble accepts a JSON number or a numeric string; anything else throws just
                // like a missing key.
                summaryDetail.setFirstBidPrice(mettingObj.getDouble("first_price"));
                summaryDetail.setSecondBidPrice(mettingObj.getDouble("second_price"));
                summaryDetail.setThirdBidPrice(mettingObj.getDouble("third_price"));
                summaryDetail.setMeetingGuid(mettingObj.getString("metting_guid"));
                // Approve time, handler and approver come from this device, not the response: the
                // current time and the logged-in user name.
                summaryDetail.setApproveTime(DateUtil.getCurrTime());
                summaryDetail.setTaskId(taskId);
                summaryDetail.setHandler(LoginMessage.getUserName());
                summaryDetail.setApprover(LoginMessage.getUserName());
            }

            try {
                // Each array sits in its own try, so a missing or malformed array stops only that
                // list; entries added before the failing element are kept.
                JSONArray auditHists1s = data.getJSONArray("auditHists1");
                for (int i = 0; i < auditHists1s.length(); i++) {
                    JSONObject obj = auditHists1s.getJSONObject(i);
                    ProcessInfo info = new ProcessInfo();
                    info.setUserName(obj.getString("USER_NAME"));
                    info.setNum(obj.getString("num"));
                    // Finished steps from auditHists1 are added as passed before the pending
                    // assignees, so processList shows history first.
                    info.setPassed(true);
                    processList.add(info);
                }
            } catch (JSONException e) {
            }

            try {
                JSONArray assigneList = data.getJSONArray("assigneList");
                for (int i = 0; i < assigneList.length(); i++) {
                    JSONObject obj = assigneList.getJSONObject(i);
                    ProcessInfo info = new ProcessInfo();
                    info.setUserName(obj.getString("assignee"));
                    info.setNum(obj.getString("num"));
                    info.setPassed(false);
                    processList.add(info);
                }
            } catch (JSONException e) {
            }

            try {
                JSONArray opinionList = data.getJSONArray("opinionList");
                for (int i = 0; i < opinionList.length(); i++) {
                    JSONObject obj = opinionList.getJSONObject(i);
                    RecordInfo info = new RecordInfo();
                    info.setUserName(obj.getString("user_name"));
                    info.setOpinion(obj.getString("opinion"));
                    info.setResult(obj.getString("opinion_result"));
                    info.setTime(obj.getString("opinion_time"));
                    info.setTaskName(obj.getString("opinion_taskName"));
                    recordList.add(info);
                }
            } catch (JSONException e) {
            }

            try {
                // auditHists carries the same record fields as opinionList under upper-case keys,
                // and its entries follow opinionList's in recordList.
                JSONArray auditHists = data.getJSONArray("auditHists");
                for (int i = 0; i < auditHists.length(); i++) {
                    JSONObject obj = auditHists.getJSONObject(i);
                    RecordInfo info = new RecordInfo();
                    info.setUserName(obj.getString("USER_NAME"));
                    info.setOpinion(obj.getString("OPINION"));
                    info.setResult(obj.getString("OPINION_RESULT"));
                    info.setTime(obj.getString("OPINION_TIME"));
                    info.setTaskName(obj.getString("OPINION_TASKNAME"));
                    recordList.add(info);
                }
            } catch (JSONException e) {
            }

            // 待办驳回节点
            if (status == DocumentsListActivity.STATUS_TODO) {
                try {
                    JSONArray taskList = data.getJSONArray("taskList");
                    for (int i = 0; i < taskList.length(); i++) {
                        JSONObject obj = taskList.getJSONObject(i);
                        BackNode backNode = new BackNode();
                        backNode.setTaskName(obj.getString("TASK_NAME"));
                        backNode.setDisplayName(obj.getString("DISPLAY_NAME"));
                        backNodes.add(backNode);
                    }
                } catch (JSONException e) {
                }
            }
        } catch (JSONException e) {
            // Reached only through the document object and its fields; the list loops catch their
            // own errors.
            ToastUtil.toast(SummaryDetailActivity.this, R.string.warn_request_fail);
            e.printStackTrace();
        }
    }

    /**
     * isPass is sent as apssNot: the stop button passes 0 and the pass button 1.
     */
    private void submit(int isPass) {
        Map<String, Object> map = new HashMap<>();

        // The opinion is read from the approve_opinion_et box inside the first page's view.
        Fragment fragment = adapter.getPage(0);
        if (null != fragment) {
            View view = fragment.getView();
            EditText opinionET = view.findViewById(R.id.approve_opinion_et);
            map.put("userGuid", LoginMessage.getUserGuid());
            map.put("userName", LoginMessage.getUserName());
            map.put("checkTime", DateUtil.getCurrTime());
            map.put("apssNot", isPass);
            map.put("taskId", taskId);
            // mettingGuid comes from metting_guid parsed in initData, tying the decision to the
            // loaded document.
            map.put("mettingGuid", summaryDetail.getMeetingGuid());
            map.put("suggestion", opinionET.getText().toString());
            map.put("orgNo", LoginMessage.getOrgNo());

            ToastUtil.toast(this, opinionET.getText().toString());
        }


        // The request is queued with Netroid; the listener below shows progress, reports the
        // result and closes the activity when the action is applied.
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_SUMMARY_HANDLE, map, new JsonResponseListener());
        Netroid.addRequest(request);
    }

    /**
     * Drives progressDialog, which initView creates; submit is reachable only from buttons that
     * initView wires, so the dialog exists by then.
     */
    private class JsonResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            progressDialog.setMessage(R.string.loading_processing);
            progressDialog.startDialog();
        }

        @Override
        public void onFinish() {
            progressDialog.stopDialog();
        }

        @Override
        public void onSuccess(JSONObject response) {
            logger.debug("response==" + response.toString());
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                // The outer success and the inner data.flag are checked separately: data.message
                // is shown whenever success is true, and only a true flag sets RESULT_OK and
                // closes the activity.
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    boolean flag = data.getBoolean("flag");
                    ToastUtil.toast(SummaryDetailActivity.this, data.getString("message"));
                    if (flag) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    ToastUtil.toast(SummaryDetailActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            logger.debug("error==" + error);
            // A timeout asks the user to check the network; a server error and every other error
            // share the generic failure message.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(SummaryDetailActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(SummaryDetailActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(SummaryDetailActivity.this, R.string.warn_request_fail);
            }
        }
    }
}
