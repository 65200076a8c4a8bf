/*
 * Settings screen for HRP options: it sets whether HRP approvals are collected, opens the HRP
 * password and salary password screens, and switches HRP 3.0 mode on or off. The collect switch
 * only edits a field, and setCollectResult copies that field into LoginMessage and preferences
 * when the user leaves by the back key or the title's back control. Flipping the 3.0 switch and
 * confirming, or returning successfully from the password screen, sends a request to the server to
 * delete the HRP binding. deleteHrpInfoResponseListener then either commits the new mode, wipes
 * local HRP state and closes the screen, or puts the switch back to defaultCheck.
 */
package com.sydanix.mobileoffice.ui.setting;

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
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.AlterHrpPwdActivity;
import com.sydanix.mobilehrp.ui.AlterHrpSalaryPwdActivity;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.ui.main.OfficeFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HrpSettingActivity extends BaseActivity {
    
    /**
     * Shown by the response listener while the unbind request runs, and dismissed when it
     * finishes.
     */
    private LoadingDialog loadingDialog;
    
    /**
     * Opened in init and used in onSuccess to clear HRP_INFO; onDestroy closes it and then the
     * helper.
     */
    private SQLiteDatabase database;
    private DBHelper db;
    
    private LinearLayout ll3;
    private LinearLayout llModifyPwd;
    private LinearLayout llModifySalaryPwd;

    private Switch swApproveCollect;
    private Switch sw3;
    
    /**
     * Field initializers run when the activity object is built, before onCreate, so both values
     * reflect LoginMessage and preferences at that moment. This one is a working copy that the
     * collect switch edits, and it is saved only by setCollectResult.
     */
    private Boolean isHrpApproveCollect = LoginMessage.getHrpApproveCollect();
    /**
     * Last committed HRP 3.0 state. The switch is reset to it whenever an unbind is cancelled or
     * fails, and it changes only after the server reports success.
     */
    private boolean defaultCheck = AppPreference.getBoolean("hrp_3", false);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrp_setting);
        setLeftTitle("HRP相关设置");
        // The title-bar back control takes the same path as the back key, so a changed collect
        // setting is saved either way.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onClick(View v) {
                setCollectResult();
                finish();
            }
        });
        // initData reads swApproveCollect, which init finds, so the order matters.
        init();
        initData();
    }

    private void init(){

        db = new DBHelper(this);
        database = db.getWritableDatabase();

        loadingDialog = new LoadingDialog(this);

        ll3 = (LinearLayout)findViewById(R.id.ll_hrp_setting_3);
        // The HRP 3.0 row is shown only when the organisation number is "11". Otherwise it is
        // hidden, though its switch is still wired below.
        if("11".equals(LoginMessage.getOrgNo())){
            ll3.setVisibility(View.VISIBLE);
        } else {
            ll3.setVisibility(View.GONE);
        }

        llModifySalaryPwd = (LinearLayout)findViewById(R.id.ll_hrp_setting_modify_salary_pwd);
        // The salary password row is shown only when the switch value equals 1.
        if(LoginMessage.getSalaryPwdSwitch() == 1){
            llModifySalaryPwd.setVisibility(View.VISIBLE);
        } else {
            llModifySalaryPwd.setVisibility(View.GONE);
        }
        llModifySalaryPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HrpSettingActivity.this, AlterHrpSalaryPwdActivity.class);
                // onActivityResult acts only on request code 500, so returning from this screen
                // with code 1000 triggers nothing here.
                startActivityForResult(intent, 1000);
            }
        });

        llModifyPwd = (LinearLayout)findViewById(R.id.ll_hrp_setting_modify_pwd);
        llModifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HrpSettingActivity.this, AlterHrpPwdActivity.class);
                // Request code 500 is the one onActivityResult checks before prompting for an
                // unbind after a password change.
                startActivityForResult(intent, 500);
            }
        });

        swApproveCollect  = (Switch)findViewById(R.id.sw_setting_detail_hrp_approve_collect);
        swApproveCollect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Nothing is persisted here; the value waits for setCollectResult.
                isHrpApproveCollect = b;
            }

        });

        sw3  = (Switch)findViewById(R.id.sw_setting_detail_hrp_3);
        sw3.setChecked(defaultCheck);
        // This uses a click listener because Switch has already flipped when the click arrives.
        // sw3.isChecked() then holds the requested state and defaultCheck the old one. For
        // example, if defaultCheck is false and the user taps, isChecked() is true; Cancel sets it
        // back to false. Calling setChecked from code does not fire this listener, so a revert
        // never reopens the dialog.
        sw3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder( HrpSettingActivity.this);
                // The dialog can't be cancelled, so the user must pick a button; otherwise the
                // switch could stay flipped with no request sent.
                builder.setCancelable(false);
                builder.setMessage("切换HRP3.0开关需要重新绑定账户，是否继续？");
                builder.setTitle("提示！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int p2) {
                        dialog.dismiss();
                        // The payload is the user's phone as opId plus orgId, the same as on the
                        // password-change path.
                        Map<String,Object> m = new HashMap<String,Object>();
                        m.put("opId", LoginMessage.getUserPhone());
                        m.put("orgId", LoginMessage.getOrgId());
                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_DELETE_HRP_AUTHORIZE_INFO, m, new deleteHrpInfoResponseListener()));
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int p2) {
                        dialog.dismiss();
                        sw3.setChecked(defaultCheck);
                    }
                });
                builder.create().show();
            }
        });

    }
    
    private void initData(){
        // Called after the listener is attached, so any change the listener sees writes the same
        // value back into the field.
        swApproveCollect.setChecked(isHrpApproveCollect);
    }


    /**
     * Clears every permission flag listed in LoginMessage, marks HRP as unauthorized with "0",
     * drops the admin flags and empties the user name, id, dept name and version map. The session
     * then holds no HRP identity or permissions until the account is bound again.
     */
    private void initAuthorize() {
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
        // The database is closed before the helper that opened it.
        if (database != null) {
            database.close();
        }
        if(db != null){
            db.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 500 with RESULT_OK is handled. The dialog has only an OK button and
        // can't be cancelled, so a successful password change always leads to the unbind request.
        // On success sw3.isChecked() still equals defaultCheck, so hrp_3 and the interface type
        // are rewritten with unchanged values.
        if(requestCode == 500 && resultCode == RESULT_OK){
            AlertDialog.Builder builder = new AlertDialog.Builder( HrpSettingActivity.this );
            builder.setCancelable( false );
            builder.setMessage( "修改密码后需要重新绑定账户" );
            builder.setTitle( "提示！" );
            builder.setPositiveButton( "确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int p2) {
                    dialog.dismiss();
                    Map<String,Object> m = new HashMap<String,Object>();
                    m.put( "opId", LoginMessage.getUserPhone() );
                    m.put( "orgId", LoginMessage.getOrgId() );
                    Netroid.addRequest( new JsonObjectPostRequest( AppConfig.NetWork.URI_DELETE_HRP_AUTHORIZE_INFO, m, new deleteHrpInfoResponseListener() ) );
                }
            } );
            builder.create().show();
        }
    }

    private void setCollectResult(){
        // Writes only when the value differs, so NeedRefresh is set only on a real change.
        if(isHrpApproveCollect != LoginMessage.getHrpApproveCollect()){
            LoginMessage.setHrpApproveCollect(isHrpApproveCollect);
            AppPreference.putBoolean("hrp_approve_collect", isHrpApproveCollect);
            LoginMessage.setNeedRefresh(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is handled here; repeats from a held key go
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setCollectResult();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * One listener serves both unbind entry points: onPreExecute shows the loading dialog and
     * onFinish dismisses it.
     */
    private class deleteHrpInfoResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setLoadingText( "解除绑定中" );
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                // getBoolean and getString throw a JSONException if a key is missing or has the
                // wrong type. The catch below then reverts the switch.
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if(success) {
                    // Commits the switch's requested state, both in the field and in preferences.
                    defaultCheck = sw3.isChecked();
                    AppPreference.putBoolean("hrp_3", defaultCheck);
                    initAuthorize();
                    // Removes every row from the local HRP_INFO table.
                    database.execSQL("delete from HRP_INFO");
                    // Interface type 3 when HRP 3.0 is on, 2 when it is off.
                    if(defaultCheck){
                        LoginMessage.setOrgInterfaceType(3);
                    } else {
                        LoginMessage.setOrgInterfaceType(2);
                    }
                    OfficeFragment.reloadAllHrpViews = true;
                    com.sydanix.mobileoffice.AppPreference.putString( "hrp_user_info", "" );
                    com.sydanix.mobileoffice.AppPreference.putString( "hrp_MENU_info", "" );
                    // RESULT_FIRST_USER tells the calling screen that the binding was cleared
                    // before this one closes.
                    setResult(RESULT_FIRST_USER);
                    finish();
                } else {
                    sw3.setChecked(defaultCheck);
                }
                // The server's msg is shown on both success and refusal.
                ToastUtil.toast(HrpSettingActivity.this, msg);
            } catch (Exception e) {
                e.printStackTrace();
                sw3.setChecked(defaultCheck);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError( error );
            // Chooses the message by error type, then reverts the switch to the committed state.
            if(error instanceof TimeoutError){
                Toast.makeText( HrpSettingActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT ).show();
            }else if(error instanceof ServerError){
                Toast.makeText( HrpSettingActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT ).show();
            }else{
                Toast.makeText( HrpSettingActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT ).show();
            }
            sw3.setChecked(defaultCheck);
        }
    }
}
