/*
 * Runs the HRP settings screen: an approval-collect switch, an HRP3.0 switch shown only for
 * organisation number "11", and entries for changing the HRP password and, when enabled, the
 * salary password. The collect switch only changes a field; setCollectResult saves it to
 * LoginMessage and AppPreference when the user leaves by the title back button or the back key.
 * Turning HRP3.0 on or off, or returning RESULT_OK from the password screen, sends a request to
 * delete the user's HRP binding on the server. When that request succeeds,
 * deleteHrpInfoResponseListener saves the new switch state, clears every permission and user
 * field, deletes the local HRP_INFO rows, sets the interface type and finishes with result 1. On
 * refusal or error the HRP3.0 switch goes back to defaultCheck.
 */
package com.sydanix.mobilehrp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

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
import com.sydanix.mobilehrp.AppPreference;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.DBHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * HRP相关设置页面Activity
 */
public class HrpSettingActivity extends BaseActivity {

    private Switch swApproveCollect;
    /**
     * Pending collect value, written by the switch and saved only by setCollectResult.
     */
    private Boolean isHrpApproveCollect;
    private LinearLayout ll3;
    private LinearLayout llModifySalaryPwd;
    private Switch sw3;
    /**
     * Last confirmed HRP3.0 state; the switch is set back to this whenever a change is cancelled
     * or fails, and it is updated only after a successful unbinding.
     */
    private boolean defaultCheck;
    private LinearLayout llModifyPwd;
    private SQLiteDatabase database;
    private DBHelper db;

    private LoadingDialog loadingDialog;

    /**
     * Both values are read when the object is built, before onCreate, so they reflect the stored
     * state at the moment the screen opens.
     */
    public HrpSettingActivity() {
        isHrpApproveCollect = LoginMessage.getHrpApproveCollect();
        defaultCheck = AppPreference.getBoolean("hrp_3", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrp_setting);
        setLeftTitle("HRP相关设置");
        // The title back button saves the collect value before closing, the same as the back key
        // in onKeyDown.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onClick(View v) {
                setCollectResult();
                finish();
            }
        });
        init();
        initData();
    }

    private void init() {
        db = new DBHelper(this);
        database = db.getWritableDatabase();

        loadingDialog = new LoadingDialog(this);

        ll3 = (LinearLayout) findViewById(R.id.ll_hrp_setting_3);
        // The HRP3.0 row is shown only when the organisation number is exactly "11".
        if ("11".equals(LoginMessage.getOrgNo())) {
            ll3.setVisibility(View.VISIBLE);
        } else {
            ll3.setVisibility(View.GONE);
        }

        llModifySalaryPwd = (LinearLayout) findViewById(R.id.ll_hrp_setting_modify_salary_pwd);
        // The salary password entry is shown only when the switch value is 1.
        if (LoginMessage.getSalaryPwdSwitch() == 1) {
            llModifySalaryPwd.setVisibility(View.VISIBLE);
        } else {
            llModifySalaryPwd.setVisibility(View.GONE);
        }
        llModifySalaryPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HrpSettingActivity.this, AlterHrpSalaryPwdActivity.class);
                startActivityForResult(intent, 1000);
            }
        });

        llModifyPwd = (LinearLayout) findViewById(R.id.ll_hrp_setting_modify_pwd);
        llModifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HrpSettingActivity.this, AlterHrpPwdActivity.class);
                // Request code 500 is the only one onActivityResult acts on.
                startActivityForResult(intent, 500);
            }
        });

        swApproveCollect = (Switch) findViewById(R.id.sw_setting_detail_hrp_approve_collect);
        swApproveCollect
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Only the field changes here; nothing is saved until setCollectResult
                        // runs.
                        isHrpApproveCollect = isChecked;
                    }
                });

        sw3 = (Switch) findViewById(R.id.sw_setting_detail_hrp_3);
        sw3.setChecked(defaultCheck);
        // A click listener fires only on user taps, so the setChecked calls that restore
        // defaultCheck do not show this dialog again. By the time it fires the switch already
        // holds the requested state, which onSuccess reads.
        sw3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HrpSettingActivity.this);
                // The dialog cannot be dismissed by touching outside, so the user must confirm or
                // cancel, and cancel restores the switch.
                builder.setCancelable(false);
                builder.setMessage("切换HRP3.0开关需要重新绑定账户，是否继续？");
                builder.setTitle("提示！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //删除对应机构用户hrp账户
                        Map<String, Object> params = new HashMap<>();
                        // The server identifies the binding by the user's phone as opId and the
                        // organisation id.
                        params.put("opId", LoginMessage.getUserPhone());
                        params.put("orgId", LoginMessage.getOrgId());
                        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_DELETE_HRP_AUTHORIZE_INFO, params, new deleteHrpInfoResponseListener());
                        Netroid.addRequest(request);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sw3.setChecked(defaultCheck);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    private void initData() {
        swApproveCollect.setChecked(isHrpApproveCollect);

    }

    //把所有权限清空
    private void initAuthorize() {
        // Sets every permission flag in LoginMessage to false, marks HRP as not authorized with
        // "0", and empties the user name, user id, department and version map; it runs only after
        // the server confirms the unbinding.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
        if (db != null) {
            db.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a password change that returned RESULT_OK leads here. The dialog has just an OK
        // button and cannot be cancelled, so the unbinding request is always sent.
        if (requestCode == 500 && resultCode == RESULT_OK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("修改密码后需要重新绑定账户");
            builder.setTitle("提示！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //删除对应机构用户hrp账户
                    Map<String, Object> params = new HashMap<>();
                    params.put("opId", LoginMessage.getUserPhone());
                    params.put("orgId", LoginMessage.getOrgId());
                    JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_DELETE_HRP_AUTHORIZE_INFO, params, new deleteHrpInfoResponseListener());
                    Netroid.addRequest(request);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void setCollectResult() {
        // Saves only a changed value, both to the session and to preferences, and sets the refresh
        // flag in LoginMessage.
        if (isHrpApproveCollect != LoginMessage.getHrpApproveCollect()) {
            LoginMessage.setHrpApproveCollect(isHrpApproveCollect);
            AppPreference
                    .putBoolean("hrp_approve_collect", isHrpApproveCollect);
            LoginMessage.setNeedRefresh(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled, so a held key saves and finishes once and not
        // on each repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setCollectResult();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows a loading dialog while the unbind request runs and closes it in onFinish, then applies
     * or undoes the HRP3.0 change depending on the response.
     */
    private class deleteHrpInfoResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setLoadingText("解除绑定中");
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject json) {
            try {
                // A missing "success" or "msg" key throws, and the catch below restores the switch
                // to defaultCheck.
                Boolean success = json.getBoolean("success");
                String msg = json.getString("msg");
                if (success) {
                    // The switch's current state is the one the user asked for, so it becomes the
                    // new confirmed value and is stored under "hrp_3".
                    defaultCheck = sw3.isChecked();
                    AppPreference.putBoolean("hrp_3", defaultCheck);
                    //清空用户权限
                    initAuthorize();

                    // Removes every locally stored HRP account row, so the account must be bound
                    // again.
                    database.execSQL("delete from HRP_INFO");
                    if (defaultCheck) {
                        // Interface type 3 goes with HRP3.0 on and 2 with it off.
                        LoginMessage.setOrgInterfaceType(3);
                    } else {
                        LoginMessage.setOrgInterfaceType(2);
                    }
                    // Result code 1 tells the calling screen that the HRP binding was removed.
                    setResult(1);
                    finish();
                } else {
                    sw3.setChecked(defaultCheck);
                }
                // The server's message is shown both when the unbinding succeeds and when it is
                // refused.
                ToastUtil.toast(HrpSettingActivity.this, msg);
            } catch (Exception e) {
                e.printStackTrace();
                sw3.setChecked(defaultCheck);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // The toast text depends on the error type: timeout, server error, or any other
            // failure.
            if (error instanceof TimeoutError) {
                Toast.makeText(HrpSettingActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(HrpSettingActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(HrpSettingActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            sw3.setChecked(defaultCheck);
        }
    }
}
