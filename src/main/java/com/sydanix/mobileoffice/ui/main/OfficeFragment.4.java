package com.sydanix.mobileoffice.ui.main;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.AssetsActivity;
import com.sydanix.mobilehrp.ui.CostActivity;
import com.sydanix.mobilehrp.ui.DocumentsActivity;
import com.sydanix.mobilehrp.ui.GeneralWebActivity;
import com.sydanix.mobilehrp.ui.GeneralWithTitleWebActivity;
import com.sydanix.mobilehrp.ui.LogisticsActivity;
import com.sydanix.mobilehrp.ui.PerformanceActivity;
import com.sydanix.mobilehrp.ui.ReimburseActivity;
import com.sydanix.mobilehrp.ui.director.DirectorSearchActivity;
import com.sydanix.mobilehrp.ui.director.DirectorSearchTransferActivity;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.ui.office.PersonnelActivity;
import com.sydanix.mobileoffice.ui.office.approval.ApprovalActivity;
import com.sydanix.mobileoffice.ui.office.attendance.AttendanceTabActivity;
import com.sydanix.mobileoffice.ui.office.distribution.EmployeeDistributionWebActivity;
import com.sydanix.mobileoffice.ui.office.room.MeetingRoomOrderActivity;
import com.sydanix.mobileoffice.ui.office.salary.SalaryWebActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 办公Fragment
 */
public class OfficeFragment extends Fragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    public Log logger = LogFactory.getLog(getClass());

    private DisplayMetrics dm;
    private PopupWindow myDirector;
    private int directorWidth;

    private String id;

    /**
     * Initial badge count for every app entry.
     */
    private static final int TIPS = 0;
    private LinearLayout llOAMail;
    private LinearLayout llBi;
    private LinearLayout llPersonnel;
    private LinearLayout llLogistics;
    private LinearLayout llPerformance;
    private LinearLayout llReimburse;
    private LinearLayout llAssets;
    private LinearLayout llCost;
    private LinearLayout llApprove;
    private LinearLayout llOA;
    private ArrayList<Map<String, Object>> hrpAppList;
    private ArrayList<Map<String, Object>> tempCommonAppList;

    /**
     * Loads badge counts in one of three ways, chosen by the arguments. With tag and
     * badgeCodeBlock both empty, it scans the cached menu and calls itself once for each item that
     * shows a badge. With a non-empty appId, it queries the code block named by badgeCodeBlock.
     * Otherwise it asks the generic badge block by menu title. Nothing happens unless the user is
     * HRP-authorized. Any exception, including a JSON field missing from a single menu item, ends
     * the whole call and is only printed.
     */
    private void load3TipsByTag(String tag,String badgeCodeBlock,String appId) {
        try {

            if("1".equals(LoginMessage.getIsHrpAuthorized())) {
                if("".equals(tag) && "".equals(badgeCodeBlock)){
                    String hrpMenuInfo = AppPreference.getString("hrp_MENU_info","");
                    if (!StringUtils.isNull(hrpMenuInfo)) {
                        JSONArray array = new JSONArray(hrpMenuInfo);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject one = array.getJSONObject(i);
                            // A group whose is_stop is not 0 is skipped together with every item
                            // inside it.
                            if(one.getInt("is_stop") == 0){
                                JSONArray two = one.getJSONArray("list");
                                for (int j = 0; j < two.length(); j++) {
                                    JSONObject three = two.getJSONObject(j);
                                    int is_stop = three.getInt("is_stop");
                                    // A missing is_show_badge counts as "1", so only an explicit
                                    // value other than "1" hides the badge.
                                    String is_show_badge = "1";
                                    if(three.has("is_show_badge")){
                                        is_show_badge = three.optString("is_show_badge");
                                    }
                                    if (is_stop == 0 && "1".equals(is_show_badge)) {
                                        tag = three.getString("title");
                                        badgeCodeBlock = three.optString("badge_code_block");
                                        appId = three.optString("app_id");
                                        // Items without their own badge code block get a badge
                                        // only if their title is on this fixed list. Titles not
                                        // listed are skipped silently.
                                        if (StringUtils.isNull(badgeCodeBlock)){
                                            if ("维修受理".equals(tag) || "维修处理".equals(tag) || "报销审批".equals(tag) ||
                                                    "资产采购审批".equals(tag) || "科室申购审批".equals(tag) || "维修审批".equals(tag) || "采购汇总审批".equals(tag)
                                                    || "会议签到".equals(tag) || "消息收件箱".equals(tag) || "印章审批".equals(tag) || "流程督办".equals(tag) || "考勤审核".equals(tag)
                                                    || "会议室审批".equals(tag) || "发文审批".equals(tag) || "收文审批".equals(tag) || "公文阅读".equals(tag) || "印章申请审核".equals(tag)
                                                    || "申购汇总审批".equals(tag) || "资产验收审批".equals(tag) || "会议纪要审批".equals(tag) || "汇总会议纪要审批".equals(tag)|| "维修申请审批".equals(tag)
                                                    || "资产报废审批".equals(tag) || "部门间调拨审批".equals(tag) || "维修申请".equals(tag) || "付款通知书审批".equals(tag) ) {
                                                // This recursive call always carries a non-empty
                                                // title, so it never re-enters the scan branch.
                                                // Which request it makes depends on whether appId is
                                                // empty.
                                                load3TipsByTag(tag, "",appId);
                                            }
                                        } else {
                                            load3TipsByTag("", badgeCodeBlock,appId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The scan branch only fans out to recursive calls and never sends a request
                    // itself.
                    return;
                }else if(!"".equals(appId)){
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("hrpId", LoginMessage.getUserId());
                    params.put("hrpPwd", LoginMessage.getUserPwd());
                    params.put("hrpUnitId", LoginMessage.getUserUnitId());
                    params.put("authDate", getDate());
                    params.put("orgNo", LoginMessage.getOrgNo());
                    params.put("context", "ygt");
                    params.put("codeBlockName", badgeCodeBlock);
                    params.put("params", new JSONObject());

                    JsonObjectPostRequest request = new JsonObjectPostRequest(
                            AppConfig.NetWork.URI_CODE_BLOCK, params, new get3TipsByCodeBlockResponseListener(appId));
                    // 20-second timeout, no retries, backoff multiplier 1. A slow or failed
                    // request is not repeated; the other requests in this class use the same
                    // policy.
                    request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
                    Netroid.addRequest(request);
                } else {
                    // This title is sent as 流程督办, and the listener is also built with 流程督办, so
                    // both titles share one badge result.
                    if ("出差申请审批".equals(tag)) {
                        tag = "流程督办";
                    }
                    logger.error("开始获取菜单：" + tag + "，的角标");
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("hrpId", LoginMessage.getUserId());
                    params.put("hrpPwd", LoginMessage.getUserPwd());
                    params.put("hrpUnitId", LoginMessage.getUserUnitId());
                    params.put("authDate", getDate());
                    params.put("orgNo", LoginMessage.getOrgNo());
                    params.put("context", "ygt");
                    params.put("codeBlockName", "app_getBadge");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tagName", tag);
                    params.put("params", jsonObject);

                    JsonObjectPostRequest request = new JsonObjectPostRequest(
                            AppConfig.NetWork.URI_CODE_BLOCK, params, new get3TipsByNameResponseListener(tag));
                    request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
                    Netroid.addRequest(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches business-package version info. Nothing is sent unless the user is HRP-authorized.
     */
    private void load3Version() {
        if("1".equals(LoginMessage.getIsHrpAuthorized())) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            params.put("context", "ygt");
            params.put("codeBlockName", "getBusinessPackageInfo");

            JsonObjectPostRequest request = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_CODE_BLOCK, params, new get3VersionResponseListener());
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            Netroid.addRequest(request);
        }
    }

    private class get3VersionResponseListener extends BasicResponseListener<JSONObject> {


        @Override
        public void onSuccess(JSONObject data) {
            try {
                // getBoolean throws when "success" is absent. The catch below then drops the reply
                // without storing anything.
                if (Boolean.valueOf(data.getBoolean("success"))) {
                    JSONObject versionMap = data.getJSONObject("data");
                    if(versionMap != null && versionMap.length() > 0) {
                        // The payload is stored only when it has "acct" or has no "flag". A reply
                        // carrying "flag" without "acct" leaves the previously stored version info
                        // unchanged.
                        if(versionMap.has("acct") || !versionMap.has("flag")){
                            // The same JSON goes to the field, to LoginMessage and to the
                            // preference "hrp_version_info", so all three stay in step after an
                            // accepted reply.
                            OfficeFragment.this.versionMap = versionMap;
                            LoginMessage.setVersionMap(OfficeFragment.this.versionMap.toString());
                            AppPreference.putString("hrp_version_info", OfficeFragment.this.versionMap.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 初始化查询弹出窗口
     */
    private void initDirectorWindow() {
        // Requires an attached activity and an already filled dm. Both are used without null
        // checks.
        View directorView = getActivity().getLayoutInflater().inflate(R.layout.pop_office_director_search, null);
        LinearLayout llVillage = (LinearLayout) directorView.findViewById(R.id.ll_office_director_search_village);
        LinearLayout llTransfer = (LinearLayout) directorView.findViewById(R.id.ll_office_director_search_transfer);

        llVillage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DirectorSearchActivity.class);
                startActivity(intent);
                // Dismissed after the activity is started. The dismiss listener below restores
                // opacity.
                myDirector.dismiss();
            }
        });

        llTransfer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DirectorSearchTransferActivity.class);
                startActivity(intent);
                myDirector.dismiss();
            }
        });

        // Integer math multiplies before dividing: a 1080-pixel-wide screen gives 720, and a
        // 1000-pixel one gives 666.
        directorWidth = dm.widthPixels * 2 / 3;
        // Passing true makes the popup focusable, so it receives key events and the back key can
        // close it.
        myDirector = new PopupWindow(directorView, directorWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // An empty background drawable is set because older platform versions only dismiss a
        // PopupWindow on outside touch or back when it has a background.
        myDirector.setBackgroundDrawable(new BitmapDrawable());

        // Runs on every dismissal, including the two item clicks above, so opacity is reset
        // however the popup closes.
        myDirector.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //更改窗口的透明度
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Rebuilds the fixed common app list from scratch; clearing first keeps repeated calls from
     * duplicating entries. Each entry holds a string resource id under "name", a mipmap id under
     * "icon", the activity class, a code, and a badge count starting at TIPS. Web entries also
     * hold a "webUrl".
     */
    private void initCommonAppList() {
        tempCommonAppList.clear();
        //考勤统计
        Map<String, Object> attendanceMap = new HashMap<>();
        attendanceMap.put("name", R.string.title_attendance_statistics);
        attendanceMap.put("icon", R.mipmap.ic_office_attendance);
        attendanceMap.put("class", AttendanceTabActivity.class);
        attendanceMap.put("code", "1000");
        attendanceMap.put("tips", TIPS);
        tempCommonAppList.add(attendanceMap);
        //工资查询
        Map<String, Object> salaryMap = new HashMap<>();
        salaryMap.put("name", R.string.title_salary);
        salaryMap.put("icon", R.mipmap.ic_office_salary);
        salaryMap.put("class", SalaryWebActivity.class);
        salaryMap.put("code", "1001");
        salaryMap.put("tips", TIPS);
        tempCommonAppList.add(salaryMap);
        //审批
        Map<String, Object> shenpiMap = new HashMap<>();
        shenpiMap.put("name", R.string.title_approval);
        shenpiMap.put("icon", R.mipmap.ic_office_shenpi);
        shenpiMap.put("class", ApprovalActivity.class);
        shenpiMap.put("code", "1003");
        shenpiMap.put("tips", TIPS);
        tempCommonAppList.add(shenpiMap);
        //员工分布
        Map<String, Object> distributionMap = new HashMap<>();
        distributionMap.put("name", R.string.title_employee_distribution);
        distributionMap.put("icon", R.mipmap.ic_office_location);
        distributionMap.put("class", EmployeeDistributionWebActivity.class);
        distributionMap.put("code", "1004");
        distributionMap.put("tips", TIPS);
        tempCommonAppList.add(distributionMap);
        //会议室预订
        Map<String, Object> meetingMap = new HashMap<>();
        meetingMap.put("name", R.string.title_meeting_room_order);
        meetingMap.put("icon", R.mipmap.ic_office_meeting);
        meetingMap.put("class", MeetingRoomOrderActivity.class);
        meetingMap.put("code", "1005");
        meetingMap.put("tips", TIPS);
        tempCommonAppList.add(meetingMap);
        //导师
        Map<String, Object> directorMap = new HashMap<>();
        directorMap.put("name", R.string.director_search);
        directorMap.put("icon", R.mipmap.ic_office_director_search);
        directorMap.put("class", DirectorSearchActivity.class);
        directorMap.put("code", "1006");
        directorMap.put("tips", TIPS);
        tempCommonAppList.add(directorMap);
        //发票管理
        Map<String, Object> invoiceMap = new HashMap<>();
        invoiceMap.put("name", R.string.invoice_center);
        invoiceMap.put("icon", R.mipmap.ic_office_invoice_center);
        invoiceMap.put("class", GeneralWithTitleWebActivity.class);
        invoiceMap.put("code", "1007");
        // A full address, whereas the two web entries below give only a path.
        invoiceMap.put("webUrl", "http://invoice.example/invoice/#/pages/main?type=app");
        invoiceMap.put("tips", TIPS);
        tempCommonAppList.add(invoiceMap);
        //资料上传
        Map<String, Object> uploadMap = new HashMap<>();
        uploadMap.put("name", R.string.file_upload);
        uploadMap.put("icon", R.mipmap.ic_office_upload_pic);
        uploadMap.put("class", GeneralWebActivity.class);
        uploadMap.put("code", "1008");
        uploadMap.put("webUrl", "/MOPW/html/hrp/upload/loadinfo.html?type=app");
        uploadMap.put("tips", TIPS);
        tempCommonAppList.add(uploadMap);
        //HRP-APP版本登记
        Map<String, Object> hrpVersionMap = new HashMap<>();
        hrpVersionMap.put("name", R.string.hrp_version);
        hrpVersionMap.put("icon", R.mipmap.ic_office_hrp_version);
        hrpVersionMap.put("class", GeneralWebActivity.class);
        hrpVersionMap.put("code", "1009");
        hrpVersionMap.put("webUrl", "/MOPW/html/hrp/versionRegister/loadinfo.html?type=app");
        hrpVersionMap.put("tips", TIPS);
        tempCommonAppList.add(hrpVersionMap);

    }

    /**
     * Rebuilds hrpAppList from the login permission flags. Each module is added, and its layout
     * shown, when any one of its flags is set; otherwise the layout is hidden. This keeps the list
     * and the layouts in agreement. All ll fields must be bound before this runs, since they are
     * used without null checks.
     */
    private void initHrpAppList() {
        hrpAppList.clear();

        if (LoginMessage.getApproveTodo() || LoginMessage.getApproveDone() || LoginMessage.getContractApproveTodo()
                || LoginMessage.getContractApproveDone() || LoginMessage.getAssetPurchaseApprove() ||
                LoginMessage.getLogisticsPlanApprove1() || LoginMessage.getLogisticsPlanApprove2() || LoginMessage.getLogisticsPlanApprove3() || LoginMessage.getLogisticsPlanApprove4() || LoginMessage.getAssetScrapApprove()) {

            //单据审批
            Map<String, Object> approveMap = new HashMap<>();
            approveMap.put("name", R.string.documents_approve);
            approveMap.put("icon", R.mipmap.ic_office_approve);
            approveMap.put("class", DocumentsActivity.class);
            // Codes here are unique only within hrpAppList; the same values appear in
            // tempCommonAppList for different apps. Entries keep insertion order, not code order.
            approveMap.put("code", "1000");
            approveMap.put("tips", TIPS);
            hrpAppList.add(approveMap);
            llApprove.setVisibility(View.VISIBLE);
        } else {
            llApprove.setVisibility(View.GONE);
        }

        if (LoginMessage.getPersonnelPersonInfo() || LoginMessage.getPersonnelSalaryInfo() || LoginMessage.getOaSchedulingInfo() || LoginMessage.getOaAttendanceInfo()) {
            //员工管理
            Map<String, Object> personnelMap = new HashMap<>();
            personnelMap.put("name", R.string.personnel_manage);
            personnelMap.put("icon", R.mipmap.ic_office_personnel);
            personnelMap.put("class", PersonnelActivity.class);
            personnelMap.put("code", "1005");
            personnelMap.put("tips", TIPS);
            hrpAppList.add(personnelMap);
            llPersonnel.setVisibility(View.VISIBLE);
        } else {
            llPersonnel.setVisibility(View.GONE);
        }

        if (LoginMessage.getLogisticsDept() || LoginMessage.getLogisticsApply() || LoginMessage.getLogisticsStock() ||
                LoginMessage.getLogisticsStockIn() || LoginMessage.getLogisticsStockOut() || LoginMessage.getLogisticsOrder()) {
            //物流管理
            Map<String, Object> logisticsMap = new HashMap<>();
            logisticsMap.put("name", R.string.wl_manage);
            logisticsMap.put("icon", R.mipmap.ic_office_logistics);
            logisticsMap.put("class", LogisticsActivity.class);
            logisticsMap.put("code", "1001");
            logisticsMap.put("tips", TIPS);
            hrpAppList.add(logisticsMap);
            llLogistics.setVisibility(View.VISIBLE);
        } else {
            llLogistics.setVisibility(View.GONE);
        }

        //绩效管理
        if (LoginMessage.getPerformanceRecord() || LoginMessage.getPerformancePersonal() || LoginMessage.getPerformanceDept()
                || LoginMessage.getPerformanceSecondaryDept() || LoginMessage.getPerformanceSecondaryPersonal() || LoginMessage.getPerformanceOnceMoney()) {
            Map<String, Object> performanceMap = new HashMap<>();
            performanceMap.put("name", R.string.performance_manage);
            performanceMap.put("icon", R.mipmap.ic_office_performance);
            performanceMap.put("class", PerformanceActivity.class);
            performanceMap.put("code", "1002");
            performanceMap.put("tips", TIPS);
            hrpAppList.add(performanceMap);
            llPerformance.setVisibility(View.VISIBLE);
        } else {
            llPerformance.setVisibility(View.GONE);
        }

        if (LoginMessage.getRepairApply() || LoginMessage.getRepairAccept() || LoginMessage.getRepairApprove() || LoginMessage.getRepairEvaluate()
                || LoginMessage.getAssetBack() || LoginMessage.getAssetStatement() || LoginMessage.getAssetCheck()
                || LoginMessage.getRepairPolling() || LoginMessage.getRepairPolling1() || LoginMessage.getRepairPolling2() || LoginMessage.getRepairPolling3() || LoginMessage.getRepairPolling4()
                || LoginMessage.getAssetsCheck()) {
            //资产管理
            Map<String, Object> assetMap = new HashMap<>();
            assetMap.put("name", R.string.gdzc);
            assetMap.put("icon", R.mipmap.ic_office_assets);
            assetMap.put("class", AssetsActivity.class);
            assetMap.put("code", "1003");
            assetMap.put("tips", TIPS);
            hrpAppList.add(assetMap);
            llAssets.setVisibility(View.VISIBLE);
        } else {
            llAssets.setVisibility(View.GONE);
        }

        if (LoginMessage.getReimburseNormal() || LoginMessage.getReimburseTravel() || LoginMessage.getReimburseSummary()) {
            //预算管理
            Map<String, Object> reimburseMap = new HashMap<>();
            reimburseMap.put("name", R.string.budget_manager);
            reimburseMap.put("icon", R.mipmap.ic_office_reimburse);
            reimburseMap.put("class", ReimburseActivity.class);
            reimburseMap.put("code", "1004");
            reimburseMap.put("tips", TIPS);
            hrpAppList.add(reimburseMap);
            llReimburse.setVisibility(View.VISIBLE);
        } else {
            llReimburse.setVisibility(View.GONE);
        }

        if (LoginMessage.getDeptDirectCost()) {
            //成本管理
            Map<String, Object> costMap = new HashMap<>();
            costMap.put("name", R.string.cost_manager);
            costMap.put("icon", R.mipmap.ic_office_cost);
            costMap.put("class", CostActivity.class);
            costMap.put("code", "1006");
            costMap.put("tips", TIPS);
            hrpAppList.add(costMap);
            llCost.setVisibility(View.VISIBLE);
        } else {
            llCost.setVisibility(View.GONE);
        }

        if (LoginMessage.getOaStartProcess() || LoginMessage.getOaMettingSign() || LoginMessage.getOaMettingOrder() ||
                LoginMessage.getOaStampApply() || LoginMessage.getOaPersonalTask() || LoginMessage.getOaProcessHandle() ||
                LoginMessage.getApprove3Todo() || LoginMessage.getOaMettingApprove() || LoginMessage.getOaStampApplyApprove()) {
            // OA, mail and BI only toggle a layout and never add a list entry.
            llOA.setVisibility(View.VISIBLE);
        } else {
            llOA.setVisibility(View.GONE);
        }
        if (LoginMessage.getOaMailSend() || LoginMessage.getOaMailReceive() || LoginMessage.getOaMailDraft() || LoginMessage.getOaMailRecycle()) {
            llOAMail.setVisibility(View.VISIBLE);
        } else {
            llOAMail.setVisibility(View.GONE);
        }

        if(LoginMessage.getBiPlatform()) {
            llBi.setVisibility(View.VISIBLE);
        } else {
            llBi.setVisibility(View.GONE);
        }

    }


}
