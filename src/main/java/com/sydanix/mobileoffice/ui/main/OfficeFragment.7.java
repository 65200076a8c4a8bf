package com.sydanix.mobileoffice.ui.main;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.util.Util;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Workbench page. Each resume reloads the bound HRP login and permissions from the local database,
 * rebuilds the app lists when required, and starts the tip and to-do loads allowed by those
 * permissions. It also receives the EasyPermissions results and rationale callbacks.
 */
public class OfficeFragment extends Fragment implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    public Log logger = LogFactory.getLog(getClass());
    private SQLiteDatabase database;
    private LinearLayout llHrp;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private HrpAppAdapter hrpAppAdapter;
    private UsualHrpAppAdapter biAppAdapter;
    private UsualHrpAppAdapter usualHrpAppAdapter;
    private UsualHrpAppAdapter assetsAppAdapter;
    private UsualHrpAppAdapter approveAppAdapter;
    private UsualHrpAppAdapter oaAppAdapter;
    private UsualHrpAppAdapter oaMailAppAdapter;
    private UsualHrpAppAdapter logisticsAppAdapter;
    private UsualHrpAppAdapter performanceAppAdapter;
    private UsualHrpAppAdapter reimburseAppAdapter;
    private UsualHrpAppAdapter personnelAppAdapter;
    private ArrayList<Map<String, Object>> tipsList = new ArrayList<Map<String, Object>>();
    private UsualHrpAppAdapter costAppAdapter;
    /**
     * Tag values passed to load3TipsByTag. They stay empty until assigned elsewhere.
     */
    private String tagName = "";
    private String tagCodeBlock = "";
    private String tagAppId = "";
    private ArrayList<Map<String, Object>> commonAppList;
    /**
     * Pending-approval counts per module. All three are reset to 0 before the app lists are
     * rebuilt.
     */
    private int reimburseApproveTips = 0;
    private int assetsApproveTips = 0;
    private int logisticsApproveTips = 0;
    private Long firstClickTime = new Date().getTime();

    // 页面恢复
    @Override
    public void onResume() {
        super.onResume();
        logger.error("OfficeFragment：工作台页面初始化");
        // Cleared on every resume, so the current time set at construction lasts only until the
        // first resume.
        firstClickTime = null;
        // 停止下拉刷新动画
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // A row in HRP_INFO means the HRP account is bound. Only the first row is read, and any
        // further rows are ignored.
        Cursor hrpCursor = database.rawQuery("select * from HRP_INFO", null);
        if (hrpCursor.moveToFirst()) {
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. Every
            // column read below must exist in the HRP_INFO table, or this resume fails.
            String hrpId = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("hrpId"));
            String hrpPwd = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("hrpPwd"));
            String hrpUnitId = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("hrpUnitId"));
            String userName = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("userName"));
            String userDept = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("userDept"));
            String userGuid = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("userGuid"));
            String dwbh = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("dwbh"));
            String dwbhName = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("dwbhName"));
            String mobilePhone = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("mobilePhone"));
            String dwbhList = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("dwbhList"));
            String hbdwbh = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("hbdwbh"));
            String deptId = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("deptId"));
            String deptGuid = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("deptGuid"));
            String showRepairApprove = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairApprove"));
            String showRepairApply = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairApply"));
            String showRepairAccept = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairAccept"));
            String showRepairEvaluate = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairEvaluate"));
            String showAssetCheck = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetCheck"));
            String showAssetsCheck = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetsCheck"));
            String showRepairPolling = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairPolling"));
            String showRepairPolling1 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairPolling1"));
            String showRepairPolling2 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairPolling2"));
            String showRepairPolling3 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairPolling3"));
            String showRepairPolling4 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairPolling4"));
            String showAssetBack = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetBack"));
            String showAssetStatement = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetStatement"));
            String showPerformanceRecord = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPerformanceRecord"));
            String showPerformancePersonal = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPerformancePersonal"));
            String showPerformanceDept = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPerformanceDept"));
            String showLogisticsDept = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsDept"));
            String showLogisticsApply = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsApply"));
            String showLogisticsStock = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsStock"));
            String showLogisticsStockIn = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsStockIn"));
            String showLogisticsStockOut = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsStockOut"));
            String showLogisticsOrder = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsOrder"));
            String showLogisticsPlanApprove1 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsPlanApprove1"));
            String showLogisticsPlanApprove2 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsPlanApprove2"));
            String showLogisticsPlanApprove3 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsPlanApprove3"));
            String showLogisticsPlanApprove4 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsPlanApprove4"));
            String showPerformanceSecondaryPersonal = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPerformanceSecondaryPersonal"));
            String showPerformanceSecondaryDept = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPerformanceSecondaryDept"));
            String showPerformanceOnceMoney = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPerformanceOnceMoney"));
            String showReimburseNormal = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showReimburseNormal"));
            String showReimburseTravel = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showReimburseTravel"));
            String showReimburseSummary = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showReimburseSummary"));
            String showAssetPurchaseApprove = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetPurchaseApprove"));
            String showAssetPurchaseList = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetPurchaseList"));
            String showApproveTodo = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showApproveTodo"));
            String showApproveDone = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showApproveDone"));
            String showContractApproveTodo = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showContractApproveTodo"));
            String showContractApproveDone = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showContractApproveDone"));
            String showDeptDirectCost = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showDeptDirectCost"));
            String showPersonnelPersonInfo = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPersonnelPersonInfo"));
            String showPersonnelSalaryInfo = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPersonnelSalaryInfo"));
            String showOaStartProcess = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaStartProcess"));
            String showOaPersonalTask = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaPersonalTask"));
            String showOaProcessHandle = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaProcessHandle"));
            String showOaSchedulingInfo = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaSchedulingInfo"));
            String showOaAttendanceInfo = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaAttendanceInfo"));
            String showOaMettingSign = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaMettingSign"));
            String showOaMettingOrder = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaMettingOrder"));
            String showOaMettingApprove = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaMettingApprove"));
            String showOaMailSend = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaMailSend"));
            String showOaMailReceive = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaMailReceive"));
            String showOaMailDraft = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaMailDraft"));
            String showOaMailRecycle = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaMailRecycle"));
            String showOaStampApply = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaStampApply"));
            String showOaStampApplyApprove = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaStampApplyApprove"));
            String showApprove3Todo = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showApprove3Todo"));
            String showBiPlatform = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showBiPlatform"));
            String showAssetStockOutVerify = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetStockOutVerify"));
            String showAssetAllotOutVerify = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetAllotOutVerify"));
            String showAssetAllotInVerify = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetAllotInVerify"));
            String showAssetScrapApply = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetScrapApply"));
            String showAssetScrapApprove = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetScrapApprove"));
            // The session-wide LoginMessage values are rebuilt from the stored row on every
            // resume. The permission checks below read them, so these setters must stay ahead of
            // those checks.
            LoginMessage.setUserId(hrpId);
            LoginMessage.setUserPwd(hrpPwd);
            LoginMessage.setUserUnitId(hrpUnitId);
            LoginMessage.setUserName(userName);
            LoginMessage.setDeptName(userDept);
            LoginMessage.setUserGuid(userGuid);
            LoginMessage.setDwbh(dwbh);
            LoginMessage.setDwbhName(dwbhName);
            LoginMessage.setMobilePhone(mobilePhone);
            LoginMessage.setDwbhList(dwbhList);
            LoginMessage.setHbdwbh(hbdwbh);
            LoginMessage.setDeptId(deptId);
            LoginMessage.setDeptGuid(deptGuid);
            // Boolean.valueOf(String) is true only for "true" in any case. A null column or any
            // other text, such as "1" or "yes", turns the permission off.
            LoginMessage.setRepairApprove(Boolean.valueOf(showRepairApprove));
            LoginMessage.setRepairApply(Boolean.valueOf(showRepairApply));
            LoginMessage.setRepairAccept(Boolean.valueOf(showRepairAccept));
            LoginMessage.setRepairEvaluate(Boolean.valueOf(showRepairEvaluate));
            LoginMessage.setAssetCheck(Boolean.valueOf(showAssetCheck));
            LoginMessage.setAssetsCheck(Boolean.valueOf(showAssetsCheck));
            LoginMessage.setRepairPolling(Boolean.valueOf(showRepairPolling));
            LoginMessage.setRepairPolling1(Boolean.valueOf(showRepairPolling1));
            LoginMessage.setRepairPolling2(Boolean.valueOf(showRepairPolling2));
            LoginMessage.setRepairPolling3(Boolean.valueOf(showRepairPolling3));
            LoginMessage.setRepairPolling4(Boolean.valueOf(showRepairPolling4));
            LoginMessage.setAssetBack(Boolean.valueOf(showAssetBack));
            LoginMessage.setAssetStatement(Boolean.valueOf(showAssetStatement));
            LoginMessage.setPerformanceRecord(Boolean.valueOf(showPerformanceRecord));
            LoginMessage.setPerformancePersonal(Boolean.valueOf(showPerformancePersonal));
            LoginMessage.setPerformanceDept(Boolean.valueOf(showPerformanceDept));
            LoginMessage.setLogisticsDept(Boolean.valueOf(showLogisticsDept));
            LoginMessage.setLogisticsApply(Boolean.valueOf(showLogisticsApply));
            LoginMessage.setLogisticsStock(Boolean.valueOf(showLogisticsStock));
            LoginMessage.setLogisticsStockIn(Boolean.valueOf(showLogisticsStockIn));
            LoginMessage.setLogisticsStockOut(Boolean.valueOf(showLogisticsStockOut));
            LoginMessage.setLogisticsOrder(Boolean.valueOf(showLogisticsOrder));
            LoginMessage.setLogisticsPlanApprove1(Boolean.valueOf(showLogisticsPlanApprove1));
            LoginMessage.setLogisticsPlanApprove2(Boolean.valueOf(showLogisticsPlanApprove2));
            LoginMessage.setLogisticsPlanApprove3(Boolean.valueOf(showLogisticsPlanApprove3));
            LoginMessage.setLogisticsPlanApprove4(Boolean.valueOf(showLogisticsPlanApprove4));
            LoginMessage.setPerformanceSecondaryPersonal(Boolean.valueOf(showPerformanceSecondaryPersonal));
            LoginMessage.setPerformanceSecondaryDept(Boolean.valueOf(showPerformanceSecondaryDept));
            LoginMessage.setPerformanceOnceMoney(Boolean.valueOf(showPerformanceOnceMoney));
            LoginMessage.setReimburseNormal(Boolean.valueOf(showReimburseNormal));
            LoginMessage.setReimburseTravel(Boolean.valueOf(showReimburseTravel));
            LoginMessage.setReimburseSummary(Boolean.valueOf(showReimburseSummary));
            LoginMessage.setAssetPurchaseApprove(Boolean.valueOf(showAssetPurchaseApprove));
            LoginMessage.setAssetPurchaseList(Boolean.valueOf(showAssetPurchaseList));
            LoginMessage.setApproveTodo(Boolean.valueOf(showApproveTodo));
            LoginMessage.setApproveDone(Boolean.valueOf(showApproveDone));
            LoginMessage.setContractApproveTodo(Boolean.valueOf(showContractApproveTodo));
            LoginMessage.setContractApproveDone(Boolean.valueOf(showContractApproveDone));
            LoginMessage.setDeptDirectCost(Boolean.valueOf(showDeptDirectCost));
            LoginMessage.setPersonnelPersonInfo(Boolean.valueOf(showPersonnelPersonInfo));
            LoginMessage.setPersonnelSalaryInfo(Boolean.valueOf(showPersonnelSalaryInfo));
            LoginMessage.setOaStartProcess(Boolean.valueOf(showOaStartProcess));
            LoginMessage.setOaPersonalTask(Boolean.valueOf(showOaPersonalTask));
            LoginMessage.setOaProcessHandle(Boolean.valueOf(showOaProcessHandle));
            LoginMessage.setOaSchedulingInfo(Boolean.valueOf(showOaSchedulingInfo));
            LoginMessage.setOaAttendanceInfo(Boolean.valueOf(showOaAttendanceInfo));
            LoginMessage.setOaMettingSign(Boolean.valueOf(showOaMettingSign));
            LoginMessage.setOaMettingOrder(Boolean.valueOf(showOaMettingOrder));
            LoginMessage.setOaMettingApprove(Boolean.valueOf(showOaMettingApprove));
            LoginMessage.setOaMailSend(Boolean.valueOf(showOaMailSend));
            LoginMessage.setOaMailReceive(Boolean.valueOf(showOaMailReceive));
            LoginMessage.setOaMailDraft(Boolean.valueOf(showOaMailDraft));
            LoginMessage.setOaMailRecycle(Boolean.valueOf(showOaMailRecycle));
            LoginMessage.setOaStampApply(Boolean.valueOf(showOaStampApply));
            LoginMessage.setOaStampApplyApprove(Boolean.valueOf(showOaStampApplyApprove));
            LoginMessage.setApprove3Todo(Boolean.valueOf(showApprove3Todo));
            LoginMessage.setBiPlatform(Boolean.valueOf(showBiPlatform));
            LoginMessage.setAssetStockOutVerify(Boolean.valueOf(showAssetStockOutVerify));
            LoginMessage.setAssetAllotOutVerify(Boolean.valueOf(showAssetAllotOutVerify));
            LoginMessage.setAssetAllotInVerify(Boolean.valueOf(showAssetAllotInVerify));
            LoginMessage.setAssetScrapApply(Boolean.valueOf(showAssetScrapApply));
            LoginMessage.setAssetScrapApprove(Boolean.valueOf(showAssetScrapApprove));
            // A bound account always shows the HRP block. The type 3 branch below may hide it
            // again.
            llHrp.setVisibility(View.VISIBLE);
            // The app lists are rebuilt only when LoginMessage asks for a refresh. The three tip
            // counters go back to 0 first, so counts from the previous build do not carry over.
            if (LoginMessage.getNeedRefresh()) {
                reimburseApproveTips = 0;
                assetsApproveTips = 0;
                logisticsApproveTips = 0;
                initHrpAppList();
                initNewHrpAppList();
                initUsualHrpAppList();
                // An adapter stays null until its list has been set up, so each one is notified
                // only if it exists.
                if (hrpAppAdapter != null) {
                    hrpAppAdapter.notifyDataSetChanged();
                }
                if (biAppAdapter != null) {
                    biAppAdapter.notifyDataSetChanged();
                }
                if (approveAppAdapter != null) {
                    approveAppAdapter.notifyDataSetChanged();
                }
                if (reimburseAppAdapter != null) {
                    reimburseAppAdapter.notifyDataSetChanged();
                }
                if (assetsAppAdapter != null) {
                    assetsAppAdapter.notifyDataSetChanged();
                }
                if (logisticsAppAdapter != null) {
                    logisticsAppAdapter.notifyDataSetChanged();
                }
                if (performanceAppAdapter != null) {
                    performanceAppAdapter.notifyDataSetChanged();
                }
                if (personnelAppAdapter != null) {
                    personnelAppAdapter.notifyDataSetChanged();
                }
                if (costAppAdapter != null) {
                    costAppAdapter.notifyDataSetChanged();
                }
                if (oaAppAdapter != null) {
                    oaAppAdapter.notifyDataSetChanged();
                }
                if (oaMailAppAdapter != null) {
                    oaMailAppAdapter.notifyDataSetChanged();
                }
                if (usualHrpAppAdapter != null) {
                    usualHrpAppAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // 未绑定HRP时，资产接收人角色仍显示HRP功能
            if ("资产接收人".equals(UserInfo.getUserInfo().getEmployee().getJobTitle())) {
                // 构建HRP功能列表
                initHrpAppList();
                // 构建新HRP功能列表
                initNewHrpAppList();
                // 构建常用功能列表
                initUsualHrpAppList();
                // Unlike the bound branch, this path rebuilds the lists on every resume without
                // checking getNeedRefresh and does not notify the adapters.
                llHrp.setVisibility(View.VISIBLE);
            } else {
                llHrp.setVisibility(View.GONE);
            }
        }
        // The cursor is closed after both branches. The unbound branch still reads an open but
        // empty cursor.
        hrpCursor.close();
        initDirectorWindow();
        // 判断是否是同一台设备
        String deviceId = AppPreference.getString("app_device_id", "");
        // Same-device status needs all three: the saved flag is true, the stored device id passes
        // the StringUtils.isNull check, and it equals the current device id. Otherwise the flag is
        // cleared and autoCheckDeviceId runs on every resume until all three hold.
        if (AppPreference.getBoolean("app_same_device", false) && !StringUtils.isNull(deviceId) && deviceId.equals(Util.getDeviceId(getActivity()))) {
            LoginMessage.setSameDevice(true);
        } else {
            LoginMessage.setSameDevice(false);
            autoCheckDeviceId();
        }
        // clear tips
        tipsList.clear();

        // commonAppList must already be assigned before the first resume, because a null list
        // throws here. When it is empty, the to-do count is not loaded.
        if (commonAppList.size() != 0) {
            loadTodoAmount();
        }

        // The rank load runs only on a refresh and only when repair evaluation is enabled. It
        // reads the same refresh flag as the list rebuild above.
        if (LoginMessage.getNeedRefresh() && LoginMessage.getRepairEvaluate()) {
            loadDocAndEvaRank();
        }
        // Asset tips load when any one of these five asset or repair permissions is on.
        if (LoginMessage.getRepairAccept() || LoginMessage.getRepairApprove()
                || LoginMessage.getAssetStockOutVerify() || LoginMessage.getAssetAllotOutVerify() || LoginMessage.getAssetAllotInVerify()) {
            loadAssetsTips();
        }

        // Approval tips load when any one of these nine approval permissions is on.
        if (LoginMessage.getApproveTodo() || LoginMessage.getAssetPurchaseApprove() || LoginMessage.getContractApproveTodo()
                || LoginMessage.getContractApproveDone() || LoginMessage.getLogisticsPlanApprove1() || LoginMessage.getLogisticsPlanApprove2()
                || LoginMessage.getLogisticsPlanApprove3() || LoginMessage.getLogisticsPlanApprove4() || LoginMessage.getAssetScrapApprove()) {
            loadDocumentsApproveTips();
        }

        // Interface type 3 takes its menu from the cached "hrp_MENU_info" string. An empty string
        // hides the HRP block, even if a step above made it visible. A string that cannot be
        // parsed is printed and skipped, and the visibility stays as already set.
        if (LoginMessage.getOrgInterfaceType() == 3) {
            String HRPMenu = AppPreference.getString("hrp_MENU_info", "");
            if (!StringUtils.isNull(HRPMenu)) {
                try {
                    JSONArray dataArray = new JSONArray(HRPMenu);
                    deal3MenuArray(dataArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                llHrp.setVisibility(View.GONE);
            }
            // These loads run for type 3 even when the menu is empty or fails to parse.
            load3Tips();
            // The tag fields start as empty strings, so on a fresh fragment this call gets three
            // empty values.
            load3TipsByTag(tagName, tagCodeBlock, tagAppId);
            load3Version();
            recordEmployeeExt();
        }
    }
}
