/*
 * Settings screen for the signed-in user. It links to the profile, password and about screens, and
 * holds switches for HRP options and call recording. It clears the session on logout or after a
 * password change, and asks the server to unbind the HRP account. Switch state starts from
 * AppPreference values read when the activity is built. The HRP approve-collect choice is kept in
 * a field and written back only by setCollectResult when the screen is left. The hrp_3 switch
 * keeps its confirmed value in defaultCheck, so a cancelled dialog or a failed unbind can roll the
 * switch back to it. The unbind request, the result codes 1000 and 500 and the logout dialog all
 * end by clearing HRP data or sending the user back to the login screen.
 */
package com.sydanix.mobileoffice.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.jpush.android.api.JPushInterface;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.AlterHrpPwdActivity;
import com.sydanix.mobilehrp.ui.AlterHrpSalaryPwdActivity;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.broadcast.PhoneStateReceiver;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.service.GdzcNotificationTask;
import com.sydanix.mobileoffice.ui.InitAppActivity;
import com.sydanix.mobileoffice.ui.MainTabActivity;
import com.sydanix.mobileoffice.ui.main.OfficeFragment;
import com.sydanix.mobileoffice.ui.user.PersonalInfoActivity;
import com.sydanix.mobileoffice.ui.user.ResetPwdActivity;
import com.sydanix.mobileoffice.ui.user.UserLoginActivity;
import com.sydanix.mobileoffice.util.Util;
import com.hyphenate.chat.EMClient;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements both EasyPermissions callback interfaces so the library can report the runtime
 * permission results for the recording feature back to this activity.
 */
public class SetDetailActivity extends BaseActivity implements
        EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    private Button exit_btn;
    private TextView setdetail_edit, setdetail_pwd, setdetail_aboutus;
    /**
     * Rows whose visibility depends on LoginMessage values: org number, salary password switch and
     * HRP authorization. Some also open sub-screens.
     */
    private LinearLayout ll3, llAttRemind, llHrp, llSalaryPwd, llModifySalaryPwd, llModifyPwd, llClearCache,
            llRecord, llYJStatus;
    /**
     * Created in init and used only by clearAppBadges, so badges can be cleared only after init
     * has run.
     */
    private GdzcNotificationTask notifyTask;
    private DBHelper db;
    /**
     * One writable handle opened in init and kept for the activity's lifetime. Logout, password
     * change and unbind all use it to empty HRP_INFO. onDestroy closes it.
     */
    private SQLiteDatabase database;
    private LoadingDialog loadingDialog;
    private MyBroadcastReceiver mReceiver;
    /**
     * Only broadcasts with this action reach MyBroadcastReceiver, and only from senders that hold
     * BROADCAST_PERMISSION_DISC.
     */
    private static final String BROADCAST_ACTION_DISC = "kx.com.ecan.icommunity.sign";// 广播action
    private static final String BROADCAST_PERMISSION_DISC = "com.sydanix.icommunity.permissions.MY_BROADCAST";//广播权限

    private Switch sw3, swRecord, swApproveCollect, swRecordOpen;
    /**
     * Everything the call-recording option needs. checkPermissions treats them as one set and asks
     * for all of them together.
     */
    private String[] necessaryPermissions = new String[]{
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request codes for the system write-settings and overlay screens opened by
     * requestWritePermission. Neither value matches a branch in onActivityResult.
     */
    private int REQUEST_CODE_WRITE_SETTINGS = 11;
    private int REQUEST_CODE_OVERLAY = 12;
    private TextView tvYJStatus;

    private UserInfo mUserInfo = UserInfo.getUserInfo();
    /**
     * Deep-link URI used to open the other app for YJ authorization. The row's click handler sends
     * the user phone and a type extra with it.
     */
    private String mUri = "kx://com.sydanix.icommunity/sign";

    /**
     * Working copy of the approve-collect choice. The switch listener changes only this field.
     * setCollectResult compares it with LoginMessage to decide whether anything must be saved.
     */
    private Boolean isHrpApproveCollect = LoginMessage.getHrpApproveCollect();

    /**
     * Last confirmed state of the hrp_3 switch. It is used to undo the visual toggle when the user
     * cancels or the unbind request fails, and is rewritten only after a successful unbind.
     */
    private Boolean defaultCheck = AppPreference.getBoolean("hrp_3", false);
    /**
     * Both recording flags are read once here. Their click handlers write each change straight
     * back to AppPreference.
     */
    private Boolean defaultRecordCheck = AppPreference.getBoolean("hrp_record", false);
    private Boolean defaultRecordOpenCheck = AppPreference.getBoolean("hrp_record_open", false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this call comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_detail);
        setLeftTitle(R.string.setting);
        // Leaving through the title-bar back button saves the approve-collect choice before
        // finishing. Without this call a change made on the switch would be lost.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onClick(View v) {
                setCollectResult();
                finish();
            }
        });
        // Order matters. init finds every view, initData then sets swApproveCollect, which would
        // be null before init, and initBrodcast registers the receiver that updates tvYJStatus.
        init();
        initData();
        initBrodcast();
    }

    private void init() {
        notifyTask = new GdzcNotificationTask(this);
        db = new DBHelper(this);
        database = db.getWritableDatabase();
        loadingDialog = new LoadingDialog(this);

        ll3 = (LinearLayout) findViewById(R.id.ll_hrp_setting_3);
        llRecord = (LinearLayout) findViewById(R.id.ll_hrp_setting_record);
        // Org number "11" shows the hrp_3 row and hides the recording row. Every other org number,
        // including null, gets the reverse layout.
        if ("11".equals(LoginMessage.getOrgNo())) {
            ll3.setVisibility(View.VISIBLE);
            llRecord.setVisibility(View.GONE);
        } else {
            ll3.setVisibility(View.GONE);
            llRecord.setVisibility(View.VISIBLE);
        }

        llModifySalaryPwd = (LinearLayout) findViewById(R.id.ll_hrp_setting_modify_salary_pwd);
        llModifySalaryPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetDetailActivity.this,
                        AlterHrpSalaryPwdActivity.class);
                // Request code 1000 makes onActivityResult show the re-login dialog when the
                // screen returns RESULT_OK.
                SetDetailActivity.this.startActivityForResult(intent, 1000);
            }
        });

        llModifyPwd = (LinearLayout) findViewById(R.id.ll_hrp_setting_modify_pwd);
        llModifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetDetailActivity.this,
                        AlterHrpPwdActivity.class);
                // Request code 500 routes a RESULT_OK to the dialog that asks the server to drop
                // the HRP binding.
                SetDetailActivity.this.startActivityForResult(intent, 500);
            }
        });

        swApproveCollect = (Switch) findViewById(R.id.sw_setting_detail_hrp_approve_collect);
        // Only the field changes here. Nothing is persisted until setCollectResult runs on the way
        // out.
        swApproveCollect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isHrpApproveCollect = isChecked;
            }
        });

        sw3 = (Switch) findViewById(R.id.sw_setting_detail_hrp_3);
        sw3.setChecked(defaultCheck);
        // A click listener runs after the switch has already toggled itself, so the dialog sees
        // the new state. Confirming sends the unbind request, and deleteHrpInfoResponseListener
        // persists or rolls back the state. Cancelling restores defaultCheck.
        sw3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SetDetailActivity.this);
                builder.setCancelable(false);
                builder.setMessage("切换HRP3.0开关需要重新绑定账户，是否继续？");
                builder.setTitle("提示！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Map<String, Object> params = new HashMap<>();
                        params.put("opId", LoginMessage.getUserPhone());
                        params.put("orgId", LoginMessage.getOrgId());
                        // Identifies the binding to remove by the user's phone as opId and the org
                        // id. The response listener shows a loading dialog while the request runs.
                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DELETE_HRP_AUTHORIZE_INFO, params, new deleteHrpInfoResponseListener()));

                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Puts the switch back to its last confirmed state, because the click has
                        // already flipped it visually.
                        sw3.setChecked(defaultCheck);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        swRecord = (Switch) findViewById(R.id.sw_setting_detail_hrp_record);
        swRecord.setChecked(defaultRecordCheck);
        swRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is saved at once, before any permission is granted. The preference
                // can therefore read true even if the user later refuses the permissions.
                defaultRecordCheck = swRecord.isChecked();
                AppPreference.putBoolean("hrp_record", defaultRecordCheck);
                if (defaultRecordCheck) {
                    // On Android 11 and above, all-files access is a separate grant. The dialog
                    // only offers to open the system screen, and checkPermissions below runs right
                    // away without waiting for the user's answer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SetDetailActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("提示");
                            builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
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

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                    checkPermissions();
                } else {
                    // Turning recording off unregisters the call listener. No permissions are
                    // revoked.
                    stopCallListener();
                }
            }
        });

        swRecordOpen = (Switch) findViewById(R.id.sw_setting_detail_hrp_record_open);
        swRecordOpen.setChecked(defaultRecordOpenCheck);
        swRecordOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultRecordOpenCheck = swRecordOpen.isChecked();
                // This switch only stores its state. Nothing else in this class reacts to it.
                AppPreference.putBoolean("hrp_record_open", defaultRecordOpenCheck);
            }
        });

        llAttRemind = (LinearLayout) findViewById(R.id.setdetail_att_remind);
        llAttRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(SetDetailActivity.this, GeneralSettingActivity.class);
                startActivity(it);

            }
        });

        setdetail_edit = (TextView) findViewById(R.id.setdetail_edit);
        setdetail_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(SetDetailActivity.this,
                        PersonalInfoActivity.class);
                // The profile screen also uses request code 1000, so a RESULT_OK from it leads
                // into the same re-login dialog as a password change.
                SetDetailActivity.this.startActivityForResult(it, 1000);
            }
        });
        setdetail_pwd = (TextView) findViewById(R.id.setdetail_pwd);
        setdetail_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(SetDetailActivity.this,
                        ResetPwdActivity.class);
                SetDetailActivity.this.startActivityForResult(it, 1000);
            }
        });
        setdetail_aboutus = (TextView) findViewById(R.id.setdetail_aboutus);
        setdetail_aboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(SetDetailActivity.this,
                        AboutUsActivity.class);
                startActivity(it);
            }
        });
        exit_btn = (Button) findViewById(R.id.exit_btn);
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout confirmation. On confirm it wipes the stored user and HRP data,
                // resets permissions and restarts at the login screen with the phone number
                // prefilled.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SetDetailActivity.this);
                builder.setMessage(R.string.wheath_exit);
                builder.setTitle(R.string.title_tip);
                builder.setPositiveButton(R.string.confirm,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The phone and user id are read before clearUserInfo runs,
                                // because both are needed afterwards: the id to unbind the push
                                // alias and the phone for the login screen.
                                String userphone = UserInfo.getUserInfo()
                                        .getPhone();
                                String userId = UserInfo.getUserId();
                                dialog.dismiss();
                                // 用于踢出登录的flag
                                AppPreference.putInt("app_relogin", 0);
                                AppPreference.putBoolean("app_same_device",
                                        false);
                                UserInfo.clearUserInfo();
                                // For org number "22" the push alias, tags and chat logout are
                                // skipped. Every other org has them cleared.
                                if (!"22".equals(LoginMessage.getOrgNo())) {
                                    JPushInterface.deleteAlias(SetDetailActivity.this, 1);
                                    JPushInterface.cleanTags(SetDetailActivity.this, 2);
                                    PushManager.getInstance().unBindAlias(SetDetailActivity.this, userId, true, "2");
                                    //环信
                                    EMClient.getInstance().logout(true);
                                }
                                // Empties the local HRP table so the next account does not inherit
                                // the cached HRP records.
                                database.execSQL("delete from HRP_INFO");
                                AppPreference.putString("salary_pwd_info", "");
                                AppPreference.putString("hrp_user_info", "");
                                AppPreference.putString("hrp_MENU_info", "");
                                AppPreference.putString("hrp_version_info", "");
                                //数据刷新
                                LoginMessage.setNeedRefresh(true);
                                clearAppBadges();
                               // Resets the permission flags through InitAppActivity. The private
                               // initAuthorize in this class is used only by the unbind flow.
                               InitAppActivity.initAuthorize();

                                Intent newIntent = new Intent(
                                        SetDetailActivity.this,
                                        UserLoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes the whole back stack,
                                // so Back on the login screen cannot return to the logged-out
                                // session.
                                newIntent
                                        .addFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                newIntent.putExtra("phone", userphone);
                                SetDetailActivity.this.startActivity(newIntent);
                            }

                        });
                builder.setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });

        tvYJStatus = (TextView) findViewById(R.id.tv_setting_detail_yj_status);
        // Shows the authorization state once at startup. MyBroadcastReceiver updates the text
        // later if authorization arrives while the screen is open.
        tvYJStatus.setText(getString(LoginMessage.getYJAuthority() ? R.string.authority_yes : R.string.authority_no));

        llClearCache = (LinearLayout) findViewById(R.id.ll_setdetail_clearcache);
        llClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the H5 cache through FileUtil. Login state and preferences are
                // untouched.
                FileUtil.clearH5Cache(SetDetailActivity.this);
                ToastUtil.toast(SetDetailActivity.this, "缓存清理完毕！");
            }
        });

        llYJStatus = (LinearLayout) findViewById(R.id.ll_setting_detail_yj_status);
        llYJStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while not yet authorized. The target package must be installed with a
                // version code of at least 40. For example, version 39 gets the upgrade toast, and
                // a missing package gets the install toast.
                if (!LoginMessage.getYJAuthority()) {
                    if (Util.checkPackInfo(SetDetailActivity.this, "com.sydanix.icommunity")) {
                        if (Util.getPackVersionCode(SetDetailActivity.this, "com.sydanix.icommunity") >= 40) {
                            Intent it = new Intent();
                            it.setData(Uri.parse(mUri));
                            it.putExtra("phone", LoginMessage.getUserPhone());
                            it.putExtra("type", "1");
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(it);
                        } else {
                            ToastUtil.toast(SetDetailActivity.this, "友家社区版本太低，请先升级至最新版本！");
                        }
                    } else {
                        ToastUtil.toast(SetDetailActivity.this, "友家社区尚未安装，请先安装！");
                    }
                }
            }
        });

        llSalaryPwd = (LinearLayout) findViewById(R.id.setdetail_salary_pwd);
        // A salary password switch of 1 shows the modify-salary-password row and hides the other
        // row. Any other value does the opposite, so only one of the two entries is visible.
        if (LoginMessage.getSalaryPwdSwitch() == 1) {
            llSalaryPwd.setVisibility(View.GONE);
            llModifySalaryPwd.setVisibility(View.VISIBLE);
        } else {
            llSalaryPwd.setVisibility(View.VISIBLE);
            llModifySalaryPwd.setVisibility(View.GONE);
        }
        llSalaryPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = LoginMessage.getSalaryPwd();
                // With no salary password stored there is nothing to change, so the user gets a
                // toast instead of the edit screen.
                if (StringUtils.isNull(pwd)) {
                    ToastUtil.toast(SetDetailActivity.this, "未设置工资查询密码，无需修改！");
                } else {
                    Intent intent = new Intent(SetDetailActivity.this,
                            AlterSalaryPwdActivity.class);
                    SetDetailActivity.this.startActivityForResult(intent, 1000);
                }
            }
        });

        llHrp = (LinearLayout) findViewById(R.id.ll_setting_detail_hrp);
        // Only the exact string "0" hides the HRP section. Any other value, including null, leaves
        // it visible.
        if ("0".equals(LoginMessage.getIsHrpAuthorized())) {
            llHrp.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the switch from the value captured at construction. Because checked changes still reach
     * the listener, the field is simply written back with the same value.
     */
    private void initData() {
        swApproveCollect.setChecked(isHrpApproveCollect);
    }

    /**
     * 清除应用角标
     */
    private void clearAppBadges() {

        // Delegates to the task created in init.
        notifyTask.clearNotify();

    }


    /**
     * Passing BROADCAST_PERMISSION_DISC means only senders holding that permission can deliver.
     * onDestroy unregisters the receiver, so the two calls must stay paired.
     */
    private void initBrodcast() {
        mReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_DISC);
        registerReceiver(mReceiver, filter, BROADCAST_PERMISSION_DISC, null);
    }

    /**
     * Sets every module permission flag in LoginMessage to false and blanks the identity fields.
     * After a successful unbind this leaves no HRP feature enabled until the next authorization
     * loads fresh values.
     */
    private void initAuthorize() {
        LoginMessage.setRepairApprove(false);
        LoginMessage.setRepairApply(false);
        LoginMessage.setRepairAccept(false);
        LoginMessage.setRepairEvaluate(false);
        LoginMessage.setAssetCheck(false);
        LoginMessage.setAssetsCheck(false);
        LoginMessage.setRepairPolling(false);
        //报修的轮询权限初始化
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

        // The string "0" is the same value init checks to hide the HRP section.
        LoginMessage.setIsHrpAuthorized("0");
        LoginMessage.setIsAdmin(false);
        LoginMessage.setIsAdminSwitch(false);
        LoginMessage.setUserName("");
        LoginMessage.setUserId("");
        LoginMessage.setDeptName("");
        LoginMessage.setVersionMap("");
    }

    /**
     * Unregistering here balances initBrodcast. Closing the database and then its helper releases
     * the handle opened in init.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        if (database != null) {
            database.close();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Writes only when the choice differs from LoginMessage. For example, if the stored value is
     * true and the user switched it off, false is saved to LoginMessage and to
     * hrp_approve_collect, and a refresh is flagged. If nothing changed, nothing is written.
     */
    private void setCollectResult() {
        if (isHrpApproveCollect != LoginMessage.getHrpApproveCollect()) {
            LoginMessage.setHrpApproveCollect(isHrpApproveCollect);
            AppPreference.putBoolean("hrp_approve_collect", isHrpApproveCollect);
            //  需要刷新
            LoginMessage.setNeedRefresh(true);
        }
    }

    @Override
    protected void onActivityResult(int req, int res, @Nullable Intent intent) {
        super.onActivityResult(req, res, intent);
        // Result 1 on request 1 is handled like the back button: save the choice, then finish.
        if (req == 1) {
            if (res == 1) {
                setCollectResult();
                finish();
            }
        } else if (req == 1000) {
            if (res == Activity.RESULT_OK) {
                // The result intent must carry a newPwd extra. It is forwarded to the login screen
                // together with the phone.
                final String newPwd = intent.getExtras().getString("newPwd");
                AlertDialog.Builder builder = new AlertDialog.Builder(SetDetailActivity.this);
                builder.setMessage("修改密码后请重新登陆");
                // The dialog cannot be dismissed and has no cancel button, so the user must log in
                // again.
                builder.setCancelable(false);
                builder.setTitle(R.string.title_tip);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String userphone = UserInfo.getUserInfo().getPhone();
                        dialog.dismiss();
                        // 用于踢出登录的flag
                        AppPreference.putInt("app_relogin", 0);
                        AppPreference.putBoolean("app_same_device", false);
                        // Unlike the logout button, this path clears push, alias and chat sessions
                        // for every org number.
                        JPushInterface.deleteAlias(SetDetailActivity.this, 1);
                        JPushInterface.cleanTags(SetDetailActivity.this, 2);
                        PushManager.getInstance().unBindAlias(SetDetailActivity.this, UserInfo.getUserId(), true, "2");
                        UserInfo.clearUserInfo();
                        EMClient.getInstance().logout(true);
                        database.execSQL("delete from HRP_INFO");
                        AppPreference.putString("salary_pwd_info", "");
                        AppPreference.putString("hrp_user_info", "");
                        AppPreference.putString("hrp_MENU_info", "");
                        AppPreference.putString("hrp_version_info", "");
                        //数据刷新
                        LoginMessage.setNeedRefresh(true);
                        clearAppBadges();
                        InitAppActivity.initAuthorize();

                        Intent newIntent = new Intent(
                                SetDetailActivity.this,
                                UserLoginActivity.class);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        newIntent.putExtra("phone", userphone);
                        newIntent.putExtra("newPwd", newPwd);
                        SetDetailActivity.this.startActivity(newIntent);
                    }
                });
                builder.create().show();
            }
        } else if (req == 500) {
            if (res == Activity.RESULT_OK) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SetDetailActivity.this);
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
                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DELETE_HRP_AUTHORIZE_INFO, params, new deleteHrpInfoResponseListener()));
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * If every permission in necessaryPermissions is already held, the listener starts
     * immediately. Otherwise EasyPermissions asks for them with request code 0, and the answer
     * comes back through onRequestPermissionsResult to onPermissionsGranted.
     */
    private void checkPermissions() {
        try {
            if (EasyPermissions.hasPermissions(this, necessaryPermissions)) { // 有权限，开始监听
                startCallListener();
                requestWritePermission();
            } else { // 没有权限，现在去申请
                EasyPermissions.requestPermissions(this, "请注意，录音报修功能需要开启下列权限", 0, necessaryPermissions);
            }
        } catch (Exception e) {

        }

    }

    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Runs the same two steps as the already-granted branch of checkPermissions.
        startCallListener();
        requestWritePermission();
    }

    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }


    private void requestWritePermission() {
        // Both checks need API 23 or above. Each marker preference is set to "1" before its screen
        // opens, so each system settings screen is offered at most once per install, whatever the
        // user chooses there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //开启系统设置
            if (!Settings.System.canWrite(this) && StringUtils.isNull(AppPreference.getString("sys_write_setting", ""))) {
                AppPreference.putString("sys_write_setting", "1");
                Intent it1 = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(it1, REQUEST_CODE_WRITE_SETTINGS);
            }
            //开启窗口挂件
            if (!Settings.canDrawOverlays(this) && StringUtils.isNull(AppPreference.getString("sys_alert_window", ""))) {
                AppPreference.putString("sys_alert_window", "1");
                Intent it2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(it2, REQUEST_CODE_OVERLAY);
            }
        }

    }

    // 通话监听 - 开始
    private void startCallListener() {
        // The receiver is registered against MainTabActivity.instance rather than this activity,
        // so listening outlives this screen. On devices below API 26 nothing is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // api 26以上的设备
            PhoneStateReceiver.register(MainTabActivity.instance);
        }
    }

    // 通话监听 - 结束
    private void stopCallListener() {
        // Mirrors startCallListener and uses the same MainTabActivity instance, so it unregisters
        // the receiver that was registered there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // api 26以上的设备
            PhoneStateReceiver.unregister(MainTabActivity.instance);
        }
    }

    /**
     * Marks YJ authorization as granted when the broadcast carries both a user phone and a
     * password. The credentials themselves are not stored.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String userPhone = intent.getStringExtra("userPhone");
            String userPassword = intent.getStringExtra("userPassword");
            if (!"".equals(userPhone) && !"".equals(userPassword)) {
                LoginMessage.setYJAuthority(true);
                tvYJStatus.setText(getString(R.string.authority_yes));
            }
        }
    }

    /**
     * Shared by the hrp_3 confirmation and the request-500 result path. It shows a loading dialog
     * for the request and applies or rolls back the switch state.
     */
    private class deleteHrpInfoResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is created in init, so requests can only be sent once init has
            // run.
            loadingDialog.setLoadingText("解除绑定中");
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Dismisses the dialog created in init.
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A response without success or msg throws here and lands in the catch block. The
                // switch is not reset and no toast is shown.
                Boolean result = response.getBoolean("success");
                String msg = response.getString("msg");
                if (result) {
                    // Clears permissions, the HRP table and the cached HRP data. It then flags
                    // OfficeFragment to rebuild its HRP views and stores the switch position as
                    // the new confirmed value before finishing.
                    initAuthorize();
                    database.execSQL("delete from HRP_INFO");
                    OfficeFragment.reloadAllHrpViews = true;
                    clearAppBadges();
                    AppPreference.putString("hrp_user_info", "");
                    AppPreference.putString("hrp_MENU_info", "");
                    AppPreference.putString("hrp_version_info", "");
                    defaultCheck = sw3.isChecked();
                    AppPreference.putBoolean("hrp_3", defaultCheck);
                    setCollectResult();
                    finish();
                } else {
                    // When the server reports failure, the switch goes back to its confirmed
                    // value. The server message is still shown by the toast below.
                    sw3.setChecked(defaultCheck);
                }
                ToastUtil.toast(SetDetailActivity.this, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Any network failure undoes the switch toggle first. The toast then depends on the
            // error type: timeout, server error, or anything else.
            sw3.setChecked(defaultCheck);
            if (error instanceof TimeoutError) {
                Toast.makeText(SetDetailActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(SetDetailActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SetDetailActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
