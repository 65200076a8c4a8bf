/*
 * Runs the launch splash screen. It resets the permission flags cached in LoginMessage, refreshes
 * the signed-in employee, YJ authority and device check through Netroid requests, empties the
 * local department and contact tables, prepares the app's external storage folders, and then
 * routes to login, organisation choice or the main tabs. On first install it shows a web page
 * through GeneralWebActivity first, and onActivityResult resumes the same steps when that page
 * returns. doContinue is the common tail of every path: it starts InitAppTask, which loads chat
 * groups and conversations in the background and, no sooner than two seconds after starting, picks
 * the next screen and finishes this activity. Network replies land in inner listener classes that
 * write into the shared static state of UserInfo, LoginMessage and AppPreference, so they can
 * arrive after navigation has already happened.
 */
package com.sydanix.mobileoffice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import androidx.annotation.NonNull;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.Employee;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.data.VersionInfo;
import com.sydanix.mobileoffice.data.provider.AppDatabaseHelper;
import com.sydanix.mobileoffice.ui.user.EmployeeOrgChooseActivity;
import com.sydanix.mobileoffice.ui.user.UserLoginActivity;
import com.sydanix.mobileoffice.util.Encrypt;
import com.sydanix.mobileoffice.util.Util;
import com.hyphenate.chat.EMClient;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.crypto.hash.SimpleHash;
import org.apache.shiro.util.ByteSource;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class InitAppActivity extends Activity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    private static final Log logger = LogFactory.getLog(InitAppActivity.class);
    /**
     * Kept from onCreate only so doContinue can pass it to InitAppTask; it is null on a fresh
     * start.
     */
    private Bundle mSavedInstanceState;
    /**
     * Root view of activity_init; doContinue fades it from half to full opacity.
     */
    private View mView;
    /**
     * Static so that the static initAuthorize can read it; onCreate overwrites it from the intent
     * before any call to initAuthorize, and a null or empty value leaves the admin-switch flag
     * false.
     */
    private static String isAdminSwitch = "";
    private String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private String[] necessaryPermissions = {"android.permission.READ_CALL_LOG", "android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Request code matched in onActivityResult for the system write-settings screen opened by
     * init; the first-install web page uses request code 0 instead.
     */
    private int REQUEST_CODE_WRITE_SETTINGS = 11;
    private int REQUEST_CODE_OVERLAY = 12;
    /**
     * Intent extra passed on unchanged to MainTabActivity when the user is signed in with an
     * organisation chosen; null when the launching intent lacks it.
     */
    private String page = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the title bar must be requested before setContentView, so these window settings
        // come before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        page = getIntent().getStringExtra("page");
        isAdminSwitch = getIntent().getStringExtra("isAdminSwitch");
        mView = View.inflate(this, R.layout.activity_init, null);
        setContentView(mView);

        mSavedInstanceState = savedInstanceState;

        // The first-install flag defaults to true, so a device with no stored value takes the
        // web-page path, and the usual start-up work waits for onActivityResult with request code
        // 0.
        if (AppPreference.getBoolean("app_first_install", true)) {//首次安装加载
            Intent intent = new Intent();
            intent.setClass(this, com.sydanix.mobilehrp.ui.GeneralWebActivity.class);
            intent.putExtra("webUrl", "/MOPW/html/app/loadinfo.html?type=app");
            startActivityForResult(intent, 0);
        } else {
            // initAuthorize runs before the YJ authority request, so the reply to that request is
            // not overwritten by the reset to false.
            initAuthorize();//重置权限
            checkEmployeeInfo();//检查人员信息，获取强信用户token等信息；
            autoGetYJAuthorityStatus();//获取月结权限状态
            // Set after initAuthorize, which clears this flag, so the stored preference (default
            // false) is the value that remains.
            LoginMessage.setHrpApproveCollect(AppPreference.getBoolean("hrp_approve_collect", false));
            SQLiteDatabase db = AppDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
            try {
                // Both tables are emptied in one transaction: endTransaction commits only if
                // setTransactionSuccessful was reached, so an exception in either delete rolls
                // back both and keeps the old rows.
                db.beginTransaction();// 开始事务
                //清空组织架构表
                db.delete("department", null, null);
                db.delete("contact", null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();// 由事务的标志决定是提交事务，还是回滚事务
            }
            // Continues straight on here; the first-install path reaches the same call from
            // onActivityResult.
            doContinue();
        }
    }

    //检查人员信息
    private void checkEmployeeInfo() {
        // Posts the stored employee's org id and phone with isStrong "1", plus the current session
        // id as a Bearer token; no request is made when there is no stored user or employee. The
        // reply goes to FetchEmployeeResponseListener, and a successful re-login calls this method
        // again with the new token.
        if (UserInfo.getUserInfo() == null || UserInfo.getUserInfo().getEmployee() == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", UserInfo.getUserInfo().getEmployee().getOrgId());
        params.put("phone", UserInfo.getUserInfo().getEmployee().getPhone());
        params.put("isStrong", "1");
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_EMPLOYEE,
                params, new FetchEmployeeResponseListener());
        request.addHeader("Authorization", "Bearer " + LoginMessage.getSessionId());
        Netroid.addRequest(request);
    }

    /**
     * On success, replaces the stored employee and persists UserInfo; on an authentication
     * failure, logs in again to get a fresh token. msg is read before success is checked, so a
     * reply without msg throws JSONException and is dropped even when success is true.
     */
    private class FetchEmployeeResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    Employee employee = JsonUtil.toBean(response.getJSONObject("data"), Employee.class);
                    UserInfo.getUserInfo().setEmployee(employee);
                    //保存信息
                    UserInfo.getUserInfo().saveUserInfo();
                } else {
                    // Only a failure whose msg contains 鉴权 triggers the re-login; any other
                    // failure is ignored.
                    if (msg.contains("鉴权")) {
                        String pwd = UserInfo.getUserInfo().getPwd();
                        // The login password is a SimpleHash MD5 over md5(pwd), salted with the
                        // bytes of the string phone + md5(pwd), iterated twice and hex-encoded.
                        String newPassword = new SimpleHash("md5",
                                Encrypt.md5(pwd),
                                ByteSource.Util.bytes(UserInfo.getUserInfo().getEmployee().getPhone() + Encrypt.md5(pwd)), 2).toHex();
                        //重新登录获取token
                        Map<String, Object> map = new HashMap<>();
                        map.put("phone", UserInfo.getUserInfo().getEmployee().getPhone());
                        map.put("encryptedPwd", newPassword);
                        map.put("isStrong", "1");
                        // Sent without an Authorization header, unlike checkEmployeeInfo; the
                        // reply goes to LoginResponseListener.
                        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_EXP_USER_LOGIN, map, new LoginResponseListener());
                        Netroid.addRequest(request);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores data.user.userToken as the new session id and repeats checkEmployeeInfo with it;
     * optString yields an empty string when the token is absent. A failed or malformed reply is
     * dropped silently.
     */
    private class LoginResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            try {
                boolean success = response.getBoolean("success");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    JSONObject user = data.getJSONObject("user");
                    LoginMessage.setSessionId(user.optString("userToken"));
                    checkEmployeeInfo();
                }
            } catch (JSONException e) {}
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
        }
    }

    /**
     * Asks the user to grant every permission: confirm dismisses the dialog and calls
     * checkPermissions, cancel dismisses it and finishes the activity.
     */
    private void showCheckDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请将所需权限全部开启，否则无法使用APP");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkPermissions();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * On Android 6.0 and later, opens the system write-settings screen for this package once. The
     * sys_write_setting preference is set to "1" before launching, so later runs go straight to
     * doContinue. The result comes back through onActivityResult with REQUEST_CODE_WRITE_SETTINGS.
     */
    private void init() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this) && StringUtils.isNull(AppPreference.getString("sys_write_setting", ""))) {
                //版本大于或等于6.0 并且还没有赋予修改系统权限
                AppPreference.putString("sys_write_setting", "1");//记录权限请求已处理过
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
            } else {
                doContinue();
            }
        } else {
            doContinue();
        }
    }

    /**
     * Common tail of every start path: runs the device check, makes the storage folders, starts
     * the fade and launches InitAppTask, which ends in navigation. Each call starts its own
     * InitAppTask and therefore its own navigation.
     */
    private void doContinue() {
        // The device check is skipped when the org number is empty or equals "22"; InitAppTask
        // uses the same test to decide whether to load chat data.
        if (!StringUtils.isNull(LoginMessage.getOrgNo()) && !"22".equals(LoginMessage.getOrgNo())) {
            //检查设备Id
            autoCheckDeviceId();
        }
        //创建文件夹
        File folder = new File(this.getExternalFilesDir(null).getPath() + "/MobileOffice/Cache");
        if (!folder.exists() && !folder.isDirectory()) {
            folder.mkdirs();
        }
        File folderExport = new File(this.getExternalFilesDir(null).getPath() + "/MobileOffice/Export");
        if (!folderExport.exists() && !folderExport.isDirectory()) {
            folderExport.mkdirs();
        }

        // Photos is the one folder emptied on every start: a missing folder is created, and an
        // existing one has its contents cleared through FileUtil.
        File folderPhotos = new File(this.getExternalFilesDir(null).getPath() + "/MobileOffice/Photos");
        if (!folderPhotos.exists() && !folderPhotos.isDirectory()) {
            folderPhotos.mkdirs();
        } else {
            FileUtil.clearFolderAndFile(folderPhotos);
        }

        File folderAssetUploadPhotos = new File(this.getExternalFilesDir(null).getPath() + "/MobileOffice/AssetUploadPhotos");
        if (!folderAssetUploadPhotos.exists() && !folderAssetUploadPhotos.isDirectory()) {
            folderAssetUploadPhotos.mkdirs();
        }

        File folderAssetUploadedPhotos = new File(this.getExternalFilesDir(null).getPath() + "/MobileOffice/AssetUploadedPhotos");
        if (!folderAssetUploadedPhotos.exists() && !folderAssetUploadedPhotos.isDirectory()) {
            folderAssetUploadedPhotos.mkdirs();
        }

        File folderReimburseUploadedPhotos = new File(this.getExternalFilesDir(null).getPath() + "/MobileOffice/ReimburseUploadedPhotos");
        if (!folderReimburseUploadedPhotos.exists() && !folderReimburseUploadedPhotos.isDirectory()) {
            folderReimburseUploadedPhotos.mkdirs();
        }

        File folderReimburseUploadedPhotosCache = new File(this.getExternalFilesDir(null).getPath() + "/MobileOffice/ReimburseUploadedPhotosCache");
        if (!folderReimburseUploadedPhotosCache.exists() && !folderReimburseUploadedPhotosCache.isDirectory()) {
            folderReimburseUploadedPhotosCache.mkdirs();
        }

        File folderLogisticsStockOutUploadPhotos = new File(this.getExternalFilesDir(null).getPath() + "/MobileOffice/LogisticsStockOutUploadPhotos");
        if (!folderLogisticsStockOutUploadPhotos.exists() && !folderLogisticsStockOutUploadPhotos.isDirectory()) {
            folderLogisticsStockOutUploadPhotos.mkdirs();
        }

        File folderReimburseApprovePhotosCache = new File(this.getExternalFilesDir(null).getPath() + "/MobileOffice/ReimburseApprovePhotosCache");
        if (!folderReimburseApprovePhotosCache.exists() && !folderReimburseApprovePhotosCache.isDirectory()) {
            folderReimburseApprovePhotosCache.mkdirs();
        }

        File folderRepairUploadedPhotos = new File(this.getExternalFilesDir(null).getPath() + "/MobileOffice/RepairUploadedPhotos");
        if (!folderRepairUploadedPhotos.exists() && !folderRepairUploadedPhotos.isDirectory()) {
            folderRepairUploadedPhotos.mkdirs();
        }

        File folderRepairUploadPhotos = new File(this.getExternalFilesDir(null).getPath() + "/MobileOffice/RepairUploadPhotos");
        if (!folderRepairUploadPhotos.exists() && !folderRepairUploadPhotos.isDirectory()) {
            folderRepairUploadPhotos.mkdirs();
        }

        File folderApprovalPhotos = new File(this.getExternalFilesDir(null).getPath() + "/MobileOffice/ApprovalPhotos");
        if (!folderApprovalPhotos.exists() && !folderApprovalPhotos.isDirectory()) {
            folderApprovalPhotos.mkdirs();
        }

        File folderReimbursePrint = new File(this.getExternalFilesDir(null).getPath() + "/MobileOffice/ReimbursePrint");
        if (!folderReimbursePrint.exists() && !folderReimbursePrint.isDirectory()) {
            folderReimbursePrint.mkdirs();
        }

        File folderDownload = new File(this.getExternalFilesDir(null).getPath() + "/MobileOffice/Download");
        if (!folderDownload.exists() && !folderDownload.isDirectory()) {
            folderDownload.mkdirs();
        }

        // The two-second fade matches InitAppTask's default wait, so the view reaches full opacity
        // at about the earliest moment navigation can happen.
        AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
        aa.setDuration(2000);
        mView.startAnimation(aa);

        logger.debug("InitAppActivity.onCreate");

        new InitAppTask().execute(mSavedInstanceState);
    }

    /**
     * Loads chat data off the main thread, then holds the splash until waitTime has passed since
     * onPreExecute before choosing the next screen.
     */
    private class InitAppTask extends AsyncTask<Bundle, Void, Bundle> {
        public static final long WAITING_TIME_2SECOND = 2000;
        /**
         * With WAITING_TIME_ZERO the clamp in onPostExecute always gives a delay of 0, so
         * navigation follows as soon as loading ends.
         */
        public static final long WAITING_TIME_ZERO = 0;
        /**
         * Set in onPreExecute and read in onPostExecute, so the measured time covers the whole
         * background load.
         */
        private long startTime;
        private Handler mHandler;
        private long waitTime;

        public InitAppTask(long waitTime) {
            // Handler() binds to the looper of the constructing thread; doContinue builds this
            // task on the main thread, so the delayed navigation runs there too.
            mHandler = new Handler();
            this.waitTime = waitTime;
        }

        public InitAppTask() {
            mHandler = new Handler();
            this.waitTime = WAITING_TIME_2SECOND;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected Bundle doInBackground(Bundle... params) {
            // Groups and conversations are loaded only when the org number is present and not
            // "22", and only when the chat client reports an earlier sign-in.
            if (!StringUtils.isNull(LoginMessage.getOrgNo()) && !"22".equals(LoginMessage.getOrgNo())) {
                if (EMClient.getInstance().isLoggedInBefore()) { //在登录之前先load grup和chat！！！
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                }
            }
            // Returns the Bundle given to execute, which may be null; doContinue always passes
            // exactly one argument, so params[0] exists.
            return params[0];
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            super.onPostExecute(bundle);
            long stopTime = System.currentTimeMillis();
            logger.debug("启动耗时：" + (stopTime - startTime));
            // delay = waitTime - elapsed, clamped to [0, waitTime]. With the default 2000 ms, a
            // 500 ms load waits 1500 ms. A 2600 ms load gives -600 and waits 0. A negative elapsed
            // time from a clock change would give more than 2000 and is cut back to 2000.
            long delayTime = waitTime - (stopTime - startTime);
            if (delayTime < 0) {
                delayTime = 0;
            } else if (delayTime > waitTime) {
                delayTime = waitTime;
            }
            logger.debug("延时启动时间：" + delayTime);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    // Not signed in goes to UserLoginActivity; signed in without a chosen
                    // organisation goes to EmployeeOrgChooseActivity; otherwise MainTabActivity,
                    // carrying the page extra.
                    if (UserInfo.hasLogin()) {
                        if (!UserInfo.hasLoginAndChooseOrg()) {
                            intent.setClass(InitAppActivity.this, EmployeeOrgChooseActivity.class);
                        } else {
                            intent.setClass(InitAppActivity.this, MainTabActivity.class);
                            intent.putExtra("page", page);
                        }
                    } else {
                        intent.setClass(InitAppActivity.this, UserLoginActivity.class);
                    }
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                }
            }, delayTime);
        }
    }

    /**
     * Sets the permission flags held statically in LoginMessage to false, clears user name, id,
     * department and salary password, sets the refresh flag and HRP authorization to "0", then
     * reloads hospital and provider JSON from preferences (an empty string when unset). Because it
     * is static and reads the static isAdminSwitch, it uses whatever value the most recent
     * onCreate stored.
     */
    public static void initAuthorize() {
        LoginMessage.setIsCheat(false);
        LoginMessage.setIsAdmin(false);
        LoginMessage.setIsYYAdmin(false);
        LoginMessage.setIsAdminSwitch(false);
        LoginMessage.setRepairApprove(false);
        LoginMessage.setRepairApply(false);
        LoginMessage.setRepairAccept(false);
        LoginMessage.setRepairEvaluate(false);
        LoginMessage.setAssetCheck(false);
        LoginMessage.setAssetsCheck(false);
        LoginMessage.setRepairPolling(false);
        LoginMessage.setRepairPolling1(false);
        LoginMessage.setRepairPolling2(false);
        LoginMessage.setRepairPolling3(false);
        LoginMessage.setRepairPolling4(false);
        LoginMessage.setAssetBack(false);
        LoginMessage.setAssetStatement(false);
        LoginMessage.setPerformanceRecord(false);
        LoginMessage.setPerformancePersonal(false);
        LoginMessage.setPerformanceDept(false);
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
        LoginMessage.setSameDevice(false);
        LoginMessage.setMemberAtts(false);
        LoginMessage.setAllSalarys(false);
        LoginMessage.setReimburseNormal(false);
        LoginMessage.setReimburseTravel(false);
        LoginMessage.setReimburseSummary(false);
        LoginMessage.setYJAuthority(false);
        LoginMessage.setAssetPurchaseApprove(false);
        LoginMessage.setAssetPurchaseList(false);
        LoginMessage.setApproveTodo(false);
        LoginMessage.setApproveDone(false);
        LoginMessage.setContractApproveTodo(false);
        LoginMessage.setContractApproveDone(false);
        // The only flag this reset leaves true.
        LoginMessage.setNeedRefresh(true);
        LoginMessage.setHrpApproveCollect(false);
        LoginMessage.setDeptDirectCost(false);
        LoginMessage.setPersonnelPersonInfo(false);
        LoginMessage.setPersonnelSalaryInfo(false);
        LoginMessage.setOaStartProcess(false);
        LoginMessage.setOaPersonalTask(false);
        LoginMessage.setOaProcessHandle(false);
        LoginMessage.setOaSchedulingInfo(false);
        LoginMessage.setOaAttendanceInfo(false);
        LoginMessage.setOaMettingSign(false);
        LoginMessage.setOaMettingOrder(false);
        LoginMessage.setOaMettingApprove(false);
        LoginMessage.setOaMailSend(false);
        LoginMessage.setOaMailReceive(false);
        LoginMessage.setOaMailDraft(false);
        LoginMessage.setOaMailRecycle(false);
        LoginMessage.setOaStampApply(false);
        LoginMessage.setOaStampApplyApprove(false);
        LoginMessage.setApprove3Todo(false);
        LoginMessage.setBiPlatform(false);
        LoginMessage.setIsMainTabOpen(false);
        LoginMessage.setAssetStockOutVerify(false);
        LoginMessage.setAssetAllotOutVerify(false);
        LoginMessage.setAssetAllotInVerify(false);
        LoginMessage.setAssetScrapApply(false);
        LoginMessage.setAssetScrapApprove(false);
        LoginMessage.setIsClearH5Cache(false);
        LoginMessage.setIsHrpAuthorized("0");
        LoginMessage.setUserName("");
        LoginMessage.setUserId("");
        LoginMessage.setDeptName(""); //员工所属部门设置为空
        LoginMessage.setSalaryPwd("");
        // Checked after setIsAdminSwitch(false) above, so it overrides the reset whenever the
        // launching intent carried a non-empty isAdminSwitch extra.
        if (!StringUtils.isNull(isAdminSwitch)) {
            LoginMessage.setIsAdminSwitch(true);
        }
        LoginMessage.setMyHospitalJsonStr(AppPreference.getString("hospital_info", ""));
        LoginMessage.setMyProviderJsonStr(AppPreference.getString("provider_info", ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.debug("InitAppActivity.onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.debug("InitAppActivity.onResume");
    }

    /**
     * Consumes every key press, Back included, so the splash cannot be left while start-up runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    private void checkPermissions() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which reports it through this activity's
        // PermissionCallbacks methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both inner branches call doContinue, so start-up goes on whether or not write-settings
        // access was granted.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {//修改系统权限授权返回
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    doContinue();
                } else {
                    doContinue();//允许知道没有权限继续
                }
            }
        } else if (requestCode == 0) {//首次安装加载
            // Result code 5 from the first-install page closes the app. Any other result,
            // including a cancel, runs the same start-up steps as onCreate's normal branch, except
            // that the department and contact tables are not cleared.
            if (resultCode == 5) {
                finish();
            } else {
                InitAppActivity.initAuthorize();//重置权限
                checkEmployeeInfo();//检查人员信息，获取强信用户token等信息；
                autoGetYJAuthorityStatus();//获取月结权限状态
                LoginMessage.setHrpApproveCollect(AppPreference.getBoolean("hrp_approve_collect", false));
                doContinue();
            }

        }
    }

    /**
     * 检测版本更新
     */
    private void autoCheckVersion() {
        // Requests the latest app info with type 0; the reply is handled by
        // FetchLastAppInfoResponseListener.
        Map<String, Object> params = new HashMap<>();
        params.put("type", 0);
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_LAST_APP_INFO, params, new FetchLastAppInfoResponseListener());
        Netroid.addRequest(request);
    }

    private class FetchLastAppInfoResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * On success with data present, saves the version code as the last known version and holds
         * the full VersionInfo through setVersionInfo; a reply without data changes nothing.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                boolean success = response.getBoolean("success");
                if (success) {
                    if (!response.has("data")) {
                        return;
                    }
                    JSONObject data = response.getJSONObject("data");
                    VersionInfo info = JsonUtil.toBean(data, VersionInfo.class);
                    VersionInfo.saveLastVersion(info.getVersionCode());
                    VersionInfo.setVersionInfo(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检测设备ID
     */
    private void autoCheckDeviceId() {
        // Sends the stored user id and this device's id; the server's boolean answer arrives in
        // CheckDeviceIdResponseListener.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserInfo.getUserId());
        params.put("deviceId", Util.getDeviceId(this));
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_CHECK_DEVICE_ID, params, new CheckDeviceIdResponseListener());
        Netroid.addRequest(request);
    }

    private class CheckDeviceIdResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            try {
                boolean success = response.getBoolean("success");
                if (success) {
                    // Keeps the server's same-device answer in LoginMessage and in preferences,
                    // together with the current device id, so both survive a restart.
                    LoginMessage.setSameDevice(response.getBoolean("data"));
                    AppPreference.putBoolean("app_same_device", LoginMessage.getSameDevice());
                    AppPreference.putString("app_device_id", Util.getDeviceId(InitAppActivity.this.getApplicationContext()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取月结权限状态
     */
    private void autoGetYJAuthorityStatus() {
        // With no stored user id, no request is made and YJ authority stays false as initAuthorize
        // left it.
        if (StringUtils.isNull(UserInfo.getUserId())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserInfo.getUserId());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_YJ_AUTHORITY_STATUS, params, new getYJAuthorityStatusResponseListener());
        Netroid.addRequest(request);
    }

    private class getYJAuthorityStatusResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            try {
                boolean success = response.getBoolean("success");
                if (success) {
                    // Only a successful reply changes YJ authority; a failed or malformed reply
                    // leaves the value set by initAuthorize.
                    LoginMessage.setYJAuthority(response.getBoolean("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
