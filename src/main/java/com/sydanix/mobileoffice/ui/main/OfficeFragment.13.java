package com.sydanix.mobileoffice.ui.main;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.broadcast.PhoneStateReceiver;
import com.sydanix.mobileoffice.util.DBhelper;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class OfficeFragment extends Fragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private SQLiteDatabase database;
    private DBhelper dBhelper;
    private Boolean checkIconEnable = true;
    /**
     * Static, so changeLogo can update the banner without an instance. While it is null,
     * changeLogo does nothing.
     */
    private static ImageView imgvBanner;
    /**
     * These flags are static, so they are shared by every instance and outlive the fragment. Each
     * one is true until some reader clears it, and refreshOfficeFragment sets them all back to
     * true.
     */
    public static boolean reloadProcess = true;
    public static boolean reloadContract = true;
    public static boolean reloadAssets = true;
    public static boolean reloadAssetsCollectApprove = true;
    public static boolean reloadLogistics = true;
    public static boolean reloadAccept = true;
    public static boolean reloadRepairProcess = true;
    public static boolean reloadApprove = true;

    /**
     * The request codes 11 and 12 tell apart the results of the write-settings screen and the
     * overlay screen.
     */
    private int REQUEST_CODE1 = 0xB;
    private int REQUEST_CODE2 = 0xC;

    public Log logger = LogFactory.getLog(getClass());

    private void setDefaultMenu() {
        // This override has to come before the show strings below are built; otherwise the stored
        // row would still carry the login-time logistics and performance flags for these two
        // organisations.
        if ("fjsermyy".equals(LoginMessage.getOrgNo()) || "fjsermyy_test".equals(LoginMessage.getOrgNo())) { //指定机构，物流、绩效默认没权限
            LoginMessage.setLogisticsPlanApprove1(false);
            LoginMessage.setLogisticsPlanApprove2(false);
            LoginMessage.setLogisticsPlanApprove3(false);
            LoginMessage.setLogisticsPlanApprove4(false);
            LoginMessage.setLogisticsDept(false);
            LoginMessage.setLogisticsApply(false);
            LoginMessage.setLogisticsStock(false);
            LoginMessage.setLogisticsStockIn(false);
            LoginMessage.setLogisticsStockOut(false);
            LoginMessage.setLogisticsOrder(false);
            LoginMessage.setPerformanceRecord(false);
            LoginMessage.setPerformancePersonal(false);
            LoginMessage.setPerformanceDept(false);
            LoginMessage.setPerformanceOnceMoney(false);
            LoginMessage.setPerformanceSecondaryDept(false);
            LoginMessage.setPerformanceSecondaryPersonal(false);
        }
        // If loading the default functions fails, the error is only printed, and the HRP_INFO
        // insert below still runs.
        try {
            dBhelper.setDefaultFunctions();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String userId = LoginMessage.getUserId();
        String userPwd = LoginMessage.getUserPwd();
        String unitId = LoginMessage.getUserUnitId();
        String userName = LoginMessage.getUserName();
        String userDept = LoginMessage.getDeptName();
        String userGuid = LoginMessage.getUserGuid();

        String leaveDwbh = LoginMessage.getDwbh();
        String leaveDwbhName = LoginMessage.getDwbhName();
        String mobilePhone = LoginMessage.getMobilePhone();
        String dwbhList = LoginMessage.getDwbhList();
        String hbdwbh = LoginMessage.getHbdwbh();
        String deptId = LoginMessage.getDeptId();
        String deptGuid = LoginMessage.getDeptGuid();

        //报修审核权限
        String showRepairApprove = LoginMessage.getRepairApprove() == true ? "true" : "false";

        //报修申请,接单,评分权限
        String showRepairApply = LoginMessage.getRepairApply() ? "true" : "false";
        String showRepairAccept = LoginMessage.getRepairAccept() ? "true" : "false";
        String showRepairEvaluate = LoginMessage.getRepairEvaluate() ? "true" : "false";
        String showAssetCheck = LoginMessage.getAssetCheck() ? "true" : "false";
        String showAssetsCheck = LoginMessage.getAssetsCheck() ? "true" : "false";
        String showRepairPolling = LoginMessage.getRepairPolling() ? "true" : "false";
        String showRepairPolling1 = LoginMessage.getRepairPolling1() ? "true" : "false";
        String showRepairPolling2 = LoginMessage.getRepairPolling2() ? "true" : "false";
        String showRepairPolling3 = LoginMessage.getRepairPolling3() ? "true" : "false";
        String showRepairPolling4 = LoginMessage.getRepairPolling4() ? "true" : "false";
        String showAssetback = LoginMessage.getAssetBack() ? "true" : "false";
        String showAssetStatement = LoginMessage.getAssetStatement() ? "true" : "false";
        //绩效考核
        String showPerformanceRecord = LoginMessage.getPerformanceRecord() ? "true" : "false";
        String showPerformancePersonal = LoginMessage.getPerformancePersonal() ? "true" : "false";
        String showPerformanceDept = LoginMessage.getPerformanceDept() ? "true" : "false";

        //物流管理
        String showLogisticsDept = LoginMessage.getLogisticsDept() ? "true" : "false";
        String showLogisticsApply = LoginMessage.getLogisticsApply() ? "true" : "false";
        String showLogisticsStock = LoginMessage.getLogisticsStock() ? "true" : "false";
        String showLogisticsStockIn = LoginMessage.getLogisticsStockIn() ? "true" : "false";
        String showLogisticsStockOut = LoginMessage.getLogisticsStockOut() ? "true" : "false";
        String showLogisticsOrder = LoginMessage.getLogisticsOrder() ? "true" : "false";
        String showLogisticsPlanApprove1 = LoginMessage.getLogisticsPlanApprove1() ? "true" : "false";
        String showLogisticsPlanApprove2 = LoginMessage.getLogisticsPlanApprove2() ? "true" : "false";
        String showLogisticsPlanApprove3 = LoginMessage.getLogisticsPlanApprove3() ? "true" : "false";
        String showLogisticsPlanApprove4 = LoginMessage.getLogisticsPlanApprove4() ? "true" : "false";

        String showPerformanceSecondaryPersonal = LoginMessage.getPerformanceSecondaryPersonal() ? "true" : "false";
        String showPerformanceSecondaryDept = LoginMessage.getPerformanceSecondaryDept() ? "true" : "false";
        String showPerformanceOnceMoney = LoginMessage.getPerformanceOnceMoney() ? "true" : "false";

        //报销权限
        String showReimburseNormal = LoginMessage.getReimburseNormal() ? "true" : "false";
        String showReimburseTravel = LoginMessage.getReimburseTravel() ? "true" : "false";
        String showReimburseSummary = LoginMessage.getReimburseSummary() ? "true" : "false";

        //资采申请审批
        String showAssetPurchaseApprove = LoginMessage.getAssetPurchaseApprove() ? "true" : "false";
        String showAssetPurchaseList = LoginMessage.getAssetPurchaseList() ? "true" : "false";

        //待办/已办流程
        String showApproveTodo = LoginMessage.getApproveTodo() ? "true" : "false";
        String showApproveDone = LoginMessage.getApproveDone() ? "true" : "false";

        //合同审批
        String showContractApproveTodo = LoginMessage.getContractApproveTodo() ? "true" : "false";
        String showContractApproveDone = LoginMessage.getContractApproveDone() ? "true" : "false";

        //科室直接成本
        String showDeptDirectCost = LoginMessage.getDeptDirectCost() ? "true" : "false";
        String showPersonnelPersonInfo = LoginMessage.getPersonnelPersonInfo() ? "true" : "false";
        String showPersonnelSalaryInfo = LoginMessage.getPersonnelSalaryInfo() ? "true" : "false";
        String showOaStartProcess = LoginMessage.getOaStartProcess() ? "true" : "false";
        //待办公文、已办公文
        String showOaPersonalTask = LoginMessage.getOaPersonalTask() ? "true" : "false";
        String showOaProcessHandle = LoginMessage.getOaProcessHandle() ? "true" : "false";

        String showOaSchedulingInfo = LoginMessage.getOaSchedulingInfo() ? "true" : "false";
        String showOaAttendanceInfo = LoginMessage.getOaAttendanceInfo() ? "true" : "false";
        //会议签到
        String showOaMettingSign = LoginMessage.getOaMettingSign() ? "true" : "false";
        String showOaMettingOrder = LoginMessage.getOaMettingOrder() ? "true" : "false";
        //会议审批
        String showOaMettingApprove = LoginMessage.getOaMettingApprove() ? "true" : "false";
        //邮件
        String showOaMailSend = LoginMessage.getOaMailSend() ? "true" : "false";
        String showOaMailReceive = LoginMessage.getOaMailReceive() ? "true" : "false";
        String showOaMailDraft = LoginMessage.getOaMailDraft() ? "true" : "false";
        String showOaMailRecycle = LoginMessage.getOaMailRecycle() ? "true" : "false";
        //印章申领/印章申领审批
        String showOaStampApply = LoginMessage.getOaStampApply() ? "true" : "false";
        String showOaStampApplyApprove = LoginMessage.getOaStampApplyApprove() ? "true" : "false";

        String showApprove3Todo = LoginMessage.getApprove3Todo() ? "true" : "false";
        String showBiPlatform = LoginMessage.getBiPlatform() ? "true" : "false";

        String showAssetStockOutVerify = LoginMessage.getAssetStockOutVerify() ? "true" : "false";

        String showAssetAllotOutVerify = LoginMessage.getAssetAllotOutVerify() ? "true" : "false";

        String showAssetAllotInVerify = LoginMessage.getAssetAllotInVerify() ? "true" : "false";

        String showAssetScrapApply = LoginMessage.getAssetScrapApply() ? "true" : "false";
        String showAssetScrapApprove = LoginMessage.getAssetScrapApprove() ? "true" : "false";
        // The column list, the placeholder list and the values array are matched by position, so
        // all three must keep the same count and order. There are 75 columns now, and any added
        // flag needs an entry in each. Flags are stored as the strings "true" or "false", not as
        // integers.
        database.execSQL("insert into HRP_INFO(hrpId,hrpPwd,hrpUnitId,userName,userDept,userGuid,showRepairApprove,showRepairAccept," +
                        "showRepairEvaluate,dwbh,hbdwbh,deptId,deptGuid," +
                        "showPerformanceRecord, showPerformancePersonal,showPerformanceDept,dwbhList," +
                        "showLogisticsDept, showLogisticsApply, showLogisticsStock, showLogisticsStockIn, showLogisticsStockOut," +
                        "showLogisticsOrder, showLogisticsPlanApprove1, showLogisticsPlanApprove2, showLogisticsPlanApprove3," +
                        "showLogisticsPlanApprove4, showPerformanceSecondaryDept, showPerformanceSecondaryPersonal,showPerformanceOnceMoney," +
                        "showRepairApply,showAssetCheck,showRepairPolling,showAssetBack,showAssetStatement,showReimburseNormal,showReimburseTravel," +
                        "showAssetPurchaseApprove,showAssetPurchaseList,showApproveTodo,showApproveDone,dwbhName,mobilePhone,showDeptDirectCost," +
                        "showPersonnelPersonInfo,showPersonnelSalaryInfo,showOaStartProcess," +
                        "showOaSchedulingInfo,showOaAttendanceInfo,showRepairPolling1,showRepairPolling2,showRepairPolling3,showRepairPolling4," +
                        "showOaMettingSign,showOaMettingOrder,showContractApproveTodo,showContractApproveDone," +
                        "showAssetsCheck,showOaMailSend,showOaMailReceive,showOaMailDraft,showOaMailRecycle,showOaStampApply,showApprove3Todo," +
                        "showOaPersonalTask,showOaProcessHandle,showBiPlatform,showOaMettingApprove,showOaStampApplyApprove,showReimburseSummary," +
                        "showAssetStockOutVerify,showAssetAllotOutVerify,showAssetAllotInVerify,showAssetScrapApply,showAssetScrapApprove) values " +
                        "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new String[]{userId, userPwd, unitId, userName, userDept, userGuid, showRepairApprove, showRepairAccept,
                        showRepairEvaluate, leaveDwbh, hbdwbh, deptId, deptGuid,
                        showPerformanceRecord, showPerformancePersonal, showPerformanceDept, dwbhList,
                        showLogisticsDept, showLogisticsApply, showLogisticsStock, showLogisticsStockIn, showLogisticsStockOut,
                        showLogisticsOrder, showLogisticsPlanApprove1, showLogisticsPlanApprove2, showLogisticsPlanApprove3,
                        showLogisticsPlanApprove4, showPerformanceSecondaryDept, showPerformanceSecondaryPersonal, showPerformanceOnceMoney,
                        showRepairApply, showAssetCheck, showRepairPolling, showAssetback, showAssetStatement, showReimburseNormal, showReimburseTravel,
                        showAssetPurchaseApprove, showAssetPurchaseList, showApproveTodo, showApproveDone, leaveDwbhName, mobilePhone, showDeptDirectCost,
                        showPersonnelPersonInfo, showPersonnelSalaryInfo, showOaStartProcess,
                        showOaSchedulingInfo, showOaAttendanceInfo, showRepairPolling1, showRepairPolling2, showRepairPolling3, showRepairPolling4,
                        showOaMettingSign, showOaMettingOrder, showContractApproveTodo, showContractApproveDone,
                        showAssetsCheck, showOaMailSend, showOaMailReceive, showOaMailDraft, showOaMailRecycle, showOaStampApply, showApprove3Todo,
                        showOaPersonalTask, showOaProcessHandle, showBiPlatform, showOaMettingApprove, showOaStampApplyApprove, showReimburseSummary,
                        showAssetStockOutVerify, showAssetAllotOutVerify, showAssetAllotInVerify, showAssetScrapApply, showAssetScrapApprove}
        );
        // Set back to true after the row is written, before the refresh reads the state.
        checkIconEnable = true;
        refreshOfficeFragment();
    }

    /**
     * Marks the login data as needing a refresh and, only when the organisation interface type is
     * 2, sets every static reload flag so each list reloads. For any other type the flags keep
     * their current values.
     */
    private void refreshOfficeFragment() {
        LoginMessage.setNeedRefresh(true);
        if (LoginMessage.getOrgInterfaceType() == 2) {
            reloadProcess = true;
            reloadContract = true;
            reloadAssets = true;
            reloadAssetsCollectApprove = true;
            reloadLogistics = true;
            reloadAccept = true;
            reloadRepairProcess = true;
            reloadApprove = true;
        }
        // Calls onResume directly, so the refresh logic runs right away instead of waiting for the
        // next lifecycle resume.
        onResume();
    }

    /**
     * Resets every permission flag that setDefaultMenu reads and stores, so flags left over from
     * an earlier login cannot leak into the next row. A new flag should be cleared here as well as
     * added to the insert.
     */
    private void initAuthorize() {
        //还原报修审核权限
        LoginMessage.setRepairApprove(false);
        //还原报修申请,接单,评分权限
        LoginMessage.setRepairApply(false);
        LoginMessage.setRepairAccept(false);
        LoginMessage.setRepairEvaluate(false);
        LoginMessage.setAssetCheck(false);
        //全信息资产盘点
        LoginMessage.setAssetsCheck(false);
        //设备巡检
        LoginMessage.setRepairPolling1(false);
        LoginMessage.setRepairPolling2(false);
        LoginMessage.setRepairPolling3(false);
        LoginMessage.setRepairPolling4(false);
        LoginMessage.setRepairPolling(false);
        LoginMessage.setAssetBack(false);
        LoginMessage.setAssetStatement(false);
        //绩效考核
        LoginMessage.setPerformanceRecord(false);
        LoginMessage.setPerformancePersonal(false);
        LoginMessage.setPerformanceDept(false);

        //物流管理
        LoginMessage.setLogisticsDept(false);
        LoginMessage.setLogisticsApply(false);
        LoginMessage.setLogisticsStock(false);
        LoginMessage.setLogisticsStockIn(false);
        LoginMessage.setLogisticsStockOut(false);
        LoginMessage.setLogisticsOrder(false);
        LoginMessage.setLogisticsPlanApprove1(false);
        LoginMessage.setLogisticsPlanApprove2(false);
        LoginMessage.setLogisticsPlanApprove3(false);
        LoginMessage.setLogisticsPlanApprove4(false);

        LoginMessage.setPerformanceSecondaryPersonal(false);
        LoginMessage.setPerformanceSecondaryDept(false);
        LoginMessage.setPerformanceOnceMoney(false);
        //还原报销权限
        LoginMessage.setReimburseNormal(false);
        LoginMessage.setReimburseTravel(false);
        LoginMessage.setReimburseSummary(false);
        //还原资采管理
        LoginMessage.setAssetPurchaseApprove(false);
        LoginMessage.setAssetPurchaseList(false);

        //待办/已办流程
        LoginMessage.setApproveTodo(false);
        LoginMessage.setApproveDone(false);

        //合同待办
        LoginMessage.setContractApproveTodo(false);
        LoginMessage.setContractApproveDone(false);

        //科室直接成本
        LoginMessage.setDeptDirectCost(false);
        //人事管理
        LoginMessage.setPersonnelPersonInfo(false);
        LoginMessage.setPersonnelSalaryInfo(false);

        //发起流程
        LoginMessage.setOaStartProcess(false);
        //待办公文、已办公文
        LoginMessage.setOaPersonalTask(false);
        LoginMessage.setOaProcessHandle(false);

        LoginMessage.setOaSchedulingInfo(false);
        LoginMessage.setOaAttendanceInfo(false);

        //会议签到
        LoginMessage.setOaMettingSign(false);
        LoginMessage.setOaMettingOrder(false);
        //会议审批
        LoginMessage.setOaMettingApprove(false);
        //邮件
        LoginMessage.setOaMailSend(false);
        LoginMessage.setOaMailReceive(false);
        LoginMessage.setOaMailDraft(false);
        LoginMessage.setOaMailRecycle(false);
        //印章申领/印章申领审批
        LoginMessage.setOaStampApply(false);
        LoginMessage.setOaStampApplyApprove(false);

        LoginMessage.setApprove3Todo(false);
        LoginMessage.setBiPlatform(false);

        LoginMessage.setAssetStockOutVerify(false);
        LoginMessage.setAssetAllotOutVerify(false);
        LoginMessage.setAssetAllotInVerify(false);
        LoginMessage.setAssetScrapApply(false);
        LoginMessage.setAssetScrapApprove(false);
    }

    /**
     * If every permission in necessaryPermissions is already held, the call listener and settings
     * requests start at once. Otherwise a request is made with code 0, and the result comes back
     * through onRequestPermissionsResult and onPermissionsGranted. Any exception is dropped
     * without logging, which leaves nothing started.
     */
    private void checkPermissions() {
        try {
            if (EasyPermissions.hasPermissions(getActivity(), necessaryPermissions)) {
                startCallListener();
                requestWritePermission();
            } else {
                EasyPermissions.requestPermissions(getActivity(), "请注意，完整功能需要开启下列权限，若不开启，可能影响某些功能的使用", 0, necessaryPermissions);
            }
        } catch (Exception e) {
        }
    }

    /**
     * EasyPermissions calls this with whatever subset was granted, even when others were denied,
     * and for any request code. So the listener and settings requests can start on a partial
     * grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        startCallListener();
        requestWritePermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    /**
     * Forwarding the result to EasyPermissions is what makes onPermissionsGranted and
     * onPermissionsDenied fire. Without it, a runtime grant starts nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //申请系统修改权限和悬浮窗权限，每项只申请一次
    private void requestWritePermission() {
        // Settings.System.canWrite and Settings.canDrawOverlays exist only from API 23, so older
        // devices skip both requests.
        if (Build.VERSION.SDK_INT >= 23) {
            // The marker is written before the settings screen opens. Whether the user grants,
            // denies or backs out, the screen is never offered again until the "sys_write_setting"
            // preference is cleared. Any non-empty value counts as asked.
            if (!Settings.System.canWrite(getActivity()) && StringUtils.isNull(AppPreference.getString("sys_write_setting", ""))) {
                AppPreference.putString("sys_write_setting", "1");
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, REQUEST_CODE1);
            }
            // This check is independent of the one above, so both screens can be launched in one
            // call, with the overlay screen opening on top of the write-settings screen.
            if (!Settings.canDrawOverlays(getActivity()) && StringUtils.isNull(AppPreference.getString("sys_alert_window", ""))) {
                AppPreference.putString("sys_alert_window", "1");
                Intent intent2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent2, REQUEST_CODE2);
            }
        }
    }

    private void startCallListener() {
        // Call recording starts only when the "hrp_record" preference is true. It defaults to
        // false when the preference was never set.
        if (Boolean.valueOf(AppPreference.getBoolean("hrp_record", false))) {
            PhoneStateReceiver.register(getActivity());
        }
    }

    /**
     * The org config's logo path holds Base64 image data, not a file path. A missing org info,
     * config or logo falls back to the bundled banner.
     */
    public static void changeLogo() {
        if (imgvBanner != null) {
            if (LoginMessage.getOrgInfo() == null || LoginMessage.getOrgInfo().getOrgConfig() == null || StringUtils.isNull(LoginMessage.getOrgInfo().getOrgConfig().getLogoPath())) {
                imgvBanner.setImageResource(R.mipmap.ic_banner);
            } else {
                // NO_WRAP matches data without line breaks. Bytes that decode but are not a
                // readable image give a null bitmap, which leaves the banner empty instead of
                // showing the fallback.
                byte[] bis = Base64.decode(LoginMessage.getOrgInfo().getOrgConfig().getLogoPath(), Base64.NO_WRAP);
                Bitmap bit = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                imgvBanner.setImageBitmap(bit);
            }
        }
    }

    /**
     * Sends the employee extension info as a single "extInfo" field holding its string form. The
     * same text is logged at error level before sending.
     */
    private void recordEmployeeExt() {
        String extInfo = com.sydanix.mobilehrp.util.Util.getEmployeeExt(getActivity().getApplicationContext()).toString();
        logger.error("职员扩展信息：" + extInfo);

        Map<String, Object> map = new HashMap<>();
        map.put("extInfo", extInfo);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_RECORD_EMPLOYEE_EXT_INFO, map, new recordEmployeeExtResponseListener()));
    }

    /**
     * The server result is only logged. Neither success nor failure changes state, and nothing
     * retries.
     */
    private class recordEmployeeExtResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject json) {
            logger.error("记录职员扩展信息结果：" + json.toString());
        }

        @Override
        public void onError(NetroidError error) {
            // The base listener's error handling runs first, then the message is logged.
            super.onError(error);

            logger.error("记录职员扩展信息失败：" + error.getMessage());
        }
    }

}
