/*
 * Hosts the main screen shown after login. It builds a bottom tab bar from three parallel static
 * arrays, filtered by org settings that onCreate copies from UserInfo into the static LoginMessage
 * store. It also queues a batch of background requests: attendance reminders, device and relogin
 * checks, version, org info, and push and IM registration. A second line of work authorizes the
 * HRP account: startAuthCheck leads to getHrpInfoResponseListener, which branches on interface
 * type 2 or 3 into a chain of login and menu requests whose listeners turn menu codes into
 * LoginMessage flags. setDefaultMenu then writes those flags as one HRP_INFO row and refreshes the
 * office tab. Most state is shared through LoginMessage statics and AppPreference keys, and order
 * matters: the tab arrays and interface type must be settled before initView, the database opened
 * before any HRP listener runs, and initView called before setDefaultTab.
 */
package com.sydanix.mobileoffice.ui;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import cn.jpush.android.api.JPushInterface;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseFramentActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.FragmentTabHost;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.AlterHrpPwdActivity;
import com.sydanix.mobilehrp.ui.GeneralWithTitleWebActivity;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.MOApp;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.broadcast.PhoneStateReceiver;
import com.sydanix.mobileoffice.broadcast.ScheduledWorker;
import com.sydanix.mobileoffice.data.Org;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.data.VersionInfo;
import com.sydanix.mobileoffice.data.provider.AppDatabaseHelper;
import com.sydanix.mobileoffice.service.GdzcNotificationTask;
import com.sydanix.mobileoffice.ui.main.AiAgentFragment;
import com.sydanix.mobileoffice.ui.main.ContactFragment;
import com.sydanix.mobileoffice.ui.main.MineFragment;
import com.sydanix.mobileoffice.ui.main.OfficeFragment;
import com.sydanix.mobileoffice.ui.main.OfficeWebFragment;
import com.sydanix.mobileoffice.ui.office.attendance.TodayClockFragment;
import com.sydanix.mobileoffice.ui.setting.BirthdayDialog;
import com.sydanix.mobileoffice.ui.setting.NewFeatureActivity;
import com.sydanix.mobileoffice.ui.setting.VersionUpdateDialog;
import com.sydanix.mobileoffice.ui.user.HrpAuthorizeActivity;
import com.sydanix.mobileoffice.ui.user.UserLoginActivity;
import com.sydanix.mobileoffice.util.AlarmNotification;
import com.sydanix.mobileoffice.util.CheckRoot;
import com.sydanix.mobileoffice.util.DBhelper;
import com.sydanix.mobileoffice.util.Encrypt;
import com.sydanix.mobileoffice.util.FileManager;
import com.sydanix.mobileoffice.util.Util;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.shiro.crypto.hash.SimpleHash;
import org.apache.shiro.util.ByteSource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implementing both EasyPermissions callback interfaces lets
 * EasyPermissions.onRequestPermissionsResult, called from onRequestPermissionsResult, dispatch
 * grants and denials back into this activity. The request code used when asking is the identifier
 * that onPermissionsGranted and onPermissionsDenied switch on.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class MainTabActivity extends BaseFramentActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    private Log logger = LogFactory.getLog(MainTabActivity.class);
    /**
     * Assigned in onCreate, so code elsewhere can reach the running main screen through a static
     * reference.
     */
    public static MainTabActivity instance;
    /**
     * Intent extra key read by onNewIntent: a relaunch that carries this boolean as true finishes
     * the activity instead of showing it again.
     */
    public static final String EXIST = "exist"; // 退出标识

    /**
     * Static so other classes can reach the tab host. It is created and populated in initView, and
     * setDefaultTab and the tab-change listener index into its tab widget by position.
     */
    public static FragmentTabHost mTabHost;
    private LayoutInflater mLayoutInflater;

    // ----------------------------------------------------------------------------------------------
    // 动态生成底部TAB，若需变更请修改以下属性
    // ----------------------------------------------------------------------------------------------
    private static Class TAB_NAV_CLASSES[] = {
            AiAgentFragment.class,
            ContactFragment.class,
            TodayClockFragment.class,
            OfficeFragment.class,
            MineFragment.class
    };
    /**
     * TAB_NAV_CLASSES, TAB_TITLE_RESES and TAB_DRAWABLE_RESES are parallel: index i gives the
     * fragment, title and icon of the same tab, so all three must be edited together. The title
     * string also becomes the tab tag. onActivityResult, refreshOfficeFragment and
     * updateClickTimes find fragments by getString of indexes 2, 3 and 4, so reordering breaks
     * those lookups. The arrays are static and are reassigned in onCreate before initView reads
     * them.
     */
    private static int TAB_TITLE_RESES[] = {
            R.string.title_ai_agent,
            R.string.tab_main_contact,
            R.string.title_attendance,
            R.string.tab_main_office,
            R.string.tab_main_mine
    };
    /**
     * Icon drawable for each tab, matched by index to the classes and titles; getTabItemView sets
     * it on the icon ImageView of the inflated tab view.
     */
    private static int TAB_DRAWABLE_RESES[] = {
            R.drawable.tab_msg,
            R.drawable.tab_contact,
            R.drawable.tab_attendance,
            R.drawable.tab_office,
            R.drawable.tab_mine
    };
    // ----------------------------------------------------------------------------------------------

    private static boolean isExit = false;// 是否退出应用

    /**
     * Requested with identifier 1. The request is reached only when the location set is granted
     * while the HRP flag is "1", or from the delayed runnable in getHrpInfoResponseListener. Once
     * these are granted, startCallListener and requestWritePermission run.
     */
    private String[] NECESSARY_PERMISSIONS = {
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Requested with identifier 0 from onCreate on API 23 and later; onPermissionsDenied shows its
     * toast only for this request code.
     */
    private String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Request codes for the system write-settings and overlay screens opened by
     * requestWritePermission. onActivityResult has no branch for 11 or 12, so those results reach
     * only the super call and the log line.
     */
    private int REQUEST_CODE_WRITE_SETTINGS = 11;
    private int REQUEST_CODE_OVERLAY = 12;

    /**
     * HRP helper whose writable database is kept in the database field; onDestroy closes both.
     */
    private DBHelper db;
    /**
     * Writable database shared by the HRP code: setDefaultMenu inserts into HRP_INFO, and the HRP
     * response, unbind and logout paths delete from it. It has to be open in onCreate before any
     * of those listeners or dialogs can run.
     */
    private SQLiteDatabase database;
    /**
     * Wraps the same open database; setDefaultMenu calls its setDefaultFunctions before the
     * HRP_INFO insert.
     */
    private DBhelper dBhelper;

    /**
     * Created in onCreate after initView. The HRP listeners change its text and dismiss it at the
     * end of each branch. Its dismiss listener starts another version check, so every dismissal
     * also queues an autoCheckVersion request.
     */
    private LoadingDialog mLoadingDialog;
    private VersionUpdateDialog mVersionUpdateDialog;
    private BirthdayDialog birthdayDialog;

    /**
     * Created in initView. FetchTodayWorkAndClockResponseListener schedules reminders through it,
     * so it has to exist by the time those responses are handled.
     */
    private AlarmNotification alarmNotification;

    /**
     * Directory path under the files root where getHrpUserIconResponseListener writes the decoded
     * icon before uploading it.
     */
    private String downloadUrl = FileUtil.getFilesRootUri() + "/MobileOffice/Download/";

    /**
     * Run once in onCreate; clearAppBadges calls its clearNotify on each logout or unbind path.
     */
    private GdzcNotificationTask notifyTask;

    /**
     * Created with the activity on the main thread; exit uses it to reset the double-press flag
     * after two seconds.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent, or one without the extra, falls through with no effect. Only an explicit
        // true finishes the existing instance, so a caller can close the main screen by
        // relaunching it with EXIST.
        if (intent != null) {
            boolean isExit = intent.getBooleanExtra(EXIST, false);
            if (isExit) {
                this.finish();
                return;
            }
        }
    }

    /**
     * Startup runs in a fixed order. First come periodic work and reminder requests, then copying
     * the employee profile into LoginMessage, choosing the tab arrays and building the tabs. Only
     * after that come the steps that need the tab host or the database. Network calls queued here
     * complete later through their listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Marks the main screen as open in the shared LoginMessage state; onDestroy sets it back
        // to false.
        LoginMessage.setIsMainTabOpen(true);
        // Notification target, read before anything else and passed to openNotifyPage as the last
        // step of onCreate, so the target page opens on top of a fully set-up main screen.
        String openPage = getIntent().getStringExtra("page");
        instance = this;
        notifyTask = new GdzcNotificationTask(this);
        // Called directly rather than scheduled, so its run method executes inside onCreate.
        notifyTask.run();

        // 轮询
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(ScheduledWorker.class, 15, TimeUnit.MINUTES).setConstraints(
                new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(false)
                        .setRequiresCharging(false)
                        .setRequiresDeviceIdle(false)
                        .setRequiresStorageNotLow(false)
                        .build())
                .addTag("ScheduledWorker")
                .build();

        // Enqueues a periodic ScheduledWorker every 15 minutes, the WorkManager minimum, which
        // runs only with a network connection; every other constraint is switched off. Each
        // onCreate enqueues one more request, and onDestroy cancels all of the app's WorkManager
        // work, including this one.
        WorkManager.getInstance().enqueue(request);

        // First-launch check: the feature tour is started on top of this screen and the flag is
        // cleared, so later launches skip it. The default of true covers a fresh install where the
        // key is absent.
        if (AppPreference.getBoolean("app_first_install", true)) {
            Intent mIntent = new Intent(this, NewFeatureActivity.class);
            startActivity(mIntent);

            AppPreference.putBoolean("app_first_install", false);
        }

        // Restores the cached salary password into LoginMessage. An absent key yields an empty
        // string, which is also what the logout paths write.
        LoginMessage.setSalaryPwd(AppPreference.getString("salary_pwd_info", ""));

        // The four reminder switches default to on, and writing true back turns the default into a
        // stored value. Each enabled switch sends its own request: type 0 for work start, 1 for
        // work end, 2 for nap start and 3 for nap end. FetchTodayWorkAndClockResponseListener uses
        // the type to pick which time to schedule.
        if (AppPreference.getBoolean("notification_switch_starttime", true)) {
            AppPreference.putBoolean("notification_switch_starttime", true);

            fetchTodayWorkAndClockInfo(0);
        }

        if (AppPreference.getBoolean("notification_switch_endtime", true)) {
            AppPreference.putBoolean("notification_switch_endtime", true);

            fetchTodayWorkAndClockInfo(1);
        }

        if (AppPreference.getBoolean("notification_switch_nap_starttime", true)) {
            AppPreference.putBoolean("notification_switch_nap_starttime", true);

            fetchTodayWorkAndClockInfo(2);
        }

        if (AppPreference.getBoolean("notification_switch_nap_endtime", true)) {
            AppPreference.putBoolean("notification_switch_nap_endtime", true);

            fetchTodayWorkAndClockInfo(3);
        }

        // Opens the HRP database here because later steps write to it through database and
        // dBhelper: the logout dialogs from setDefaultTab and the HRP listeners started below.
        db = new DBHelper(this);
        database = db.getWritableDatabase();
        dBhelper = new DBhelper(this, database);

        // Copies employee fields into the static LoginMessage store. From here on, the tab
        // filters, listeners and other screens read these values rather than UserInfo. A user
        // record with an employee is assumed to exist at this point.
        UserInfo userInfo = UserInfo.getUserInfo();
        LoginMessage.setOrgNo(userInfo.getEmployee().getOrgNum());
        LoginMessage.setOrgId(userInfo.getEmployee().getOrgId());
        LoginMessage.setUserPhone(userInfo.getEmployee().getPhone());
        LoginMessage.setName(userInfo.getEmployee().getName());
        LoginMessage.setEmployeeId(userInfo.getEmployee().getOpId());
        LoginMessage.setModelContact(userInfo.getEmployee().getModelContact());
        LoginMessage.setModelAttendance(userInfo.getEmployee().getModelAttendance());
        LoginMessage.setOrgInterfaceType(userInfo.getEmployee().getOrgInterfaceType());
        LoginMessage.setIsElas(userInfo.getEmployee().getIsElas());
        LoginMessage.setSalaryPwdSwitch(userInfo.getEmployee().getSalaryPwdSwitch());
        LoginMessage.setId(UserInfo.getUserId());

        // Must run before the tab choice below, which reads the org name it sets.
        initCurrentOrg(userInfo);//初始化当前Org信息

        // Stays true unless org number "11" reads a stored false below.
        boolean hrp3 = true;//三期
        // Org numbers containing this string get OfficeWebFragment in slot 3 instead of
        // OfficeFragment. onActivityResult and updateClickTimes repeat the same contains check so
        // they treat the office tab as the matching class.
        if (LoginMessage.getOrgNo().contains("gyszzpt")) {
            TAB_NAV_CLASSES = new Class[]{
                    AiAgentFragment.class,
                    ContactFragment.class,
                    TodayClockFragment.class,
                    OfficeWebFragment.class,
                    MineFragment.class
            };
            TAB_TITLE_RESES = new int[]{
                    R.string.title_ai_agent,
                    R.string.tab_main_contact,
                    R.string.title_attendance,
                    R.string.tab_main_office,
                    R.string.tab_main_mine
            };
            TAB_DRAWABLE_RESES = new int[]{
                    R.drawable.tab_msg,
                    R.drawable.tab_contact,
                    R.drawable.tab_attendance,
                    R.drawable.tab_office,
                    R.drawable.tab_mine
            };
        } else {
            // Chooses by org number "11" and by the current org name. Any org number other than
            // "11" takes this branch when the name is empty, equals one specific name, or lacks a
            // given substring.
            if (!"11".equals(LoginMessage.getOrgNo()) && (StringUtils.isNull(LoginMessage.getOrgName()) || "福建亿能达(体验)".equals(LoginMessage.getOrgName()) || !LoginMessage.getOrgName().contains("亿能达"))) {
                TAB_NAV_CLASSES = new Class[]{
                        AiAgentFragment.class,
                        ContactFragment.class,
                        TodayClockFragment.class,
                        OfficeFragment.class,
                        MineFragment.class
                };
                TAB_TITLE_RESES = new int[]{
                        R.string.title_ai_agent,
                        R.string.tab_main_contact,
                        R.string.title_attendance,
                        R.string.tab_main_office,
                        R.string.tab_main_mine
                };
                TAB_DRAWABLE_RESES = new int[]{
                        R.drawable.tab_msg,
                        R.drawable.tab_contact,
                        R.drawable.tab_attendance,
                        R.drawable.tab_office,
                        R.drawable.tab_mine
                };
            } else {
                // Holds the same five tabs as the branch above. What sets this branch apart is the
                // interface-type handling for org "11" that follows.
                TAB_NAV_CLASSES = new Class[]{
                        AiAgentFragment.class,
                        ContactFragment.class,
                        TodayClockFragment.class,
                        OfficeFragment.class,
                        MineFragment.class
                };
                TAB_TITLE_RESES = new int[]{
                        R.string.title_ai_agent,
                        R.string.tab_main_contact,
                        R.string.title_attendance,
                        R.string.tab_main_office,
                        R.string.tab_main_mine
                };
                TAB_DRAWABLE_RESES = new int[]{
                        R.drawable.tab_msg,
                        R.drawable.tab_contact,
                        R.drawable.tab_attendance,
                        R.drawable.tab_office,
                        R.drawable.tab_mine
                };
                // For org "11", the stored hrp_3 choice (default true) sets interface type 3 when
                // true and 2 when false, overriding the value copied from the employee, and is
                // written back so the default becomes explicit. This must happen before initView,
                // because getTabItems, setDefaultTab and the tab listener all branch on interface
                // type 2.
                if ("11".equals(LoginMessage.getOrgNo())) {
                    hrp3 = AppPreference.getBoolean("hrp_3", true);
                    // true：HRP3.0，false：HRP
                    if (hrp3) {
                        LoginMessage.setOrgInterfaceType(3);
                    } else {
                        LoginMessage.setOrgInterfaceType(2);
                    }
                    AppPreference.putBoolean("hrp_3", hrp3);
                }
            }
        }
        // Builds the tabs from the arrays chosen above. getOrgInfo then queues the org info
        // request whose result getHrpUserIcon and the office logo depend on.
        initView();
        getOrgInfo();
        // Created before startAuthCheck below, since the HRP listeners update and dismiss it.
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Queues a new version check each time the loading dialog is dismissed, in
                // addition to the direct call near the end of onCreate.
                autoCheckVersion();
            }
        });
        // If the path returned by FileManager.createAppFile exists as a regular file, it is
        // deleted at startup; a directory at that path is left alone.
        File f = FileManager.createAppFile(this);
        if (f.exists() && f.isFile()) {
            f.delete();
        }

        // The cached same-device flag is trusted only when it is true and the stored device id is
        // non-empty and equal to the current one. Otherwise the flag is cleared and
        // autoCheckDeviceId asks the server. Its listener stores both the answer and the current
        // id for the next start.
        String currentDeviceId = AppPreference.getString("app_device_id", "");
        if (AppPreference.getBoolean("app_same_device", false) && !StringUtils.isNull(currentDeviceId) && currentDeviceId.equals(com.sydanix.mobileoffice.util.Util.getDeviceId(this))) {
            LoginMessage.setSameDevice(true);
        } else {
            LoginMessage.setSameDevice(false);
            autoCheckDeviceId();
        }

        autoGetYJAuthorityStatus();//获取是否有预警权限
        // Shows the relogin prompt when the stored relogin marker is 1 and the employee has no
        // birthday recorded.
        autoCheckRelogin();
        // Needs mTabHost from initView; it also runs the per-org password checks and the contact
        // refresh.
        setDefaultTab();

        // 判断当前登陆人是否是资产接收人，若是则为HRP授权用户
        if ("资产接收人".equals(userInfo.getEmployee().getJobTitle())) {
            // Employees with this job title are treated as HRP-authorized with asset return
            // enabled. They get no server check and no HRP_INFO write.
            LoginMessage.setIsHrpAuthorized("1");
            LoginMessage.setAssetBack(true);
        } else {
            logger.error("------------开始验证HRP授权情况------------");
            // Start of the timing that setDefaultMenu logs as elapsed milliseconds once the HRP
            // flags are written.
            startTime = new Date().getTime();
            startAuthCheck(userInfo);
        }

        autoCheckVersion();

        // Org number "22" skips app init notification, push registration, IM loading, the location
        // request and the root check entirely.
        if (!"22".equals(LoginMessage.getOrgNo())) {
            //项目监听
            MOApp app = (MOApp) getApplication();
            app.notifyAppInit();
            //注册后台唤醒
            app.initBackgroundCallBack();
            // Stores the root check result in LoginMessage; a positive result also shows the
            // warning dialog below.
            LoginMessage.setIsRoot(CheckRoot.isDeviceRooted());

            //环信
            if (EMClient.getInstance().isLoggedInBefore()) {
                // Groups and conversations are loaded into memory only when the IM client reports
                // an earlier login.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
            }

            //定位权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Location is requested with identifier 0. If it is already granted,
                // checkPermissions moves on to the wider set only when the HRP flag is "1" at this
                // moment. The HRP response listener makes its own checkPermissions(1, ...) call
                // after a delay.
                checkPermissions(0, LOCATION_PERMISSIONS);
            }

            if (LoginMessage.getIsRoot()) {
                com.sydanix.mobilehrp.util.Util.tipDialog(this, "请注意，检测到您的设备可能已root，存在一定安全风险");
            }

            List<Org> orgs = UserInfo.getUserInfo().getOrgs();
            //极光
            JPushInterface.setAlias(this, 1, UserInfo.getUserId());//绑定别名

            // JPush tags: the opId of every org the user belongs to, plus the user id and the
            // phone. The set drops duplicates, so a value shared by two sources is sent once.
            Set<String> tagSet = new HashSet<>();
            for (int i = 0; i < orgs.size(); i++) {
                Org org = orgs.get(i);
                tagSet.add(org.getOpId());
                Tag orgTag = new Tag();
                orgTag.setName(org.getOpId());
            }
            tagSet.add(UserInfo.getUserId());
            tagSet.add(UserInfo.getUserInfo().getEmployee().getPhone());

            // Getui receives a fixed three-tag array of phone, user id and current org id, while
            // the JPush set lists every org.
            Tag[] tags = new Tag[3];
            Tag tag = new Tag();
            tag.setName(UserInfo.getUserInfo().getEmployee().getPhone());
            tags[0] = tag;

            Tag tag1 = new Tag();
            tag1.setName(UserInfo.getUserId());

            Tag tag2 = new Tag();
            tag2.setName(UserInfo.getOrgId());

            tags[0] = tag;
            tags[1] = tag1;
            tags[2] = tag2;

            // Sends the whole tag set in one call with sequence number 2. The alias call above
            // uses 1, and the logout paths delete the alias with 1 and clean tags with 2.
            JPushInterface.setTags(this, 2, tagSet);// 设置多个Tag, 调用JPush API设置Tag

            String regId = JPushInterface.getRegistrationID(this);
            logger.error("regId================" + regId);

            //个推
            com.igexin.sdk.PushManager.getInstance().bindAlias(this, UserInfo.getUserId(), "1");
            // Getui binds the alias with serial "1" and sets tags with serial "2"; the logout
            // paths unbind with serial "2".
            com.igexin.sdk.PushManager.getInstance().setTag(this, tags, "2");

            // After three seconds, a one-shot Timer queries the tags set under serial "2". The
            // query runs on the Timer's own background thread, not the UI thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    PushManager.getInstance().queryTag(MainTabActivity.this, "2");
                }
            }, 3000);
        }

        if (!TextUtils.isEmpty(openPage)) {
            openNotifyPage(openPage);
        }
    }

    /**
     * 请求权限
     */
    private void checkPermissions(int identifier, String[] toApplyList) {
        // Identifier 0 is the location set and 1 the wider set; the same number is the
        // EasyPermissions request code. If everything is already granted, the follow-up matches
        // onPermissionsGranted. Otherwise the permissions are requested with a rationale and the
        // result arrives there. Any exception is swallowed, so a failure just stops the chain.
        try {
            if (EasyPermissions.hasPermissions(this, toApplyList)) {
                if (identifier == 1) {
                    startCallListener();
                    requestWritePermission();
                } else {
                    //兼容HRP业务外的文件读取权限
                    if ("1".equals(LoginMessage.getIsHrpAuthorized())) {
                        // On Android 11 and later, all-files access is a special grant that
                        // runtime requests cannot give, so the user is sent to the system screen.
                        // The dialog cannot be cancelled by tapping outside, but the chain does
                        // not wait for it: checkPermissions(1, ...) runs right after show.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {//安卓11及其以上需要特殊赋权
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setCancelable(false);
                            builder.setTitle("提示");
                            builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                        // Continues with identifier 1 only for HRP-authorized users; unauthorized
                        // users stop after location.
                        checkPermissions(1, NECESSARY_PERMISSIONS);
                    }
                }
            } else {//没有权限申请权限
                // The rationale text depends on the identifier. The location request explains that
                // attendance needs it; the wider set warns that some features may be limited
                // without it.
                if (identifier == 0) {
                    EasyPermissions.requestPermissions(this, "请注意，考勤功能涉及到定位信息获取，因此需要开启下列权限：\n1、位置权限", identifier, toApplyList);
                } else {
                    EasyPermissions.requestPermissions(this, "请注意，完整功能需要开启下列权限，若不开启，可能影响某些功能的使用", identifier, toApplyList);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called by EasyPermissions when a request granted permissions. The perms list is not
     * inspected: only the request code picks the branch, which mirrors the already-granted branch
     * of checkPermissions.
     */
    @Override
    public void onPermissionsGranted(int identifier, @NonNull List<String> perms) {
        if (identifier == 1) {
            startCallListener();
            requestWritePermission();
        } else {
            //兼容HRP业务外的文件读取权限
            if ("1".equals(LoginMessage.getIsHrpAuthorized())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {//安卓11及其以上需要特殊赋权
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                checkPermissions(1, NECESSARY_PERMISSIONS);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a denial of the location request shows a toast; a denial of the wider set is
        // silent.
        if (requestCode == 0) {
            ToastUtil.toast(this, "未开启相关权限，无法使用该功能");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied with the request code used when asking.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Set just before startAuthCheck and read in setDefaultMenu to log how long the HRP
     * authorization took; it stays 0 when the check is skipped.
     */
    private long startTime;

    /**
     * Posts the user's phone as opId together with the employee's org id.
     * getHrpInfoResponseListener then starts the HRP login chain, which ends either in
     * setDefaultMenu or in a reset of the HRP flags.
     */
    public void startAuthCheck(UserInfo userInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("opId", userInfo.getPhone());
        params.put("orgId", userInfo.getEmployee().getOrgId());

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_HRP_AUTHORIZE_INFO, params,
                new getHrpInfoResponseListener()));
    }

    private void initView() {
        alarmNotification = new AlarmNotification(this.getApplicationContext());
        mLayoutInflater = LayoutInflater.from(this);
        // The host is found by the platform tabhost id, and setup must run before addTab so
        // fragments are placed in realtabcontent. Each tab's tag is its title, which the fragment
        // lookups by tag rely on.
        mTabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        for (TabItem tabItem : getTabItems()) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabItem.getTitle()).setIndicator(getTabItemView(tabItem));
            mTabHost.addTab(tabSpec, tabItem.getTabFragment(), null);
        }

        // 切换Tab之后，图标重新布局，刷新上一次点击状态
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Calls requestLayout on the icon of each tab that exists after filtering. The tab
                // count follows the same flags as getTabItems, so only valid positions are
                // touched. Each icon is reached as child 0 of child 0 of the tab view, which
                // depends on the item_main_tab layout; changing that layout breaks these casts.
                if ("22".equals(LoginMessage.getOrgNo())) {
                    ImageView tabItem = (ImageView) ((LinearLayout) ((LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(0)).getChildAt(0)).getChildAt(0);
                    tabItem.requestLayout();
                    ImageView tabItem1 = (ImageView) ((LinearLayout) ((LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(1)).getChildAt(0)).getChildAt(0);
                    tabItem1.requestLayout();
                    ImageView tabItem2 = (ImageView) ((LinearLayout) ((LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(2)).getChildAt(0)).getChildAt(0);
                    tabItem2.requestLayout();
                } else {
                    // Interface type 2 drops the first tab. With contact and attendance both on
                    // there are four tabs (positions 0 to 3); with exactly one off there are
                    // three; with both off, two.
                    if (LoginMessage.getOrgInterfaceType() == 2) {
                        ImageView tabItem = (ImageView) ((LinearLayout) ((LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(0)).getChildAt(0)).getChildAt(0);
                        tabItem.requestLayout();
                        ImageView tabItem1 = (ImageView) ((LinearLayout) ((LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(1)).getChildAt(0)).getChildAt(0);
                        tabItem1.requestLayout();
                        if (("0".equals(LoginMessage.getModelContact()) && !"0".equals(LoginMessage.getModelAttendance())) || (!"0".equals(LoginMessage.getModelContact()) && "0".equals(LoginMessage.getModelAttendance()))) {
                            ImageView tabItem2 = (ImageView) ((LinearLayout) ((LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(2)).getChildAt(0)).getChildAt(0);
                            tabItem2.requestLayout();
                        } else if (!"0".equals(LoginMessage.getModelContact()) && !"0".equals(LoginMessage.getModelAttendance())) {
                            ImageView tabItem2 = (ImageView) ((LinearLayout) ((LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(2)).getChildAt(0)).getChildAt(0);
                            tabItem2.requestLayout();
                            ImageView tabItem3 = (ImageView) ((LinearLayout) ((LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(3)).getChildAt(0)).getChildAt(0);
                            tabItem3.requestLayout();
                        }
                    } else {
                        // Here the first tab is kept. Both modules on gives five tabs (0 to 4),
                        // exactly one off gives four, and both off gives three, so positions 0 to
                        // 2 exist in every case.
                        ImageView tabItem = (ImageView) ((LinearLayout) ((LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(0)).getChildAt(0)).getChildAt(0);
                        tabItem.requestLayout();
                        ImageView tabItem1 = (ImageView) ((LinearLayout) ((LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(1)).getChildAt(0)).getChildAt(0);
                        tabItem1.requestLayout();
                        ImageView tabItem2 = (ImageView) ((LinearLayout) ((LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(2)).getChildAt(0)).getChildAt(0);
                        tabItem2.requestLayout();
                        if (("0".equals(LoginMessage.getModelContact()) && !"0".equals(LoginMessage.getModelAttendance())) || (!"0".equals(LoginMessage.getModelContact()) && "0".equals(LoginMessage.getModelAttendance())) || "22".equals(LoginMessage.getOrgNo())) {
                            ImageView tabItem3 = (ImageView) ((LinearLayout) ((LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(3)).getChildAt(0)).getChildAt(0);
                            tabItem3.requestLayout();
                        } else if (!"0".equals(LoginMessage.getModelContact()) && !"0".equals(LoginMessage.getModelAttendance())) {
                            ImageView tabItem3 = (ImageView) ((LinearLayout) ((LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(3)).getChildAt(0)).getChildAt(0);
                            tabItem3.requestLayout();
                            ImageView tabItem4 = (ImageView) ((LinearLayout) ((LinearLayout) mTabHost.getTabWidget().getChildTabViewAt(4)).getChildAt(0)).getChildAt(0);
                            tabItem4.requestLayout();
                        }
                    }
                }
            }
        });
    }

    /**
     * Filters the parallel arrays into the visible tabs. Index 0 is dropped for interface type 2,
     * index 1 when the contact module is "0", index 2 when the attendance module is "0", and index
     * 3 for org "22"; index 4 is always kept. Positions shift after removal: interface type 2 with
     * both modules on yields contact, attendance, office and mine at positions 0 to 3, which
     * setDefaultTab and the tab listener account for.
     */
    private List<TabItem> getTabItems() {

        List<TabItem> tabItems = new ArrayList<TabItem>();
        for (int i = 0; i < TAB_NAV_CLASSES.length; i++) {
            if (i == 0 && LoginMessage.getOrgInterfaceType() == 2) {
            } else if (i == 1 && "0".equals(LoginMessage.getModelContact())) {
            } else if (i == 2 && "0".equals(LoginMessage.getModelAttendance())) {
            } else if (i == 3 && "22".equals(LoginMessage.getOrgNo())) {
            } else {
                TabItem item = new TabItem(getString(TAB_TITLE_RESES[i]), TAB_DRAWABLE_RESES[i], TAB_NAV_CLASSES[i]);
                tabItems.add(item);
            }
        }

        return tabItems;
    }

    /**
     * 获取Tab View
     */
    private View getTabItemView(TabItem tabItem) {
        // Inflates item_main_tab without a parent, fills in the icon and title, and gives the icon
        // container the shared tab background. The resulting hierarchy is what the tab listener
        // walks.
        View tabItemView = mLayoutInflater.inflate(R.layout.item_main_tab, null);
        ImageView iconIv = (ImageView) tabItemView.findViewById(R.id.icon_iv);
        iconIv.setImageResource(tabItem.getIconDrawable());
        TextView titleTv = (TextView) tabItemView.findViewById(R.id.title_tv);
        titleTv.setText(tabItem.getTitle());
        LinearLayout iconLl = (LinearLayout) tabItemView.findViewById(R.id.icon_ll);
        iconLl.setBackgroundResource(R.drawable.tab_icon_bg);

        return tabItemView;
    }

    /**
     * Tab条目
     */
    private class TabItem {

        /**
         * Title, fragment class and icon of one visible tab; the title doubles as the tab tag in
         * initView.
         */
        private String title;
        private Class tabFragment;
        private int iconDrawable;

        public TabItem(String title, int iconDrawable, Class tabFragment) {
            this.title = title;
            this.iconDrawable = iconDrawable;
            this.tabFragment = tabFragment;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Class getTabFragment() {
            return tabFragment;
        }

        public void setTabFragment(Class tabFragment) {
            this.tabFragment = tabFragment;
        }

        public int getIconDrawable() {
            return iconDrawable;
        }

        public void setIconDrawable(int iconDrawable) {
            this.iconDrawable = iconDrawable;
        }

    }

    /**
     * Persists the current HRP identity and menu flags as one HRP_INFO row, then refreshes the
     * office tab. It reads only LoginMessage, so it must run after dealMenuArray, deal3UserInfo or
     * the cached-data path has set the flags. Each call inserts one more row. The table is emptied
     * elsewhere: at the start of getHrpInfoResponseListener and on unbind or logout.
     */
    private void setDefaultMenu() {
        // For these two org numbers, the logistics and performance entries are forced off before
        // saving, overriding whatever the menu data granted.
        if ("fjsermyy".equals(LoginMessage.getOrgNo()) || "fjsermyy_test".equals(LoginMessage.getOrgNo())) {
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

        try {
            // A failure here is only printed, so the HRP_INFO insert still happens.
            dBhelper.setDefaultFunctions();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Identity and warehouse values are the ones stored by dealUserInfo or deal3UserInfo and
        // by getHrpInfoResponseListener for the credentials.
        String hrpId = LoginMessage.getUserId();
        String hrpPwd = LoginMessage.getUserPwd();
        String hrpUnitId = LoginMessage.getUserUnitId();

        String userName = LoginMessage.getUserName();
        String userDept = LoginMessage.getDeptName();
        String userGuid = LoginMessage.getUserGuid();
        String dwbh = LoginMessage.getDwbh();// 仓库编号
        String dwbhName = LoginMessage.getDwbhName();// 仓库名称
        String mobilePhone = LoginMessage.getMobilePhone();
        String dwbhList = LoginMessage.getDwbhList();
        String hbdwbh = LoginMessage.getHbdwbh();
        String deptId = LoginMessage.getDeptId();
        String deptGuid = LoginMessage.getDeptGuid();

        // Each flag is bound as the text "true" or "false", because execSQL takes its bind
        // arguments here as a String array.
        String repairApprove = LoginMessage.getRepairApprove() ? "true" : "false";
        String repairApply = LoginMessage.getRepairApply() ? "true" : "false";
        String repairAccept = LoginMessage.getRepairAccept() ? "true" : "false";
        String repairEvaluate = LoginMessage.getRepairEvaluate() ? "true" : "false";

        String assetCheck = LoginMessage.getAssetCheck() ? "true" : "false";
        String assetsCheck = LoginMessage.getAssetsCheck() ? "true" : "false";
        String repairPollingFinish = LoginMessage.getRepairPolling() ? "true" : "false";
        String repairPolling1 = LoginMessage.getRepairPolling1() ? "true" : "false";
        String repairPolling2 = LoginMessage.getRepairPolling2() ? "true" : "false";
        String repairPolling3 = LoginMessage.getRepairPolling3() ? "true" : "false";
        String repairPolling4 = LoginMessage.getRepairPolling4() ? "true" : "false";
        String assetBack = LoginMessage.getAssetBack() ? "true" : "false";
        String assetStatement = LoginMessage.getAssetStatement() ? "true" : "false";

        String performanceRecord = LoginMessage.getPerformanceRecord() ? "true" : "false";
        String performancePersonal = LoginMessage.getPerformancePersonal() ? "true" : "false";
        String performanceDept = LoginMessage.getPerformanceDept() ? "true" : "false";

        String logisticsDept = LoginMessage.getLogisticsDept() ? "true" : "false";
        String logisticsApply = LoginMessage.getLogisticsApply() ? "true" : "false";
        String logisticsStock = LoginMessage.getLogisticsStock() ? "true" : "false";
        String logisticsStockIn = LoginMessage.getLogisticsStockIn() ? "true" : "false";
        String logisticsStockOut = LoginMessage.getLogisticsStockOut() ? "true" : "false";
        String logisticsOrder = LoginMessage.getLogisticsOrder() ? "true" : "false";
        String logisticsPlanApprove1 = LoginMessage.getLogisticsPlanApprove1() ? "true" : "false";
        String logisticsPlanApprove2 = LoginMessage.getLogisticsPlanApprove2() ? "true" : "false";
        String logisticsPlanApprove3 = LoginMessage.getLogisticsPlanApprove3() ? "true" : "false";
        String logisticsPlanApprove4 = LoginMessage.getLogisticsPlanApprove4() ? "true" : "false";
        String performanceSecondaryPersonal = LoginMessage.getPerformanceSecondaryPersonal() ? "true" : "false";
        String performanceSecondaryDept = LoginMessage.getPerformanceSecondaryDept() ? "true" : "false";
        String performanceOnceMoney = LoginMessage.getPerformanceOnceMoney() ? "true" : "false";

        String reimburseNormal = LoginMessage.getReimburseNormal() ? "true" : "false";
        String reimburseTravel = LoginMessage.getReimburseTravel() ? "true" : "false";
        String reimburseSummary = LoginMessage.getReimburseSummary() ? "true" : "false";

        String assetPurchaseApprove = LoginMessage.getAssetPurchaseApprove() ? "true" : "false";
        String assetPurchaseList = LoginMessage.getAssetPurchaseList() ? "true" : "false";

        String approveTodo = LoginMessage.getApproveTodo() ? "true" : "false";
        String approveDone = LoginMessage.getApproveDone() ? "true" : "false";

        String contractApproveTodo = LoginMessage.getContractApproveTodo() ? "true" : "false";
        String contractApproveDone = LoginMessage.getContractApproveDone() ? "true" : "false";

        String deptDirectCost = LoginMessage.getDeptDirectCost() ? "true" : "false";
        String personnelPersonInfo = LoginMessage.getPersonnelPersonInfo() ? "true" : "false";
        String personnelSalaryInfo = LoginMessage.getPersonnelSalaryInfo() ? "true" : "false";
        String oaStartProcess = LoginMessage.getOaStartProcess() ? "true" : "false";
        String oaSchedulingInfo = LoginMessage.getOaSchedulingInfo() ? "true" : "false";
        String oaAttendanceInfo = LoginMessage.getOaAttendanceInfo() ? "true" : "false";

        // Copies of the polling flags read above; these copies are the ones bound to the
        // showRepairPolling1 to 4 columns.
        String repairPolling11 = LoginMessage.getRepairPolling1() ? "true" : "false";
        String repairPolling22 = LoginMessage.getRepairPolling2() ? "true" : "false";
        String repairPolling33 = LoginMessage.getRepairPolling3() ? "true" : "false";
        String repairPolling44 = LoginMessage.getRepairPolling4() ? "true" : "false";

        String oaMettingSign = LoginMessage.getOaMettingSign() ? "true" : "false";
        String oaMettingOrder = LoginMessage.getOaMettingOrder() ? "true" : "false";
        // Same values as the contract and asset-search flags read earlier; these copies are bound
        // to the showContractApprove and showAssetsCheck columns.
        String contractApprove3Todo = LoginMessage.getContractApproveTodo() ? "true" : "false";
        String contractApprove3Done = LoginMessage.getContractApproveDone() ? "true" : "false";
        String assetsCheck2 = LoginMessage.getAssetsCheck() ? "true" : "false";
        String mailSend = LoginMessage.getOaMailSend() ? "true" : "false";
        String mailReceive = LoginMessage.getOaMailReceive() ? "true" : "false";
        String mailDraft = LoginMessage.getOaMailDraft() ? "true" : "false";
        String mailRecycle = LoginMessage.getOaMailRecycle() ? "true" : "false";
        String stampApply = LoginMessage.getOaStampApply() ? "true" : "false";
        String approve3Todo = LoginMessage.getApprove3Todo() ? "true" : "false";
        String oaPersonalTask = LoginMessage.getOaPersonalTask() ? "true" : "false";
        String oaProcessHandle = LoginMessage.getOaProcessHandle() ? "true" : "false";
        String biPlatform = LoginMessage.getBiPlatform() ? "true" : "false";
        String oaMettingApprove = LoginMessage.getOaMettingApprove() ? "true" : "false";

        String oaStampApplyApprove = LoginMessage.getOaStampApplyApprove() ? "true" : "false";

        String assetStockOutVerify = LoginMessage.getAssetStockOutVerify() ? "true" : "false";
        String assetAllotOutVerify = LoginMessage.getAssetAllotOutVerify() ? "true" : "false";
        String assetAllotInVerify = LoginMessage.getAssetAllotInVerify() ? "true" : "false";
        String assetScrapApply = LoginMessage.getAssetScrapApply() ? "true" : "false";
        String assetScrapApprove = LoginMessage.getAssetScrapApprove() ? "true" : "false";

        // The column list and the value array pair up strictly by position: 75 columns, 75
        // placeholders (seven groups of ten and one of five) and 75 values. A new flag must be
        // added at the same position in all three places. Otherwise values shift into the wrong
        // columns, or the statement fails on a count mismatch.
        database.execSQL(
                "insert into HRP_INFO(hrpId,hrpPwd,hrpUnitId,userName,userDept,userGuid,"
                        + "showRepairApprove,showRepairAccept,showRepairEvaluate,dwbh,hbdwbh,"
                        + "deptId,deptGuid,showPerformanceRecord,showPerformancePersonal,showPerformanceDept,"
                        + "dwbhList,showLogisticsDept,showLogisticsApply,showLogisticsStock,"
                        + "showLogisticsStockIn,showLogisticsStockOut,showLogisticsOrder,"
                        + "showLogisticsPlanApprove1,showLogisticsPlanApprove2,"
                        + "showLogisticsPlanApprove3,showLogisticsPlanApprove4,showPerformanceSecondaryDept,"
                        + "showPerformanceSecondaryPersonal,showPerformanceOnceMoney,"
                        + "showRepairApply,showAssetCheck,showRepairPolling,showAssetBack,showAssetStatement,showReimburseNormal,showReimburseTravel,"
                        + "showAssetPurchaseApprove,showAssetPurchaseList,showApproveTodo,showApproveDone,"
                        + "dwbhName,mobilePhone,"
                        + "showDeptDirectCost,showPersonnelPersonInfo,showPersonnelSalaryInfo,showOaStartProcess,showOaSchedulingInfo,showOaAttendanceInfo,showRepairPolling1,showRepairPolling2,showRepairPolling3,showRepairPolling4,"
                        + "showOaMettingSign,showOaMettingOrder,showContractApproveTodo,showContractApproveDone,showAssetsCheck,"
                        + "showOaMailSend,showOaMailReceive,showOaMailDraft,showOaMailRecycle,showOaStampApply,showApprove3Todo,showOaPersonalTask,showOaProcessHandle,showBiPlatform,showOaMettingApprove,showOaStampApplyApprove,showReimburseSummary,"
                        + "showAssetStockOutVerify,showAssetAllotOutVerify,showAssetAllotInVerify,showAssetScrapApply,showAssetScrapApprove) values "
                        + "(?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?)",
                new String[]{
                        hrpId,
                        hrpPwd,
                        hrpUnitId,
                        userName,
                        userDept,
                        userGuid,

                        repairApprove, repairAccept, repairEvaluate, dwbh, hbdwbh,
                        deptId, deptGuid,
                        performanceRecord, performancePersonal, performanceDept, dwbhList,
                        logisticsDept, logisticsApply, logisticsStock, logisticsStockIn,
                        logisticsStockOut, logisticsOrder, logisticsPlanApprove1,
                        logisticsPlanApprove2, logisticsPlanApprove3, logisticsPlanApprove4,
                        performanceSecondaryDept, performanceSecondaryPersonal,
                        performanceOnceMoney,

                        repairApply, assetCheck, repairPollingFinish, assetBack, assetStatement, reimburseNormal, reimburseTravel,
                        assetPurchaseApprove, assetPurchaseList,
                        approveTodo, approveDone,

                        dwbhName, mobilePhone,
                        deptDirectCost, personnelPersonInfo, personnelSalaryInfo, oaStartProcess, oaSchedulingInfo, oaAttendanceInfo, repairPolling11, repairPolling22, repairPolling33, repairPolling44,
                        oaMettingSign, oaMettingOrder, contractApprove3Todo, contractApprove3Done, assetsCheck2,
                        mailSend, mailReceive, mailDraft, mailRecycle, stampApply, approve3Todo, oaPersonalTask, oaProcessHandle, biPlatform, oaMettingApprove,
                        oaStampApplyApprove,
                        reimburseSummary,
                        assetStockOutVerify, assetAllotOutVerify, assetAllotInVerify, assetScrapApply, assetScrapApprove
                });
        // Difference from startTime in milliseconds, covering the request chain up to this write.
        long endTime = new Date().getTime();
        logger.error("------------结束验证HRP授权情况，耗时" + (endTime - startTime) + "毫秒------------");
        // Makes the office tab reload so it shows the menus just saved.
        refreshOfficeFragment();
    }

    private String getDate() {
        // Current local time as "yyyy-MM-dd HH:mm:ss", sent as operatorTime or authDate in the HRP
        // requests. A new formatter is made on every call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(new Date());
        return date;
    }

    /**
     * Routes results from activities started by the tab fragments back to the fragment that owns
     * them. The fragment is found by its tab tag: the title at a fixed array index, not the tab's
     * current position. Code 500 is handled here directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.error("requestCode=========" + requestCode + "         resultCode==========" + resultCode);
        // Codes 1000, 2000 and 2001 with RESULT_OK go to the mine tab.
        if ((requestCode == 1000 || requestCode == 2000 || requestCode == 2001) && resultCode == RESULT_OK) {
            MineFragment mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag(getString(TAB_TITLE_RESES[4]));
            mineFragment.onActivityResult(requestCode, resultCode, data);
        } else if ((requestCode == 3000 || requestCode == OfficeFragment.RESULT_CODE_SEARCH_SCAN || requestCode == OfficeFragment.RESULT_CODE_SCAN || requestCode == OfficeFragment.RESULT_CODE_REPAIR_TRAVEL) && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            if (LoginMessage.getOrgNo().contains("gyszzpt")) {
                OfficeWebFragment officeWebFragment = (OfficeWebFragment) getSupportFragmentManager().findFragmentByTag(getString(TAB_TITLE_RESES[3]));
                officeWebFragment.onActivityResult(requestCode, resultCode, data);
            } else {
                OfficeFragment officeFragment = (OfficeFragment) getSupportFragmentManager().findFragmentByTag(getString(TAB_TITLE_RESES[3]));
                officeFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if ((requestCode == 3001 || requestCode == OfficeFragment.RESULT_CODE_PROCESS ||
                requestCode == OfficeFragment.RESULT_CODE_ASSETS
                || requestCode == OfficeFragment.RESULT_CODE_LOGISTICS
                || requestCode == OfficeFragment.RESULT_CODE_ACCEPT ||
                requestCode == OfficeFragment.RESULT_CODE_REPAIR_PROCESS || requestCode == OfficeFragment.RESULT_CODE_APPROVE || requestCode == 666)
                && resultCode == RESULT_OK) {
            // Same split as the scan branch: orgs matching the string use OfficeWebFragment in
            // slot 3, all others OfficeFragment, and the cast must match that choice.
            if (LoginMessage.getOrgNo().contains("gyszzpt")) {
                OfficeWebFragment officeWebFragment = (OfficeWebFragment) getSupportFragmentManager().findFragmentByTag(getString(TAB_TITLE_RESES[3]));
                officeWebFragment.onActivityResult(requestCode, resultCode, data);
            } else {
                OfficeFragment officeFragment = (OfficeFragment) getSupportFragmentManager().findFragmentByTag(getString(TAB_TITLE_RESES[3]));
                officeFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 4000 && resultCode == RESULT_OK) {
            TodayClockFragment clockFragment = (TodayClockFragment) getSupportFragmentManager().findFragmentByTag(getString(TAB_TITLE_RESES[2]));
            clockFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 500 && resultCode == RESULT_OK) {
            //重绑账户
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Code 500 comes from AlterHrpPwdActivity, which checkHrpPwdStrongResponseListener
            // starts. After an HRP password change the stored binding is dropped. Confirming sends
            // the delete request, and deleteHrpInfoResponseListener clears local HRP state and
            // opens HrpAuthorizeActivity.
            builder.setCancelable(false);
            builder.setMessage("修改密码后需要重新绑定账户");
            builder.setTitle("提示！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Map<String, Object> params = new HashMap<>();
                    params.put("opId", LoginMessage.getUserPhone());
                    params.put("orgId", LoginMessage.getOrgId());
                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DELETE_HRP_AUTHORIZE_INFO, params,
                            new MainTabActivity.deleteHrpInfoResponseListener()));
                }
            });
            builder.create().show();
        }
    }

    /**
     * Runs on each return to the screen: the birthday greeting at most once a day, the EHR session
     * check, and a password strength check for authorized type 3 HRP accounts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String noticeTime = AppPreference.getString("birthday_notify_time", "");
        // True when no greeting date is stored or the stored one is not today. autoCheckBirthday's
        // dismiss listener writes today's date, which suppresses repeats.
        if (StringUtils.isNull(noticeTime) || !StringUtils.isNull(noticeTime) && !DateUtil.isSameDay(new Date(), DateUtil.toDate(noticeTime, "yyyy-MM-dd"))) {
            autoCheckBirthday();
        }
        checkEmployeeInfo();

        // Only authorized users on interface type 3 with both an HRP user id and an original
        // password are checked.
        if ("1".equals(LoginMessage.getIsHrpAuthorized())) {
            if (LoginMessage.getOrgInterfaceType() == 3) {
                if (!StringUtils.isNull(LoginMessage.getUserId()) && !StringUtils.isNull(LoginMessage.getOriginPwd())) {//资产接收人没有账户
                    checkHrpPwdStrong();
                }
            }
        }
    }

    /**
     * 验证EHR是否需要重新登录
     */
    private void checkEmployeeInfo() {
        // Queries the employee with the session token in a Bearer header.
        // FetchEmployeeResponseListener then handles the admin role, a silent re-login on an
        // authentication message, or a forced logout. The check is skipped when there is no user
        // or employee.
        if (UserInfo.getUserInfo() != null && UserInfo.getUserInfo().getEmployee() != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("orgId", UserInfo.getUserInfo().getEmployee().getOrgId());
            params.put("phone", UserInfo.getUserInfo().getEmployee().getPhone());
            params.put("isStrong", "1");

            JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_EMPLOYEE, params, new FetchEmployeeResponseListener());
            jsonObjectPostRequest.addHeader("Authorization", "Bearer " + LoginMessage.getSessionId());
            Netroid.addRequest(jsonObjectPostRequest);
        }
    }

    /**
     * On success, sets the admin flag when any job role carries the super-admin name and stops at
     * the first match; this listener only ever sets the flag to true. On failure, a message
     * containing the authentication keyword triggers a silent re-login, and any other message
     * forces a logout.
     */
    private class FetchEmployeeResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray jobRoles = data.getJSONArray("jobRoles");
                    for (int i = 0; i < jobRoles.length(); i++) {
                        JSONObject jobRole = jobRoles.getJSONObject(i);
                        if ("超级管理员".equals(jobRole.optString("name"))) {
                            LoginMessage.setIsYYAdmin(true);
                            return;
                        }
                    }
                } else {
                    if (msg.contains("鉴权")) {
                        // Rebuilds the stored login hash. The MD5 of the password is hashed again
                        // with MD5, salted with the phone followed by that same MD5, for 2
                        // iterations, and sent as hex. The new token from
                        // UserLoginResponseListener is then used to repeat checkEmployeeInfo.
                        String password = UserInfo.getUserInfo().getPwd();
                        SimpleHash simpleHashEhr = new SimpleHash("md5", Encrypt.md5(password), ByteSource.Util.bytes(UserInfo.getUserInfo().getEmployee().getPhone() + Encrypt.md5(password)), 2);
                        String pwd = simpleHashEhr.toHex();
                        Map<String, Object> params = new HashMap<>();
                        params.put("phone", UserInfo.getUserInfo().getEmployee().getPhone());
                        params.put("encryptedPwd", pwd);
                        params.put("isStrong", "1");
                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_EXP_USER_LOGIN, params, new UserLoginResponseListener()));
                    } else {
                        // The dialog cannot be cancelled, so confirming is the only way out; it
                        // clears the account and restarts at the login screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
                        builder.setTitle("提醒");
                        builder.setMessage("当前账户异常，请重新登陆");
                        builder.setCancelable(false);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The phone is read before clearUserInfo wipes it, so it can still
                                // be passed to the login screen.
                                String mPhone = UserInfo.getUserInfo().getPhone();
                                AppPreference.putInt("app_relogin", 0);
                                AppPreference.putBoolean("app_same_device", false);
                                // The push alias and tags are removed with the same sequence
                                // numbers used when onCreate set them.
                                JPushInterface.deleteAlias(MainTabActivity.this, 1);
                                JPushInterface.cleanTags(MainTabActivity.this, 2);
                                com.igexin.sdk.PushManager.getInstance().unBindAlias(MainTabActivity.this, UserInfo.getUserId(), true, "2");
                                UserInfo.clearUserInfo();
                                EMClient.getInstance().logout(true);
                                database.execSQL("delete from HRP_INFO");
                                AppPreference.putString("salary_pwd_info", "");
                                AppPreference.putString("hrp_user_info", "");
                                AppPreference.putString("hrp_MENU_info", "");
                                AppPreference.putString("hrp_version_info", "");
                                LoginMessage.setNeedRefresh(true);
                                clearAppBadges();
                                InitAppActivity.initAuthorize();
                                Intent intent = new Intent(MainTabActivity.this, UserLoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK discards the current task, so
                                // back cannot return to this screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("phone", mPhone);
                                startActivity(intent);
                            }
                        });
                        builder.create().show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the new user token as the session id and repeats checkEmployeeInfo with it. A failed
     * login or a malformed response ends the retry without any message.
     */
    private class UserLoginResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (response.getBoolean("success")) {
                    JSONObject data = response.getJSONObject("data");
                    JSONObject user = data.getJSONObject("user");
                    LoginMessage.setSessionId(user.optString("userToken"));
                    checkEmployeeInfo();
                }
            } catch (JSONException e) {
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
        }
    }

    /**
     * Closes the shared HRP database, marks the main screen closed and unregisters the call
     * listener. It also cancels every WorkManager job of the app, not only the periodic one
     * enqueued in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
        if (db != null) {
            db.close();
        }
        LoginMessage.setIsMainTabOpen(false);
        PhoneStateReceiver.unregister(this);
        WorkManager.getInstance().cancelAllWork();
    }

    /**
     * Maps the HRP interface type 2 user record into LoginMessage. getString throws on a missing
     * key, so one absent field stops the mapping at that point, dismisses the loading dialog and
     * shows the rebind toast. Fields set before the failure keep their new values.
     */
    private void dealUserInfo(JSONObject data) {
        try {
            LoginMessage.setUserName(data.getString("truename"));
            LoginMessage.setUserGuid(data.getString("user_guid"));
            // A null department name becomes an empty string instead of throwing.
            LoginMessage.setDeptName(data.isNull("dept_name") ? "" : data.getString("dept_name"));
            LoginMessage.setDwbh(data.getString("default_login_dwbh"));// 仓库编号
            LoginMessage.setDwbhName(data.getString("default_login_dwbh_name"));// 仓库名称号
            LoginMessage.setMobilePhone(data.getString("mobile_phone"));
            LoginMessage.setHbdwbh(data.getString("hbdwbh"));
            LoginMessage.setDeptId(data.getString("dept_guid"));// 部门Guid
            LoginMessage.setDeptGuid(data.getString("dept_id"));// 部门编号

            LoginMessage.setUserIdCard(data.getString("user_idcard"));// 身份证存储


            // With a name list present, codes and names are paired by dealDwbhList; otherwise the
            // raw login_dwbh string is stored as the list.
            if (data.has("login_dwhb_list_name") && !data.isNull("login_dwhb_list_name")) {
                // 返回的数组名称数组
                LoginMessage.setDwbhList(
                        dealDwbhList(data.getString("login_dwbh"),
                                data.getJSONArray("login_dwhb_list_name")));
            } else {
                // 返回的是编号数组
                LoginMessage.setDwbhList(data.getString("login_dwbh"));
            }
        } catch (JSONException e) {
            mLoadingDialog.dismiss();
            ToastUtil.toast(this, "HRP账户基本信息获取失败，密码可能已变更，请解绑后重新绑定！");
            e.printStackTrace();
        }

    }

    /**
     * Maps the interface type 3 user record into LoginMessage. The admin flag uses optString, so a
     * missing role name means not admin rather than an error. Warehouse fields come from the
     * nested userHrp object, and the list holds that one warehouse as id and name separated by a
     * space.
     */
    private void deal3UserInfo(JSONObject user) {
        try {
            if (user.optString("roleName").contains("系统管理员角色")) {
                LoginMessage.setIsAdmin(true);
            } else {
                LoginMessage.setIsAdmin(false);
            }

            LoginMessage.setUserName(user.getString("trueName"));
            LoginMessage.setUserGuid(user.getString("userId"));
            LoginMessage.setDeptName(user.isNull("deptName") ? "" : user.getString("deptName"));
            LoginMessage.setMobilePhone(user.getString("mobile"));
            LoginMessage.setHbdwbh(user.getString("businessOfficeId"));
            LoginMessage.setHbdwbhName(user.getString("businessOfficeName"));
            LoginMessage.setDeptId(user.getString("deptId"));
            LoginMessage.setDeptGuid(user.getString("deptCode"));// 部门编号
            JSONObject userHrp = user.getJSONObject("userHrp");
            LoginMessage.setDwbh(userHrp.getString("warehouseId"));// 仓库编号
            LoginMessage.setDwbhName(userHrp.getString("warehouseName"));// 仓库名称号
            LoginMessage.setDwbhList(userHrp.getString("warehouseId") + " " + userHrp.getString("warehouseName"));
        } catch (JSONException e) {
            // A missing key shows a credentials error toast and dismisses the loading dialog.
            mLoadingDialog.dismiss();
            Toast.makeText(this, "账号、密码或单位编号错误,请确认后再次尝试！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Splits the comma-separated codes and appends the name at the same index, then formats the
     * array with Arrays.toString. For example, codes "01,02" with names ["A","B"] give "[01 A, 02
     * B]". A JSON error part-way through keeps the pairs made so far.
     */
    private String dealDwbhList(String dwbh, JSONArray dwbhListName) {
        String[] dwbhArray = dwbh.split(",");
        try {
            for (int i = 0; i < dwbhListName.length(); i++) {
                String dwbhName = dwbhListName.getString(i);
                dwbhArray[i] += " " + dwbhName;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Arrays.toString(dwbhArray);
    }

    /**
     * Turns HRP type 2 menu data in either of two shapes into LoginMessage flags. A JSON object is
     * keyed by menu code: a present, non-null entry enables the feature and anything else disables
     * it, so every flag is set. A JSON array lists menu entries by address and only switches
     * matching flags on, leaving the rest as they were. Both shapes then dismiss the loading
     * dialog, mark office views for reload and persist through setDefaultMenu; any exception skips
     * that and shows an error toast.
     */
    private void dealMenuArray(Object menuList) {
        try {
            if (menuList instanceof JSONObject) {
                JSONObject menuObj = (JSONObject) menuList;
                if (menuObj.isNull(HrpAuthorizeActivity.CODE_REPAIR_APPROVE)) {
                    LoginMessage.setRepairApprove(false);
                } else {
                    LoginMessage.setRepairApprove(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_REPAIR_APPLY)) {
                    LoginMessage.setRepairApply(false);
                } else {
                    LoginMessage.setRepairApply(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_REPAIR_ACCEPT)) {
                    LoginMessage.setRepairAccept(false);
                } else {
                    LoginMessage.setRepairAccept(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_REPAIR_EVALUATE)) {
                    LoginMessage.setRepairEvaluate(false);
                } else {
                    LoginMessage.setRepairEvaluate(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_ASSET_CHECK)) {
                    LoginMessage.setAssetCheck(false);
                } else {
                    LoginMessage.setAssetCheck(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_ASSET_SEARCH)) {
                    LoginMessage.setAssetsCheck(false);
                } else {
                    LoginMessage.setAssetsCheck(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_REPAIR_POLLING)) {
                    LoginMessage.setRepairPolling(false);
                } else {
                    LoginMessage.setRepairPolling(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_REPAIR_POLLING_1)) {
                    LoginMessage.setRepairPolling1(false);
                } else {
                    LoginMessage.setRepairPolling1(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_REPAIR_POLLING_2)) {
                    LoginMessage.setRepairPolling2(false);
                } else {
                    LoginMessage.setRepairPolling2(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_REPAIR_POLLING_3)) {
                    LoginMessage.setRepairPolling3(false);
                } else {
                    LoginMessage.setRepairPolling3(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_REPAIR_POLLING_4)) {
                    LoginMessage.setRepairPolling4(false);
                } else {
                    LoginMessage.setRepairPolling4(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_ASSET_BACK)) {
                    LoginMessage.setAssetBack(false);
                } else {
                    LoginMessage.setAssetBack(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_ASSET_STATEMENT)) {
                    LoginMessage.setAssetStatement(false);
                } else {
                    LoginMessage.setAssetStatement(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_PERFORMANCE_RECORD)) {
                    LoginMessage.setPerformanceRecord(false);
                } else {
                    LoginMessage.setPerformanceRecord(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_PERFORMANCE_PERSONAL)) {
                    LoginMessage.setPerformancePersonal(false);
                } else {
                    LoginMessage.setPerformancePersonal(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_PERFORMANCE_DEPT)) {
                    LoginMessage.setPerformanceDept(false);
                } else {
                    LoginMessage.setPerformanceDept(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_DEPT)) {
                    LoginMessage.setLogisticsDept(false);
                } else {
                    LoginMessage.setLogisticsDept(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_APPLY)) {
                    LoginMessage.setLogisticsApply(false);
                } else {
                    LoginMessage.setLogisticsApply(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_STOCK)) {
                    LoginMessage.setLogisticsStock(false);
                } else {
                    LoginMessage.setLogisticsStock(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_STOCK_IN)) {
                    LoginMessage.setLogisticsStockIn(false);
                } else {
                    LoginMessage.setLogisticsStockIn(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_STOCK_OUT)) {
                    LoginMessage.setLogisticsStockOut(false);
                } else {
                    LoginMessage.setLogisticsStockOut(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_ORDER)) {
                    LoginMessage.setLogisticsOrder(false);
                } else {
                    LoginMessage.setLogisticsOrder(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_PLAN_APPROVE_1)) {
                    LoginMessage.setLogisticsPlanApprove1(false);
                } else {
                    LoginMessage.setLogisticsPlanApprove1(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_PLAN_APPROVE_2)) {
                    LoginMessage.setLogisticsPlanApprove2(false);
                } else {
                    LoginMessage.setLogisticsPlanApprove2(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_PLAN_APPROVE_3)) {
                    LoginMessage.setLogisticsPlanApprove3(false);
                } else {
                    LoginMessage.setLogisticsPlanApprove3(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_PLAN_APPROVE_4)) {
                    LoginMessage.setLogisticsPlanApprove4(false);
                } else {
                    LoginMessage.setLogisticsPlanApprove4(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_PERFORMANCE_SECONDARY_DEPT)) {
                    LoginMessage.setPerformanceSecondaryDept(false);
                } else {
                    LoginMessage.setPerformanceSecondaryDept(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_PERFORMANCE_SECONDARY_PERSONAL)) {
                    LoginMessage.setPerformanceSecondaryPersonal(false);
                } else {
                    LoginMessage.setPerformanceSecondaryPersonal(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_PERFORMANCE_ONCE_MONEY)) {
                    LoginMessage.setPerformanceOnceMoney(false);
                } else {
                    LoginMessage.setPerformanceOnceMoney(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_REIMBURSE_NORMAL)) {
                    LoginMessage.setReimburseNormal(false);
                } else {
                    LoginMessage.setReimburseNormal(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_REIMBURSE_TRAVEL)) {
                    LoginMessage.setReimburseTravel(false);
                } else {
                    LoginMessage.setReimburseTravel(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_REIMBURSE_SUMMARY)) {
                    LoginMessage.setReimburseSummary(false);
                } else {
                    LoginMessage.setReimburseSummary(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_ASSET_PURCHASE_APPROVE)) {
                    LoginMessage.setAssetPurchaseApprove(false);
                } else {
                    LoginMessage.setAssetPurchaseApprove(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_ASSET_PURCHASE_LIST)) {
                    LoginMessage.setAssetPurchaseList(false);
                } else {
                    LoginMessage.setAssetPurchaseList(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_APPROVE_TODO)) {
                    LoginMessage.setApproveTodo(false);
                } else {
                    LoginMessage.setApproveTodo(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_APPROVE_DONE)) {
                    LoginMessage.setApproveDone(false);
                } else {
                    LoginMessage.setApproveDone(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_CONTRACT_APPROVE_TODO)) {
                    LoginMessage.setContractApproveTodo(false);
                } else {
                    LoginMessage.setContractApproveTodo(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_CONTRACT_APPROVE_DONE)) {
                    LoginMessage.setContractApproveDone(false);
                } else {
                    LoginMessage.setContractApproveDone(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_DEPT_DIRECT_COST)) {
                    LoginMessage.setDeptDirectCost(false);
                } else {
                    LoginMessage.setDeptDirectCost(true);
                }

                // One code controls both the person info and the salary info flags.
                if (menuObj.isNull(HrpAuthorizeActivity.CODE_PERSONNEL_PERSON_INFO)) {
                    LoginMessage.setPersonnelPersonInfo(false);
                    LoginMessage.setPersonnelSalaryInfo(false);
                } else {
                    LoginMessage.setPersonnelPersonInfo(true);
                    LoginMessage.setPersonnelSalaryInfo(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_ASSET_STOCK_OUT_VERIFY)) {
                    LoginMessage.setAssetStockOutVerify(false);
                } else {
                    LoginMessage.setAssetStockOutVerify(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_ASSET_ALLOT_OUT_VERIFY)) {
                    LoginMessage.setAssetAllotOutVerify(false);
                } else {
                    LoginMessage.setAssetAllotOutVerify(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_ASSET_ALLOT_IN_VERIFY)) {
                    LoginMessage.setAssetAllotInVerify(false);
                } else {
                    LoginMessage.setAssetAllotInVerify(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_ASSET_SCRAP_APPLY)) {
                    LoginMessage.setAssetScrapApply(false);
                } else {
                    LoginMessage.setAssetScrapApply(true);
                }

                if (menuObj.isNull(HrpAuthorizeActivity.CODE_ASSET_SCRAP_APPROVE)) {
                    LoginMessage.setAssetScrapApprove(false);
                } else {
                    LoginMessage.setAssetScrapApprove(true);
                }

            } else if (menuList instanceof JSONArray) {
                // Each entry must have menu_address. A missing one throws and aborts the whole
                // pass, which skips setDefaultMenu.
                JSONArray menuArray = (JSONArray) menuList;
                for (int i = 0; i < menuArray.length(); i++) {
                    JSONObject menu = menuArray.getJSONObject(i);
                    String menuAddress = menu.getString("menu_address");
                    if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_APPROVE)) {
                        LoginMessage.setRepairApprove(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_APPLY)) {
                        LoginMessage.setRepairApply(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_ACCEPT)) {
                        LoginMessage.setRepairAccept(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_EVALUATE)) {
                        LoginMessage.setRepairEvaluate(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_ASSET_CHECK)) {
                        LoginMessage.setAssetCheck(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_ASSET_SEARCH)) {
                        LoginMessage.setAssetsCheck(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_POLLING)) {
                        LoginMessage.setRepairPolling(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_POLLING_1)) {
                        LoginMessage.setRepairPolling1(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_POLLING_2)) {
                        LoginMessage.setRepairPolling2(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_POLLING_3)) {
                        LoginMessage.setRepairPolling3(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_POLLING_4)) {
                        LoginMessage.setRepairPolling4(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_ASSET_BACK)) {
                        LoginMessage.setAssetBack(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_ASSET_STATEMENT)) {
                        LoginMessage.setAssetStatement(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_PERFORMANCE_RECORD)) {
                        LoginMessage.setPerformanceRecord(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_PERFORMANCE_PERSONAL)) {
                        LoginMessage.setPerformancePersonal(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_PERFORMANCE_DEPT)) {
                        LoginMessage.setPerformanceDept(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_DEPT)) {
                        LoginMessage.setLogisticsDept(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_APPLY)) {
                        LoginMessage.setLogisticsApply(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_STOCK)) {
                        LoginMessage.setLogisticsStock(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_STOCK_IN)) {
                        LoginMessage.setLogisticsStockIn(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_STOCK_OUT)) {
                        LoginMessage.setLogisticsStockOut(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_ORDER)) {
                        LoginMessage.setLogisticsOrder(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_PLAN_APPROVE_1)) {
                        LoginMessage.setLogisticsPlanApprove1(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_PLAN_APPROVE_2)) {
                        LoginMessage.setLogisticsPlanApprove2(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_PLAN_APPROVE_3)) {
                        LoginMessage.setLogisticsPlanApprove3(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_PLAN_APPROVE_4)) {
                        LoginMessage.setLogisticsPlanApprove4(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_PERFORMANCE_SECONDARY_DEPT)) {
                        LoginMessage.setPerformanceSecondaryDept(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_PERFORMANCE_SECONDARY_PERSONAL)) {
                        LoginMessage.setPerformanceSecondaryPersonal(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_PERFORMANCE_ONCE_MONEY)) {
                        LoginMessage.setPerformanceOnceMoney(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_REIMBURSE_NORMAL)) {
                        LoginMessage.setReimburseNormal(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_REIMBURSE_TRAVEL)) {
                        LoginMessage.setReimburseTravel(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_REIMBURSE_SUMMARY)) {
                        LoginMessage.setReimburseSummary(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_ASSET_PURCHASE_APPROVE)) {
                        LoginMessage.setAssetPurchaseApprove(true);
                    } else if (menuAddress.equals(HrpAuthorizeActivity.ADDRESS_ASSET_PURCHASE_LIST)) {
                        LoginMessage.setAssetPurchaseList(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_APPROVE_TODO)) {
                        LoginMessage.setApproveTodo(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_APPROVE_DONE)) {
                        LoginMessage.setApproveDone(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_CONTRACT_APPROVE_TODO)) {
                        LoginMessage.setContractApproveTodo(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_CONTRACT_APPROVE_DONE)) {
                        LoginMessage.setContractApproveDone(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_DEPT_DIRECT_COST)) {
                        LoginMessage.setDeptDirectCost(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_PERSONNEL_PERSON_INFO)) {
                        LoginMessage.setPersonnelPersonInfo(true);
                        LoginMessage.setPersonnelSalaryInfo(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_ASSET_STOCK_OUT_VERIFY)) {
                        LoginMessage.setAssetStockOutVerify(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_ASSET_ALLOT_OUT_VERIFY)) {
                        LoginMessage.setAssetAllotOutVerify(true);
                    } else if (menuAddress
                            .equals(HrpAuthorizeActivity.ADDRESS_ASSET_ALLOT_IN_VERIFY)) {
                        LoginMessage.setAssetAllotInVerify(true);
                    } else if (menuAddress.contains(HrpAuthorizeActivity.ADDRESS_ASSET_SCRAP_APPLY)) {
                        LoginMessage.setAssetScrapApply(true);
                    } else if (menuAddress.contains(HrpAuthorizeActivity.ADDRESS_ASSET_SCRAP_APPROVE)) {
                        LoginMessage.setAssetScrapApprove(true);
                    }
                }
            }
            mLoadingDialog.dismiss();
            // Tells OfficeFragment to rebuild all its HRP views the next time it reloads.
            OfficeFragment.reloadAllHrpViews = true;
            setDefaultMenu();
        } catch (Exception e) {
            mLoadingDialog.dismiss();
            ToastUtil.toast(MainTabActivity.this, "HRP菜单权限信息获取失败，请重新启动APP或联系管理员");
            e.printStackTrace();
        }
    }

    /**
     * Walks the type 3 menu tree depth first. A node with children is only descended into; a
     * leaf's id is compared with every type 3 code, and each match switches flags on. No flag is
     * ever switched off here, so false values come from initAuthorize or earlier state. A JSON
     * error is caught per call, so a bad child ends that child's level while the parent's loop
     * continues.
     */
    private void deal3MenuArray(JSONArray menuArray) {
        try {
            for (int i = 0; i < menuArray.length(); i++) {
                JSONObject menuObj = menuArray.getJSONObject(i);
                if (menuObj.has("children")) {
                    JSONArray children = menuObj.getJSONArray("children");
                    deal3MenuArray(children);
                } else {
                    if (menuObj.has("id")) {
                        String menuAddress = menuObj.getString("id");

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_OA_START_PROCESS)) {
                            LoginMessage.setOaStartProcess(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_OA_PERSONAL_TASK)) {
                            LoginMessage.setOaPersonalTask(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_OA_PROCESS_HANDLE)) {
                            // A process-handling grant enables both process handling and meeting
                            // approval.
                            LoginMessage.setOaProcessHandle(true);
                            LoginMessage.setOaMettingApprove(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_OA_METTING_ORDER)) {
                            LoginMessage.setOaMettingOrder(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_OA_MAIL_SEND)) {
                            LoginMessage.setOaMailSend(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_OA_MAIL_RECEIVE)) {
                            LoginMessage.setOaMailReceive(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_OA_MAIL_DRAFT)) {
                            LoginMessage.setOaMailDraft(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_OA_MAIL_RECYCLE)) {
                            LoginMessage.setOaMailRecycle(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_ASSET_CHECK)) {
                            LoginMessage.setAssetCheck(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_ASSETS_CHECK)) {
                            LoginMessage.setAssetsCheck(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_REPAIR_APPLY)) {
                            LoginMessage.setRepairApply(true);
                        }

                        // Repair acceptance also enables repair approval.
                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_REPAIR_ACCEPT)) {
                            LoginMessage.setRepairAccept(true);
                            LoginMessage.setRepairApprove(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_ASSET_BACK)) {
                            LoginMessage.setAssetBack(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_DEPT_DIRECT_COST)) {
                            LoginMessage.setDeptDirectCost(true);
                        }

                        // The personnel info code enables four features at once: person info,
                        // salary info, scheduling info and meeting sign-in.
                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_PERSONNEL_PERSON_INFO)) {
                            LoginMessage.setPersonnelPersonInfo(true);
                            LoginMessage.setPersonnelSalaryInfo(true);
                            LoginMessage.setOaSchedulingInfo(true);
                            LoginMessage.setOaMettingSign(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_OA_STAMP_APPLY)) {
                            LoginMessage.setOaStampApply(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_DOCUMENT_PROGRESS)) {
                            LoginMessage.setApprove3Todo(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_BI_PLATFORM)) {
                            LoginMessage.setBiPlatform(true);
                        }

                        if (menuAddress.equals(HrpAuthorizeActivity.CODE_3_OA_STAMP_APPLY_APPROVE)) {
                            LoginMessage.setOaStampApplyApprove(true);
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets every HRP feature flag, the authorization state and the HRP identity to their
     * unauthorized values. Used after a successful unbind, before the authorization screen opens.
     */
    private void initAuthorize() {
        LoginMessage.setRepairApprove(false);
        LoginMessage.setRepairApply(false);
        LoginMessage.setRepairAccept(false);
        LoginMessage.setRepairEvaluate(false);
        LoginMessage.setAssetCheck(false);
        LoginMessage.setAssetsCheck(false);
        LoginMessage.setRepairPolling1(false);
        LoginMessage.setRepairPolling2(false);
        LoginMessage.setRepairPolling3(false);
        LoginMessage.setRepairPolling4(false);
        LoginMessage.setRepairPolling(false);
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

        LoginMessage.setReimburseNormal(false);
        LoginMessage.setReimburseTravel(false);
        LoginMessage.setReimburseSummary(false);

        LoginMessage.setAssetPurchaseApprove(false);
        LoginMessage.setAssetPurchaseList(false);

        LoginMessage.setApproveTodo(false);

        LoginMessage.setApproveDone(false);

        LoginMessage.setContractApproveTodo(false);
        LoginMessage.setContractApproveDone(false);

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

        LoginMessage.setAssetStockOutVerify(false);
        LoginMessage.setAssetAllotOutVerify(false);
        LoginMessage.setAssetAllotInVerify(false);
        LoginMessage.setAssetScrapApply(false);
        LoginMessage.setAssetScrapApprove(false);

        LoginMessage.setIsHrpAuthorized("0");
        LoginMessage.setIsAdmin(false);
        LoginMessage.setIsAdminSwitch(false);
        LoginMessage.setUserName("");
        LoginMessage.setUserId("");
        LoginMessage.setDeptName("");
        LoginMessage.setVersionMap("");
    }

    /**
     * Handles the binding lookup sent by startAuthCheck. On success it stores the HRP credentials,
     * schedules the permission prompts, and applies any cached user and menu data so the office
     * tab has flags right away. It then sends a fresh login for interface type 2 or 3. On failure
     * it resets authorization, and startTaskService is called after both outcomes.
     */
    private class getHrpInfoResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.setLoadingText("正在验证HRP授权情况");
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // The table is emptied before the response is parsed, so even a failed lookup
                // leaves no earlier HRP row.
                database.execSQL("delete from HRP_INFO");
                Boolean result = response.getBoolean("success");
                if (result) {
                    JSONObject data = response.getJSONObject("data");
                    String hrpId = data.getString("hrpId");
                    String hrpPwd = data.getString("hrpPwd");
                    String hrpUnitId = data.getString("hrpUnitId");
                    LoginMessage.setUserId(hrpId);
                    LoginMessage.setUserPwd(hrpPwd);
                    LoginMessage.setUserUnitId(hrpUnitId);
                    mLoadingDialog.setLoadingText("验证成功，正在获取HRP相关信息，请稍候");
                    // Cached user and menu JSON from the previous successful login, read before
                    // any new request replaces them.
                    String hrpUserInfo = AppPreference.getString("hrp_user_info", "");
                    String hrpMenuInfo = AppPreference.getString("hrp_MENU_info", "");
                    // After three seconds, prompts for all-files access on Android 11 and later
                    // when it is missing, then requests the wider permission set on API 23 and
                    // later. The Handler is created on the callback's thread and runs the task on
                    // that thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {//安卓11及其以上需要特殊赋权
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
                                builder.setCancelable(false);
                                builder.setTitle("提示");
                                builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                        startActivity(intent);
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkPermissions(1, NECESSARY_PERMISSIONS);
                            }
                        }
                    }, 3000);
                    // Interface type 2 is marked authorized at once, before its login request
                    // finishes.
                    if (LoginMessage.getOrgInterfaceType() == 2) {
                        LoginMessage.setIsHrpAuthorized("1");
                        // 先用缓存的HRP信息初始化
                        if (!StringUtils.isNull(hrpUserInfo)) {
                            dealUserInfo(new JSONObject(hrpUserInfo));
                            // The cache holds whichever shape the server sent, so a leading
                            // bracket selects array parsing, mirroring the two branches of
                            // dealMenuArray.
                            if (hrpMenuInfo.startsWith("[")) {
                                dealMenuArray(new JSONArray(hrpMenuInfo));
                            } else {
                                dealMenuArray(new JSONObject(hrpMenuInfo));
                            }
                        }
                        Map<String, Object> params = new HashMap<>();
                        params.put("hbdwbh", hrpUnitId);
                        params.put("userid", hrpId);
                        // The type 2 login sends the password 3DES-encrypted with the given key
                        // and marks it with encrypt set to "1".
                        params.put("password", Encrypt.get3DESEncrypt(hrpPwd, "3DES_KEY_PLACEHOLDER"));
                        params.put("operatorTime", getDate());
                        params.put("orgNo", UserInfo.getUserInfo().getEmployee().getOrgNum());
                        params.put("encrypt", "1");
                        Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobilehrp.AppConfig.NetWork.URI_LOGIN, params,
                                new loginResponseListener()));
                    } else {
                        // For type 3, the cached user is refreshed with the current HRP password,
                        // saved back and applied, and setDefaultMenu writes the current flags. The
                        // authorized flag is set only when login3ResponseListener succeeds.
                        if (!StringUtils.isNull(hrpUserInfo)) {
                            JSONObject user = new JSONObject(hrpUserInfo);
                            user.put("password", hrpPwd);
                            AppPreference.putString("hrp_user_info", user.toString());
                            deal3UserInfo(user);
                            setDefaultMenu();
                        }
                        Map<String, Object> params = new HashMap<>();
                        params.put("hbdwbh", hrpUnitId);
                        params.put("userid", hrpId);
                        params.put("password", hrpPwd);
                        params.put("operatorTime", getDate());
                        params.put("context", "ygt");
                        params.put("orgNo", UserInfo.getUserInfo().getEmployee().getOrgNum());
                        // The type 3 login sends the password unencrypted, with the context value
                        // ygt.
                        Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobilehrp.AppConfig.NetWork.URI_LOGIN_3, params,
                                new login3ResponseListener()));
                    }
                } else {
                    // No binding: authorization, admin state and the version map are cleared and
                    // the loading dialog is closed.
                    LoginMessage.setIsHrpAuthorized("0");
                    LoginMessage.setIsAdmin(false);
                    LoginMessage.setIsAdminSwitch(false);
                    LoginMessage.setVersionMap("");
                    mLoadingDialog.dismiss();
                }
            } catch (Exception e) {
                mLoadingDialog.dismiss();
                ToastUtil.toast(MainTabActivity.this, "接口数据处理异常，请联系相关人员");
                e.printStackTrace();
            }
            startTaskService();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // The error type only chooses the toast text; the loading dialog is dismissed in all
            // three cases.
            if (error instanceof TimeoutError) {
                Toast.makeText(MainTabActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(MainTabActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainTabActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            mLoadingDialog.dismiss();
            startTaskService();
        }
    }

    /**
     * Type 2 login result. With flag true and a userInfo object in the response, the user data and
     * menu list are cached and applied from this one response. Without userInfo, it falls back to
     * the base info request, which then fetches the menu separately. Every failure dismisses the
     * loading dialog with the rebind toast.
     */
    private class loginResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean result = response.getBoolean("success");
                String msg = response.getString("msg");
                if (result) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean s = data.getBoolean("flag");
                    if (s) {
                        if (data.has("userInfo")) {
                            JSONObject user = data.getJSONObject("userInfo");
                            AppPreference.putString("hrp_user_info", user.toString());
                            dealUserInfo(user);
                            // userMenuList arrives as a string. JSONTokener.nextValue turns it
                            // into a JSONObject or a JSONArray, and dealMenuArray accepts either.
                            Object o = new JSONTokener(data.getString("userMenuList")).nextValue();
                            AppPreference.putString("hrp_MENU_info", o.toString());
                            dealMenuArray(o);
                        } else {
                            Map<String, Object> params = new HashMap<>();
                            params.put("hrpId", LoginMessage.getUserId());
                            params.put("hrpPwd", LoginMessage.getUserPwd());
                            params.put("hrpUnitId", LoginMessage.getUserUnitId());
                            params.put("authDate", getDate());
                            params.put("orgNo", UserInfo.getUserInfo().getEmployee().getOrgNum());
                            Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobilehrp.AppConfig.NetWork.URI_BASEINFO, params,
                                    new baseInfoResponseListener()));
                        }
                    } else {
                        mLoadingDialog.dismiss();
                        ToastUtil.toast(MainTabActivity.this, "HRP账户基本信息获取失败，密码可能已变更，请解绑后重新绑定！");
                    }
                } else {
                    mLoadingDialog.dismiss();
                    ToastUtil.toast(MainTabActivity.this, "HRP账户基本信息获取失败，密码可能已变更，请解绑后重新绑定！");
                }
            } catch (Exception e) {
                mLoadingDialog.dismiss();
                ToastUtil.toast(MainTabActivity.this, "HRP账户基本信息获取失败，密码可能已变更，请解绑后重新绑定！");
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(MainTabActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(MainTabActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainTabActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            mLoadingDialog.dismiss();
        }
    }

    private class baseInfoResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean result = response.getBoolean("success");
                String msg = response.getString("msg");
                if (result) {
                    JSONObject data = response.getJSONObject("data");
                    // The base info record is cached as the user info and applied first, because
                    // the menu request below needs the user guid that dealUserInfo stores.
                    AppPreference.putString("hrp_user_info", data.toString());
                    dealUserInfo(data);
                    Map<String, Object> params = new HashMap<>();
                    params.put("userGuid", LoginMessage.getUserGuid());
                    params.put("orgNo", UserInfo.getUserInfo().getEmployee().getOrgNum());
                    Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobilehrp.AppConfig.NetWork.URI_REPAIR_MENU_LIST, params,
                            new repairListResponseListener()));
                } else {
                    mLoadingDialog.dismiss();
                    ToastUtil.toast(MainTabActivity.this, msg);
                }
            } catch (JSONException e) {
                mLoadingDialog.dismiss();
                ToastUtil.toast(MainTabActivity.this, "HRP账户基本信息获取失败，密码可能已变更，请解绑后重新绑定！");
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(MainTabActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(MainTabActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainTabActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            mLoadingDialog.dismiss();
        }
    }

    private class repairListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean result = response.getBoolean("success");
                String msg = response.getString("msg");
                if (result) {
                    // data is a JSON string that nextValue parses into an object or an array;
                    // either form is cached and handled by dealMenuArray.
                    Object o = new JSONTokener(response.getString("data")).nextValue();
                    AppPreference.putString("hrp_MENU_info", o.toString());
                    dealMenuArray(o);
                } else {
                    ToastUtil.toast(MainTabActivity.this, msg);
                    mLoadingDialog.dismiss();
                }
            } catch (JSONException e) {
                ToastUtil.toast(MainTabActivity.this, "HRP菜单权限信息获取失败，请重新启动APP或联系管理员");
                mLoadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(MainTabActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(MainTabActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainTabActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Type 3 login result, with a success flag on the outer response and another inside data. On
     * inner success, the user is stored, authorized and applied, the HRP avatar copy is started,
     * and the menu code block is requested. An inner failure with code 400 asks the user to rebind
     * and deletes the binding on confirm; other codes only show the message.
     */
    private class login3ResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean result = response.getBoolean("success");
                String msg = response.getString("msg");
                if (result) {
                    JSONObject responseData = response.getJSONObject("data");
                    Boolean s = responseData.getBoolean("success");
                    if (s) {
                        LoginMessage.setIsHrpAuthorized("1");
                        JSONObject user = responseData.getJSONObject("data").getJSONObject("user");
                        AppPreference.putString("hrp_user_info", user.toString());
                        deal3UserInfo(user);
                        getHrpUserIcon();
                        //获取HRP菜单权限
                        Map<String, Object> params = new HashMap<>();
                        params.put("hrpId", LoginMessage.getUserId());
                        params.put("hrpPwd", LoginMessage.getUserPwd());
                        params.put("context", "ygt");
                        params.put("hrpUnitId", LoginMessage.getUserUnitId());
                        params.put("authDate", getDate());
                        params.put("orgNo", UserInfo.getUserInfo().getEmployee().getOrgNum());
                        // The menu is fetched through the generic code block endpoint by block
                        // name, with its own parameters passed as a JSON string.
                        params.put("codeBlockName", "app_menulist");
                        JSONObject menuParams = new JSONObject();
                        menuParams.put("vesion", "3.0");
                        params.put("params", menuParams.toString());
                        Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobilehrp.AppConfig.NetWork.URI_CODE_BLOCK, params,
                                new repairList3NewResponseListener()));
                    } else {
                        mLoadingDialog.dismiss();
                        Integer code = responseData.getInt("code");
                        String message = responseData.getString("message");
                        if (code == 400) {
                            String ms = message + "，请重新绑定";
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage(ms);
                            builder.setTitle("提示！");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("opId", LoginMessage.getUserPhone());
                                    params.put("orgId", LoginMessage.getOrgId());
                                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DELETE_HRP_AUTHORIZE_INFO, params,
                                            new deleteHrpInfoResponseListener()));
                                }
                            });
                            builder.create().show();
                        } else {
                            Toast.makeText(MainTabActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    mLoadingDialog.dismiss();
                }
            } catch (Exception e) {
                mLoadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(MainTabActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(MainTabActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainTabActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Menu listener that feeds a type 3 menu tree through deal3MenuArray and then saves it with
     * setDefaultMenu; the loading dialog is dismissed in onFinish.
     */
    private class repairList3ResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onFinish() {
            super.onFinish();
            mLoadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean result = response.getBoolean("success");
                String msg = response.getString("msg");
                if (result) {
                    JSONArray data = response.getJSONArray("data");
                    AppPreference.putString("hrp_MENU_info", data.toString());
                    deal3MenuArray(data);
                    setDefaultMenu();
                } else {
                    Toast.makeText(MainTabActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                ToastUtil.toast(MainTabActivity.this, "HRP菜单权限信息获取失败，请重新启动APP或联系管理员");
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(MainTabActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(MainTabActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainTabActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the code block menu request from login3ResponseListener. When the inner flag is
     * true, it caches the menu array, marks office views for reload and calls setDefaultMenu with
     * the flags currently in LoginMessage. The loading dialog is dismissed in onFinish.
     */
    private class repairList3NewResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onFinish() {
            super.onFinish();
            mLoadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean result = response.getBoolean("success");
                String msg = response.getString("msg");
                if (result) {
                    JSONObject dataOb = response.getJSONObject("data");
                    Boolean flag = dataOb.getBoolean("flag");
                    if (flag) {
                        JSONArray data = response.getJSONObject("data").getJSONArray("data");
                        AppPreference.putString("hrp_MENU_info", data.toString());
                        OfficeFragment.reloadAllHrpViews = true;
                        setDefaultMenu();
                    } else {
                        ToastUtil.toast(MainTabActivity.this, "HRP菜单权限信息获取失败");
                    }
                } else {
                    Toast.makeText(MainTabActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                ToastUtil.toast(MainTabActivity.this, "HRP菜单权限信息获取失败，请重新启动APP或联系管理员");
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(MainTabActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(MainTabActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainTabActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void startTaskService() {

    }

    /**
     * Unbinds the HRP account and shows its own loading dialog, which it dismisses in onFinish. On
     * success it resets the flags and clears the HRP table, the cached JSON and the notifications,
     * then opens the authorization screen. The server message is shown after any response that
     * parses.
     */
    private class deleteHrpInfoResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.setLoadingText("解除中");
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mLoadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean result = response.getBoolean("success");
                String msg = response.getString("msg");
                if (result) {
                    initAuthorize();
                    database.execSQL("delete from HRP_INFO");
                    OfficeFragment.reloadAllHrpViews = true;
                    AppPreference.putString("hrp_user_info", "");
                    AppPreference.putString("hrp_MENU_info", "");
                    AppPreference.putString("hrp_version_info", "");
                    clearAppBadges();
                    Intent intent = new Intent();
                    intent.setClass(MainTabActivity.this, HrpAuthorizeActivity.class);
                    startActivity(intent);
                }
                ToastUtil.toast(MainTabActivity.this, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(MainTabActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(MainTabActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainTabActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Back is consumed here and never reaches the default handler; exit decides whether to finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Double press to exit: the first press shows a toast and arms the static flag, and a handler
     * clears it after 2000 ms. A second press within that window finishes the activity. For
     * example, presses 1.5 s apart exit, while presses 2.5 s apart just show the toast twice.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            ToastUtil.toast(this, R.string.confirm_exit_app);
            // 利用handler延迟发送更改状态信息
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }

    /**
     * Opens a notification target in a web screen. A string containing "http" uses the titled web
     * activity; any other string uses the HRP web activity. Both append type=app unless it is
     * already present, using "?" or "&" depending on whether a query exists: "doc" becomes
     * "doc?type=app" and "doc?id=5" becomes "doc?id=5&type=app". NEW_TASK is set on both intents.
     */
    private void openNotifyPage(String url) {
        Intent i;
        if (url.contains("http")) {
            if (!url.contains("type=app")) {
                if (url.contains("?")) {
                    url += "&type=app";
                } else {
                    url += "?type=app";
                }

            }
            i = new Intent(this, GeneralWithTitleWebActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("webUrl", url);
            i.putExtra("title", "");
        } else {
            i = new Intent(this, com.sydanix.mobilehrp.ui.GeneralWebActivity.class);
            if (!url.contains("type=app")) {
                if (url.contains("?")) {
                    url += "&type=app";
                } else {
                    url += "?type=app";
                }

            }
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("webUrl", url);
            i.putExtra("title", "");
        }
        startActivity(i);
    }

    private void autoCheckBirthday() {
        // If today is the birthday of current employee
        if (UserInfo.getUserInfo().getEmployee().getBirthday() != 0 && DateUtil.isBirthday(new Date(), new Date(UserInfo.getUserInfo().getEmployee().getBirthday()))) {
            // A zero birthday means none is recorded and is rejected before the date comparison.
            // Sex 0 picks the female greeting; any other value picks the male one.
            String birthdayTip = UserInfo.getUserInfo().getEmployee().getSex() == 0 ? getString(R.string.label_birthday_female) : getString(R.string.label_birthday_male);
            birthdayDialog = new BirthdayDialog(this, birthdayTip);
            birthdayDialog.setCancelable(false);
            birthdayDialog.show();

            // Storing today's date on dismissal is what limits the greeting to once per day
            // through the check in onResume.
            birthdayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    String today = DateUtil.getCurrDate();
                    AppPreference.putString("birthday_notify_time", today);
                }
            });
        }
    }

    /**
     * 通过最新版本接口，检查是否有新版本
     */
    private void autoCheckVersion() {
        // Asks for the latest app info with type 0. Called from onCreate and again whenever the
        // loading dialog is dismissed.
        Map<String, Object> params = new HashMap<>();
        params.put("type", 0);
        JsonObjectPostRequest postRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_LAST_APP_INFO, params, new FetchLastAppInfoResponseListener());
        Netroid.addRequest(postRequest);
    }

    /**
     * 检查当前账户是否在其他设备上登陆过
     */
    private void autoCheckDeviceId() {
        // Org "22" never sends this check, so its same-device flag stays false unless the cached
        // check in onCreate passed.
        if (!"22".equals(LoginMessage.getOrgNo())) {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", UserInfo.getUserId());
            params.put("deviceId", com.sydanix.mobileoffice.util.Util.getDeviceId(this));

            JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_CHECK_DEVICE_ID, params, new CheckDeviceIdResponseListener());
            Netroid.addRequest(jsonObjectPostRequest);
        }
    }

    /**
     * 判断账户是否需要重新登陆
     */
    private void autoCheckRelogin() {
        // The prompt appears only when the stored relogin marker is 1 and the employee has no
        // birthday recorded. Confirming logs out fully; cancelling leaves the marker at 1, so the
        // prompt returns on the next onCreate.
        if (AppPreference.getInt("app_relogin", 0) == 1 && UserInfo.getUserInfo().getEmployee().getBirthday() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提醒");
            builder.setMessage("本次更新需要重新登陆当前账户，请点击确定按钮进行重新登陆操作！");
            builder.setCancelable(true);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String phone = UserInfo.getUserInfo().getPhone();
                    AppPreference.putInt("app_relogin", 0);
                    AppPreference.putBoolean("app_same_device", false);
                    JPushInterface.deleteAlias(MainTabActivity.this, 1);
                    JPushInterface.cleanTags(MainTabActivity.this, 2);
                    com.igexin.sdk.PushManager.getInstance().unBindAlias(MainTabActivity.this, UserInfo.getUserId(), true, "2");
                    UserInfo.clearUserInfo();
                    EMClient.getInstance().logout(true);
                    database.execSQL("delete from HRP_INFO");
                    AppPreference.putString("salary_pwd_info", "");
                    AppPreference.putString("hrp_user_info", "");
                    AppPreference.putString("hrp_MENU_info", "");
                    AppPreference.putString("hrp_version_info", "");
                    LoginMessage.setNeedRefresh(true);
                    clearAppBadges();
                    InitAppActivity.initAuthorize();
                    Intent i = new Intent(MainTabActivity.this, UserLoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("phone", phone);
                    startActivity(i);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    private void clearAppBadges() {
        notifyTask.clearNotify();
    }

    /**
     * Stores the latest version code from any successful response that has data. It then shows a
     * non-cancelable update dialog when VersionInfo reports a newer version and the activity is
     * not finishing. A response without data is ignored.
     */
    private class FetchLastAppInfoResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (response.getBoolean("success")) {
                    if (!response.has("data")) {
                        return;
                    }

                    JSONObject dataOb = response.getJSONObject("data");
                    VersionInfo versionInfo = JsonUtil.toBean(dataOb, VersionInfo.class);

                    VersionInfo.saveLastVersion(versionInfo.getVersionCode());
                    // 已离开主界面时不显示版本更新对话框
                    if (VersionInfo.hasNewVersion(MainTabActivity.this) && !isFinishing()) {
                        mVersionUpdateDialog = new VersionUpdateDialog(MainTabActivity.this, versionInfo);
                        mVersionUpdateDialog.setCancelable(false);
                        mVersionUpdateDialog.setVersionInfo(versionInfo);
                        mVersionUpdateDialog.show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The data boolean says whether this device matches the account's known device. It is cached
     * together with the current device id, so the next onCreate can skip the request while both
     * still match.
     */
    private class CheckDeviceIdResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (response.getBoolean("success")) {
                    LoginMessage.setSameDevice(response.getBoolean("data"));
                    AppPreference.putBoolean("app_same_device", LoginMessage.getSameDevice());
                    AppPreference.putString("app_device_id", com.sydanix.mobileoffice.util.Util.getDeviceId(getApplicationContext()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取预警权限的返回处理器
     */
    private class getYJAuthorityStatusResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (response.getBoolean("success")) {
                    // Only a successful response changes the warning permission flag; otherwise it
                    // keeps its previous value.
                    LoginMessage.setYJAuthority(response.getBoolean("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void autoGetYJAuthorityStatus() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserInfo.getUserId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_YJ_AUTHORITY_STATUS, params, new getYJAuthorityStatusResponseListener()));
    }

    /**
     * 获取今日班次及打卡时间，用于设置上下班提醒
     */
    private void fetchTodayWorkAndClockInfo(int type) {
        // Every call sends the same request and only the type given to the listener differs, so up
        // to four identical requests go out at startup.
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", UserInfo.getOrgId());
        params.put("employeeId", UserInfo.getEmployeeId());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_TODAY_WORK_AND_CLOCK_INFO, params,
                new FetchTodayWorkAndClockResponseListener(type)));
    }

    private class FetchTodayWorkAndClockResponseListener extends BasicResponseListener<JSONObject> {
        private int type;

        private FetchTodayWorkAndClockResponseListener(int type) {
            this.type = type;
        }

        /**
         * Stores today's shift times in LoginMessage and preferences, then schedules one reminder
         * chosen by type. startTime, endTime, napStartTime, napEndTime and workHour are required:
         * a missing one ends the handler with no reminder set. midTime defaults to 0 when null.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                JSONObject todayWorkTime = response.getJSONObject("data").getJSONObject("todayWorkTime");
                long workStartTime = todayWorkTime.getLong("startTime");
                long workEndTime = todayWorkTime.getLong("endTime");
                long napStartTime = todayWorkTime.getLong("napStartTime");
                long napEndTime = todayWorkTime.getLong("napEndTime");
                long midTime = todayWorkTime.isNull("midTime") ? 0L : todayWorkTime.getLong("midTime");
                Double workHour = todayWorkTime.getDouble("workHour");
                LoginMessage.setWorkStartTime(workStartTime);
                LoginMessage.setWorkEndTime(workEndTime);
                LoginMessage.setNapStartTime(napStartTime);
                LoginMessage.setNapEndTime(napEndTime);
                LoginMessage.setMidTime(midTime);
                LoginMessage.setWorkHour(workHour);
                AppPreference.putLong("notification_starttime", workStartTime);
                AppPreference.putLong("notification_napStarttime", napStartTime);
                AppPreference.putLong("notification_napEndtime", napEndTime);
                AppPreference.putLong("notification_endtime", workEndTime);
                // Hours and minutes are extracted by formatting the millisecond time with the HH
                // and mm patterns and parsing the text back, so a start at 08:30 gives 8 and 30.
                int startHour = Integer.valueOf(DateUtil.getDateStr(workStartTime, "HH"));
                int startMinute = Integer.valueOf(DateUtil.getDateStr(workStartTime, "mm"));
                int napStartHour = Integer.valueOf(DateUtil.getDateStr(napStartTime, "HH"));
                int napStartMinute = Integer.valueOf(DateUtil.getDateStr(napStartTime, "mm"));
                int napEndHour = Integer.valueOf(DateUtil.getDateStr(napEndTime, "HH"));
                int napEndMinute = Integer.valueOf(DateUtil.getDateStr(napEndTime, "mm"));
                int endHour = Integer.valueOf(DateUtil.getDateStr(workEndTime, "HH"));
                int endMinute = Integer.valueOf(DateUtil.getDateStr(workEndTime, "mm"));
                // Type 0 passes 0 as the first argument with the work start time. Types 1, 2 and 3
                // pass 1 with the work end, nap start and nap end times respectively.
                if (type == 0) {
                    alarmNotification.setNotification(0, startHour, startMinute);
                } else if (type == 1) {
                    alarmNotification.setNotification(1, endHour, endMinute);
                } else if (type == 2) {
                    alarmNotification.setNotification(1, napStartHour, napStartMinute);
                } else if (type == 3) {
                    alarmNotification.setNotification(1, napEndHour, napEndMinute);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the current org's departments and contacts in the contact database with the server
     * lists: internal and outside departments, internal employees and outside contacts.
     */
    private class ContactBookResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (response.getBoolean("success")) {
                    JSONObject dataObj = response.getJSONObject("data");
                    JSONArray departments = dataObj.getJSONArray("departments");
                    JSONArray employees = dataObj.getJSONArray("employees");
                    JSONArray outDepts = dataObj.getJSONArray("outterStructs");
                    JSONArray outContacts = dataObj.getJSONArray("outterContacts");

                    // A separate database from the HRP one held in the database field; this local
                    // variable hides that field inside the method.
                    SQLiteDatabase database = AppDatabaseHelper.getInstance(MainTabActivity.this).getWritableDatabase();
                    try {
                        // The delete and all the inserts run in one transaction. Any exception
                        // skips setTransactionSuccessful, so endTransaction rolls back and the
                        // previous contacts stay.
                        database.beginTransaction();
                        deleteDeptContact(database);
                        processDeptment(0, database, departments);
                        processDeptment(1, database, outDepts);
                        processContact(0, database, employees);
                        processContact(1, database, outContacts);
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        database.endTransaction();
                    }

                    // Stored whenever the response reports success, after the transaction block
                    // has ended.
                    AppPreference.putLong("last_refresh_contact_time", System.currentTimeMillis());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void deleteDeptContact(SQLiteDatabase database) {
            database.delete("department", "org_num=?", new String[]{String.valueOf(UserInfo.getOrgNum())});
            database.delete("contact", "org_num=?", new String[]{String.valueOf(UserInfo.getOrgNum())});
        }

        /**
         * Type 0 marks internal departments and type 1 outside ones; a null parentId is stored as
         * a null p_key.
         */
        private void processDeptment(int type, SQLiteDatabase database, JSONArray array) throws JSONException {
            for (int i = 0; i < array.length(); i++) {
                JSONObject department = array.getJSONObject(i);
                ContentValues values = new ContentValues();
                String key = department.getString("opId");
                String name = department.getString("name");
                String pKey = department.isNull("parentId") ? null : department.getString("parentId");

                values.put("org_num", UserInfo.getOrgNum());
                values.put("type", type);
                values.put("key", key);
                values.put("name", name);
                values.put("p_key", pKey);
                logger.debug(values);
                database.insert("department", null, values);
            }
        }

        /**
         * Type 0 contacts also get icon, department, phone and job number. iconUrl is read with
         * getString, so a missing one throws and rolls back the whole refresh. Type 1 contacts get
         * only their structure id as dept_key.
         */
        private void processContact(int type, SQLiteDatabase database, JSONArray array) throws JSONException {
            for (int i = 0; i < array.length(); i++) {
                JSONObject contact = array.getJSONObject(i);
                ContentValues values = new ContentValues();
                String key = contact.getString("opId");
                String name = contact.getString("name");
                String jobTitle = contact.isNull("jobTitle") ? null : contact.getString("jobTitle");
                String im = contact.isNull("im") ? null : contact.getString("im");

                values.put("org_num", UserInfo.getOrgNum());
                values.put("type", type);
                values.put("key", key);
                values.put("name", name);
                values.put("job_title", jobTitle);
                values.put("im", im);

                if (type == 0) {
                    String deptKey = contact.isNull("departmentId") ? null : contact.getString("departmentId");
                    values.put("icon_url", contact.getString("iconUrl"));
                    String phone = contact.isNull("phone") ? null : contact.getString("phone");
                    String jobNum = contact.isNull("jobNum") ? null : contact.getString("jobNum");
                    values.put("dept_key", deptKey);
                    values.put("phone", phone);
                    values.put("job_num", jobNum);

                } else if (type == 1) {
                    String structId = contact.isNull("structId") ? null : contact.getString("structId");
                    values.put("dept_key", structId);
                }

                logger.debug(values);
                database.insert("contact", null, values);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
        }
    }

    /**
     * Skips one fixed employee id. For everyone else, the contact book is requested with a 60 s
     * timeout, no retries and a backoff multiplier of 1.0.
     */
    private void autoRefreshContact() {
        if (!"69de7a876b0741a98ca5259148f40782".equals(UserInfo.getEmployeeId())) {
            Map<String, Object> params = new HashMap<>();
            params.put("employeeId", UserInfo.getEmployeeId());
            JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_CONTACT_BOOK, params, new ContactBookResponseListener());
            jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
            Netroid.addRequest(jsonObjectPostRequest);
        }
    }

    /**
     * Sets the org name from the first org whose opId matches the employee's org id; with no
     * match, the previous name stays.
     */
    private void initCurrentOrg(UserInfo userInfo) {
        List<Org> orgs = userInfo.getOrgs();
        String currentOrgId = userInfo.getEmployee().getOrgId();
        for (Org org : orgs) {
            if (org.getOpId().equals(currentOrgId)) {
                LoginMessage.setOrgName(org.getOrgName());
                break;
            }
        }
    }

    /**
     * Selects the start tab by position, matching getTabItems' filtering. Org "11" starts at
     * position 2 and org "22" at 1. Otherwise the index lands on the office tab. With interface
     * type 2: both modules off gives office at 0, one off at 1, both on at 2. With any other type,
     * each case is one position further because the first tab is kept.
     */
    private void setDefaultTab() {
        if ("11".equals(LoginMessage.getOrgNo())) {
            mTabHost.setCurrentTab(2);
        } else if ("22".equals(LoginMessage.getOrgNo())) {
            mTabHost.setCurrentTab(1);
        } else {
            if (LoginMessage.getOrgInterfaceType() == 2) {
                if ("0".equals(LoginMessage.getModelContact()) && "0".equals(LoginMessage.getModelAttendance())) {
                    mTabHost.setCurrentTab(0);
                } else if (("0".equals(LoginMessage.getModelContact()) && !"0".equals(LoginMessage.getModelAttendance())) || (!"0".equals(LoginMessage.getModelContact()) && "0".equals(LoginMessage.getModelAttendance()))) {
                    mTabHost.setCurrentTab(1);
                } else {
                    mTabHost.setCurrentTab(2);
                }
            } else {
                if ("0".equals(LoginMessage.getModelContact()) && "0".equals(LoginMessage.getModelAttendance())) {
                    mTabHost.setCurrentTab(1);
                } else if (("0".equals(LoginMessage.getModelContact()) && !"0".equals(LoginMessage.getModelAttendance())) || (!"0".equals(LoginMessage.getModelContact()) && "0".equals(LoginMessage.getModelAttendance()))) {
                    mTabHost.setCurrentTab(2);
                } else {
                    mTabHost.setCurrentTab(3);
                }
            }
        }

        // 指定机构的弱密码处理
        if ("fjsermyy".equals(LoginMessage.getOrgNo()) || "fjsermyy_test".equals(LoginMessage.getOrgNo())) {
            // For these two org numbers, a stored password that fails strength level 2 shows a
            // non-cancelable dialog. Its only button logs out and opens the login screen with type
            // "1".
            if (UserInfo.getUserInfo().getPwd() != null && !Util.isStrongPwd(UserInfo.getUserInfo().getPwd(), 2)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提醒");
                builder.setMessage("当前密码过于简单，请重置密码");
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String phone = UserInfo.getUserInfo().getPhone();
                        dialog.dismiss();
                        AppPreference.putInt("app_relogin", 0);
                        JPushInterface.deleteAlias(MainTabActivity.this, 1);
                        JPushInterface.cleanTags(MainTabActivity.this, 2);
                        com.igexin.sdk.PushManager.getInstance().unBindAlias(MainTabActivity.this, UserInfo.getUserId(), true, "2");
                        UserInfo.clearUserInfo();
                        EMClient.getInstance().logout(true);
                        database.execSQL("delete from HRP_INFO");
                        AppPreference.putString("salary_pwd_info", "");
                        AppPreference.putString("hrp_user_info", "");
                        AppPreference.putString("hrp_MENU_info", "");
                        AppPreference.putString("hrp_version_info", "");
                        clearAppBadges();
                        InitAppActivity.initAuthorize();
                        Intent intent = new Intent(MainTabActivity.this, UserLoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("phone", phone);
                        intent.putExtra("type", "1");
                        startActivity(intent);
                    }
                });
                builder.create().show();
            }
        } else if ("yxxyyy".equals(LoginMessage.getOrgNo())) {
            // For this org, the password must pass strength level 3, and the time each phone is
            // first seen is tracked for a 90-day limit.
            if(UserInfo.getUserInfo().getPwd() != null){
                if (!Util.isStrongPwd(UserInfo.getUserInfo().getPwd(), 3)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提醒");
                    builder.setMessage("当前密码过于简单，请重置密码");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String phone = UserInfo.getUserInfo().getPhone();
                            dialog.dismiss();
                            AppPreference.putInt("app_relogin", 0);
                            JPushInterface.deleteAlias(MainTabActivity.this, 1);
                            JPushInterface.cleanTags(MainTabActivity.this, 2);
                            com.igexin.sdk.PushManager.getInstance().unBindAlias(MainTabActivity.this, UserInfo.getUserId(), true, "2");

                            UserInfo.clearUserInfo();
                            EMClient.getInstance().logout(true);
                            database.execSQL("delete from HRP_INFO");
                            AppPreference.putString("salary_pwd_info", "");
                            AppPreference.putString("hrp_user_info", "");
                            AppPreference.putString("hrp_MENU_info", "");
                            AppPreference.putString("hrp_version_info", "");
                            clearAppBadges();
                            InitAppActivity.initAuthorize();
                            Intent intent = new Intent(MainTabActivity.this, UserLoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("phone", phone);
                            intent.putExtra("type", "1");
                            startActivity(intent);
                        }
                    });
                    builder.create().show();
                }
                // The map is keyed by phone. A phone seen for the first time is stamped with the
                // current time, which starts its 90-day window.
                if (LoginMessage.getPwdSavedMap() == null) {
                    Map<String, Long> pwdSavedMap = new HashMap<>();
                    pwdSavedMap.put(UserInfo.getUserInfo().getPhone(), new Date().getTime());
                    LoginMessage.setPwdSavedMap(pwdSavedMap);
                } else {
                    if (LoginMessage.getPwdSavedMap().containsKey(UserInfo.getUserInfo().getPhone()) && LoginMessage.getPwdSavedMap().get(UserInfo.getUserInfo().getPhone()) != null) {
                        long pwdSavedTime = LoginMessage.getPwdSavedMap().get(UserInfo.getUserInfo().getPhone());
                        long timeNow = new Date().getTime();
                        // 90L forces long arithmetic: 90 × 3600 × 24 × 1000 is 7,776,000,000 ms,
                        // beyond the int range, so int math would overflow.
                        if (timeNow - pwdSavedTime > 90L * 3600 * 24 * 1000) {// 超过90天未修改密码，提示重置
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("提醒");
                            builder.setMessage("当前密码已超过90天未更新，请重置密码");
                            builder.setCancelable(false);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String phone = UserInfo.getUserInfo().getPhone();
                                    dialog.dismiss();
                                    AppPreference.putInt("app_relogin", 0);
                                    JPushInterface.deleteAlias(MainTabActivity.this, 1);
                                    JPushInterface.cleanTags(MainTabActivity.this, 2);
                                    com.igexin.sdk.PushManager.getInstance().unBindAlias(MainTabActivity.this, UserInfo.getUserId(), true, "2");

                                    UserInfo.clearUserInfo();
                                    EMClient.getInstance().logout(true);
                                    database.execSQL("delete from HRP_INFO");
                                    AppPreference.putString("salary_pwd_info", "");
                                    AppPreference.putString("hrp_user_info", "");
                                    AppPreference.putString("hrp_MENU_info", "");
                                    AppPreference.putString("hrp_version_info", "");
                                    // Removing the stamp means the next login starts a new window.
                                    Map<String, Long> pwdSavedMap = LoginMessage.getPwdSavedMap();
                                    pwdSavedMap.remove(UserInfo.getUserInfo().getPhone());
                                    clearAppBadges();
                                    InitAppActivity.initAuthorize();
                                    Intent intent = new Intent(MainTabActivity.this, UserLoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("phone", phone);
                                    intent.putExtra("type", "1");
                                    startActivity(intent);
                                }
                            });
                            builder.create().show();
                        }
                    } else {
                        Map<String, Long> pwdSavedMap = LoginMessage.getPwdSavedMap();
                        pwdSavedMap.put(UserInfo.getUserInfo().getPhone(), new Date().getTime());
                        LoginMessage.setPwdSavedMap(pwdSavedMap);
                    }
                }
                // Set only when no last operation time exists yet.
                if (LoginMessage.getLastOperateTime() == null) {
                    LoginMessage.setLastOperateTime(new Date().getTime());
                }
            }
        }
        // The contact refresh runs for every org, after the tab and password handling.
        autoRefreshContact();//刷新通讯录
    }

    /**
     * Skips org "22". Otherwise it marks a refresh; if the office fragment exists, it sets the
     * per-module reload flags for interface type 2 and calls the fragment's onResume directly so
     * it reloads now.
     */
    private void refreshOfficeFragment() {
        if("22".equals(LoginMessage.getOrgNo())){
            return;
        }
        LoginMessage.setNeedRefresh(true);
        OfficeFragment officeFragment = (OfficeFragment) getSupportFragmentManager().findFragmentByTag(getString(TAB_TITLE_RESES[3]));
        if (officeFragment != null) {
            if (LoginMessage.getOrgInterfaceType() == 2) {
                OfficeFragment.reloadProcess = true;
                OfficeFragment.reloadContract = true;
                OfficeFragment.reloadAssets = true;
                OfficeFragment.reloadAssetsCollectApprove = true;
                OfficeFragment.reloadLogistics = true;
                OfficeFragment.reloadAccept = true;
                OfficeFragment.reloadRepairProcess = true;
                OfficeFragment.reloadApprove = true;
            }
            officeFragment.onResume();
        }
    }

    public void updateClickTimes() {
        if("22".equals(LoginMessage.getOrgNo())){
            return;
        }

        // Only orgs on the native office fragment forward the click count update, and a missing
        // fragment is skipped.
        if (!LoginMessage.getOrgNo().contains("gyszzpt")) {
            OfficeFragment officeFragment = (OfficeFragment) getSupportFragmentManager().findFragmentByTag(getString(TAB_TITLE_RESES[3]));
            if (officeFragment != null) {
                officeFragment.updateClickTimes();
            }
        }
    }

    /**
     * Registers the phone state receiver only when the hrp_record preference is on; onDestroy
     * unregisters it.
     */
    private void startCallListener() {
        Boolean hrpRecord = Boolean.valueOf(AppPreference.getBoolean("hrp_record", false));
        if (hrpRecord) {
            PhoneStateReceiver.register(this);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    /**
     * Opens each system settings screen at most once. A marker preference is written before
     * launching, so later calls skip the screen even if the permission is still missing.
     */
    private void requestWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                if (StringUtils.isNull(AppPreference.getString("sys_write_setting", ""))) {
                    AppPreference.putString("sys_write_setting", "1");
                    startActivityForResult(
                            new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri
                                    .parse("package:" + getPackageName())),
                            REQUEST_CODE_WRITE_SETTINGS);
                }
            }

            if (!Settings.canDrawOverlays(this)) {
                if (StringUtils.isNull(AppPreference.getString("sys_alert_window", ""))) {
                    AppPreference.putString("sys_alert_window", "1");
                    startActivityForResult(
                            new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri
                                    .parse("package:" + getPackageName())),
                            REQUEST_CODE_OVERLAY);
                }
            }
        }
    }

    /**
     * Password check result. Only a data object with flag and message but no code is considered. A
     * false flag shows a non-cancelable dialog that opens the HRP password change screen with
     * request code 500. Network errors are ignored.
     */
    private class checkHrpPwdStrongResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onError(NetroidError error) {

        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean result = response.getBoolean("success");
                if (result) {
                    JSONObject data = response.getJSONObject("data");
                    if (data.has("flag") && data.has("message") && !data.has("code")) {
                        if (!data.getBoolean("flag")) {
                            String message = data.optString("message");
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
                            builder.setTitle("提醒");
                            builder.setMessage(message + "，请先修改密码");
                            builder.setCancelable(false);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainTabActivity.this, AlterHrpPwdActivity.class);
                                    startActivityForResult(intent, 500);
                                }
                            });
                            builder.create().show();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the HRP code block endpoint to validate the original password, which is passed inside
     * the params JSON. Failures while building the request are printed and dropped.
     */
    private void checkHrpPwdStrong() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("context", "ygt");
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", UserInfo.getUserInfo().getEmployee().getOrgNum());
            params.put("codeBlockName", "common_密码校验");

            JSONObject menuParams = new JSONObject();
            menuParams.put("password", LoginMessage.getOriginPwd());
            params.put("params", menuParams.toString());
            Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobilehrp.AppConfig.NetWork.URI_CODE_BLOCK, params,
                    new checkHrpPwdStrongResponseListener()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when org info has arrived and its config sets the user icon model to 1. Org info
     * comes from GetOrgInfoResponseListener, so while that response is still pending, no icon is
     * fetched.
     */
    private void getHrpUserIcon() {
        if (LoginMessage.getOrgInfo() != null && LoginMessage.getOrgInfo().getOrgConfig() != null && LoginMessage.getOrgInfo().getOrgConfig().getUserIconModel() == 1) {
            Map<String, Object> params = new HashMap<>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("context", "ygt");
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", UserInfo.getUserInfo().getEmployee().getOrgNum());
            params.put("codeBlockName", "hrp_app_getPhotoByUserid");

            JSONObject menuParams = new JSONObject();
            params.put("params", menuParams.toString());
            Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobilehrp.AppConfig.NetWork.URI_CODE_BLOCK, params,
                    new getHrpUserIconResponseListener()));
        }
    }

    private class getHrpUserIconResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean result = response.getBoolean("success");
                if (result) {
                    JSONObject dataOb = response.getJSONObject("data");
                    boolean success = dataOb.getBoolean("success");
                    if (success) {
                        // The base64 data is written to uu_user_icon.png under downloadUrl, then
                        // uploaded as multipart with the user's phone, using a 60 s timeout and no
                        // retries.
                        File iconFile = FileUtil.base64ToFile(dataOb.optString("data"), "uu_user_icon.png", downloadUrl);
                        MultipartRequestParams params = new MultipartRequestParams();
                        params.put("phone", UserInfo.getUserInfo().getPhone());
                        params.put("data", iconFile);
                        Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_EMPLOYEE_SAVE_ICON, params, new SaveIconResponseListener());
                        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
                        Netroid.addRequest(request);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class SaveIconResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (response.getBoolean("success")) {
                    JSONObject jsonObject = response.getJSONObject("data");
                    JSONObject user = jsonObject.getJSONObject("user");
                    String url = user.getString("iconUrl");
                    // The returned icon URL is stored on the user and saved with the rest of the
                    // user info.
                    UserInfo.getUserInfo().setIconUrl(url);
                    UserInfo.getUserInfo().saveUserInfo();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            logger.error(error);
        }
    }

    private void getOrgInfo() {
        if (!"22".equals(LoginMessage.getOrgNo())) {
            Map<String, Object> params = new HashMap<>();
            params.put("orgId", LoginMessage.getOrgId());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_ORG_INFO, params, new GetOrgInfoResponseListener()));
        }
    }

    /**
     * Parses org info with Gson into the HRP Org type, or stores null on an unsuccessful response
     * or a network error. onFinish refreshes the office logo after any outcome.
     */
    private class GetOrgInfoResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (response.getBoolean("success")) {
                    Gson gson = new Gson();
                    com.sydanix.mobilehrp.bean.login.Org org = gson.fromJson(response.getJSONObject("data").toString(), com.sydanix.mobilehrp.bean.login.Org.class);
                    LoginMessage.setOrgInfo(org);
                } else {
                    LoginMessage.setOrgInfo(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            LoginMessage.setOrgInfo(null);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            OfficeFragment.changeLogo();
        }
    }
}
