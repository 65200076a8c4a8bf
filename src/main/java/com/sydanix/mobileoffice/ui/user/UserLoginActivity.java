/*
 * Drives the login screen: it collects a phone number and either a password or an SMS code, posts
 * a Netroid JSON request, and hands every login reply to LoginResponseListener. That listener
 * sends the user to a password-reset prompt, the main tab screen, or an employee/organisation
 * picker. The loginType field links the two ends: the login button reads it to pick the request,
 * and the reply handler reads it again to decide where the plain password in mPwd comes from. A
 * login can also start from a permission-guarded broadcast or from a fixed experience account.
 * After a code is sent, the get-code button gives way to a 60-step countdown run by a main-thread
 * Handler.
 */
package com.sydanix.mobileoffice.ui.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.TelecomUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.GeneralWebActivity;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.Employee;
import com.sydanix.mobileoffice.data.Org;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.MainTabActivity;
import com.sydanix.mobileoffice.util.Encrypt;
import com.sydanix.mobileoffice.util.Util;
import com.hyphenate.easeui.controller.EaseUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.crypto.hash.SimpleHash;
import org.apache.shiro.util.ByteSource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity {
	/**
	 * Used both to read the launching intent and as the extra name in the intent this screen fires
	 * at mUri.
	 */
	public static final String EXTRA_PHONE="phone";
	public static final String EXTRA_TYPE="type";
    /**
     * Created and registered in initBrodcast and unregistered in onDestroy, so those two calls
     * must stay paired.
     */
    private MyBroadcastReceiver mReceiver;
    /**
     * The only action the receiver's IntentFilter accepts.
     */
    private static final String BROADCAST_ACTION_DISC = "kx.com.ecan.icommunity.sign";
    /**
     * Passed to registerReceiver, so only senders holding this permission can reach
     * MyBroadcastReceiver.
     */
    private static final String BROADCAST_PERMISSION_DISC = "com.sydanix.icommunity.permissions.MY_BROADCAST";
    /**
     * Data URI of the intent launched from tvYoujia once the package check passes.
     */
    private String mUri = "kx://com.sydanix.icommunity/sign";
    private EditText mPhoneEt, mPasswordEt,etLoginCode;
    private Button mLoginBtn;
    private TextView mExpLoginTv, mInviteJoinTv,tvYoujia,tvForget,tvLoginGetCode,tvLoginTime;
    private TextView tvLoginTypeSms, tvLoginTypePwd;
    private LinearLayout llLoginPwd, llLoginCode;
    private ImageView imgvPhoneClear, imgvPwdChange;
    /**
     * A type of "1" makes initView open ResetPwdActivity straight away.
     */
    private String mPhone,mType;
    /**
     * Plain-text password, set from the intent, the typed field, the broadcast, the experience
     * click or the decrypted SMS key; LoginResponseListener checks it with Util.isStrongPwd and
     * stores it in UserInfo.
     */
    private String mPwd;
    /**
     * Either "pwd" or "sms"; the two mode TextViews switch it, and both the login button and
     * onSuccess branch on it.
     */
    private String loginType = "pwd";
    private LoadingDialog mLoadingDialog;
    private ArrayList<Employee> employeeList;
    /**
     * Resolves to the inner Runnable class at the bottom of this file, not java.util.TimerTask,
     * since that class is not imported.
     */
    private TimerTask mTimerTask = new TimerTask();
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, the main
     * thread, so TimerTask.run executes there and may update views.
     */
    private Handler mHandler = new Handler() ;
    /**
     * Extras are read before initView because initView prefills the fields from mPhone and mPwd
     * and checks mType. On first install a web page opens with request 0, and onActivityResult
     * closes this screen if that page returns result 5.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        mPhone = getIntent().getStringExtra(EXTRA_PHONE);
        mPwd= getIntent().getStringExtra("newPwd");
        mType=getIntent().getStringExtra(EXTRA_TYPE);
        initView();
        initBrodcast();
        if (AppPreference.getBoolean("app_first_install", true)) {
			Intent intent = new Intent();
			intent.setClass(this, GeneralWebActivity.class);
			intent.putExtra("webUrl", "/MOPW/html/app/loadinfo.html?type=app");
			startActivityForResult(intent, 0);
		}
    }

    /**
     * Only the phone and password are refreshed here; mType is not read again, so a type of "1"
     * does not reopen the reset screen on a reused instance.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPhone = intent.getStringExtra(EXTRA_PHONE);
        mPwd= intent.getStringExtra("newPwd");
        mPhoneEt.setText(mPhone);
        mPasswordEt.setText(StringUtils.isNull(mPwd) ? "": mPwd);
        mPasswordEt.requestFocus();
    }
    /**
     * 初始化界面
     */
    private void initView() {
    	// The prefill at the end of this method must stay after every findViewById, because
    	// setText on mPhoneEt fires its watcher, which touches imgvPhoneClear. The mode toggles
    	// refer to llLoginPwd and llLoginCode before they are found, which is fine since those
    	// views are only used on click.
    	mLoadingDialog = new LoadingDialog(this);
        mExpLoginTv = (TextView) findViewById(R.id.exp_login_tv);
        mExpLoginTv.setOnClickListener(new ExpUserLoginListener());
        tvYoujia = (TextView) findViewById(R.id.tv_login_youjia);
        tvYoujia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two gates before launching mUri: the package must be installed and its version
                // code must be at least 40, otherwise a toast explains which check failed. The
                // launched intent carries an empty phone and type "0" and needs
                // FLAG_ACTIVITY_NEW_TASK.
                if(Util.checkPackInfo(UserLoginActivity.this,"com.sydanix.icommunity")){
                    if (Util.getPackVersionCode(UserLoginActivity.this, "com.sydanix.icommunity") >= 40) {
                        Intent intent=new Intent();
                        intent.setData(Uri.parse(mUri));
                        intent.putExtra(EXTRA_PHONE, "");
                        intent.putExtra(EXTRA_TYPE, "0");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else {
                        ToastUtil.toast(UserLoginActivity.this,"友家社区版本太低，请先升级至最新版本！");
                    }
                }else {
                    ToastUtil.toast(UserLoginActivity.this,"友家社区尚未安装，请先安装！");
                }
            }
        });

        mInviteJoinTv = (TextView) findViewById(R.id.invite_join_tv);
        mInviteJoinTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(UserLoginActivity.this, InviteValidateActivity.class);
                startActivity(intent);


            }
        });

        mPhoneEt = (EditText) findViewById(R.id.phone_et);
        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon and uses the regular typeface; any text shows
                // the icon and bolds the field.
                if ("".equals(String.valueOf(s))) {
                 imgvPhoneClear.setVisibility(View.GONE);
                    mPhoneEt.setTypeface(Typeface.DEFAULT);
                } else {
                 imgvPhoneClear.setVisibility(View.VISIBLE);
                    mPhoneEt.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        });
        mPasswordEt = (EditText) findViewById(R.id.password_et);
        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("".equals(String.valueOf(s))) {
                    mPasswordEt.setTypeface(Typeface.DEFAULT);
                } else {
                    mPasswordEt.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        });
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // SMS mode posts the phone and code to URI_LOGIN_BY_SMS; password mode posts a
                // hashed password to URI_EXP_USER_LOGIN. Only the code or password is checked for
                // emptiness; the phone text is sent as typed.
                if("sms".equals(loginType)){
                	if(!validateSms()) return;
                	String phone = mPhoneEt.getText().toString();
                	String smsCode=etLoginCode.getText().toString();
                	Map<String, Object> loginRequestMap = new HashMap<>();
                	loginRequestMap.put("phone", phone);
                	loginRequestMap.put("smsCode", smsCode);
                	Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LOGIN_BY_SMS, loginRequestMap, new LoginResponseListener()));
                }else{
                	if(!validate()) return;

                	String phone = mPhoneEt.getText().toString();
                	String pwd = mPasswordEt.getText().toString();
                	// The plain text is kept because the reply handler checks its strength and
                	// saves it, while only the hash goes over the network.
                	mPwd=pwd;
                	// Shiro SimpleHash with MD5 and 2 iterations, hashing Encrypt.md5(pwd) with a
                	// salt of the phone text followed by Encrypt.md5(pwd), output as hex. For
                	// phone "13800000000" and password "abc" the salt is "13800000000" +
                	// Encrypt.md5("abc"). MyBroadcastReceiver derives the hash the same way, so
                	// change both together.
                	String encryptedPwd = new SimpleHash("md5",
                			Encrypt.md5(pwd), ByteSource.Util.bytes(phone + Encrypt.md5(pwd)), 2).toHex();

                	Map<String, Object> loginRequestMap = new HashMap<>();
                	loginRequestMap.put("phone", phone);
                	loginRequestMap.put("encryptedPwd", encryptedPwd);
                	// Sent as a constant "1" here and in the broadcast path.
                	loginRequestMap.put("isStrong", "1");
                	Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_EXP_USER_LOGIN, loginRequestMap, new LoginResponseListener()));
                }

            }

            // An empty password shakes the field and shows a toast, and the request is not sent.
            private boolean validate() {
                if (TextUtils.isEmpty(mPasswordEt.getText().toString())) {
                    ToastUtil.shakeAndToast(UserLoginActivity.this, mPasswordEt,getString(R.string.warn_empty_password));
                    return false;
                }
                return true;
            }
            // Same rule for the SMS code field.
            private boolean validateSms(){
            	if (TextUtils.isEmpty(etLoginCode.getText().toString())) {
                    ToastUtil.shakeAndToast(UserLoginActivity.this, etLoginCode,getString(R.string.warn_empty_sms_validate_code));
                    return false;
                }
                return true;
            }
        });

        tvForget = (TextView) findViewById(R.id.tv_user_login_forget);
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserLoginActivity.this,ResetPwdActivity.class);
                // Request code 1 lets onActivityResult copy the returned phone and new password
                // into the fields.
                startActivityForResult(intent,1);
            }
        });


        // 手机号
        imgvPhoneClear = (ImageView) findViewById(R.id.imgv_login_phone_clear);
        imgvPhoneClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the phone watcher, which hides this icon again.
                mPhoneEt.setText("");
            }
        });


        // --------------------密码------------------------------------
        imgvPwdChange = (ImageView) findViewById(R.id.imgv_login_pwd_change);
        imgvPwdChange.setOnClickListener(new HideSwitchListener(mPasswordEt));

        // 短信登录和密码登录
        tvLoginTypeSms = (TextView) findViewById(R.id.tv_login_type_sms);
        // Switching to SMS hides the password row and shows the code row, and swaps the toggles so
        // only the other mode is offered.
        tvLoginTypeSms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginType = "sms";
                tvLoginTypeSms.setVisibility(View.GONE);
                tvLoginTypePwd.setVisibility(View.VISIBLE);
                llLoginPwd.setVisibility(View.GONE);
                llLoginCode.setVisibility(View.VISIBLE);
            }
        });
        tvLoginTypePwd = (TextView) findViewById(R.id.tv_login_type_pwd);
        tvLoginTypePwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginType = "pwd";
                tvLoginTypeSms.setVisibility(View.VISIBLE);
                tvLoginTypePwd.setVisibility(View.GONE);
                llLoginPwd.setVisibility(View.VISIBLE);
                llLoginCode.setVisibility(View.GONE);
            }
        });

        llLoginPwd = (LinearLayout) findViewById(R.id.ll_login_pwd);
        llLoginCode = (LinearLayout) findViewById(R.id.ll_login_code);
        etLoginCode = (EditText) findViewById(R.id.et_login_code);
        etLoginCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("".equals(String.valueOf(s))) {
                    etLoginCode.setTypeface(Typeface.DEFAULT);
                } else {
                    etLoginCode.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        });

        // 获取验证码
        tvLoginGetCode = (TextView) findViewById(R.id.tv_login_get_code);
        tvLoginGetCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone must pass TelecomUtil's check before a code is requested; this request
                // names the field "userPhone", unlike the login request's "phone".
                String phone = String.valueOf(mPhoneEt.getText());
                if (!TelecomUtil.isValidSimpleCellPhoneNumer(phone)) {
                    ToastUtil.shakeAndToast(UserLoginActivity.this, mPhoneEt, getString(R.string.warn_invalid_input_phone));
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("userPhone", phone);
                // On success the listener starts mTimerTask's countdown.
                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LOGIN_SEND_SMS, map, new GetLoginPwdSendSmsResponseListener()));
            }
        });

        tvLoginTime = (TextView) findViewById(R.id.tv_login_time);

        // 屏蔽空格
        setEditTextInhibitInputSpace(mPasswordEt);

        // Prefill happens only when a phone extra came in; a missing password becomes an empty
        // field, and focus moves to it so the user can type or confirm.
        if (!StringUtils.isNull(mPhone)) {
            mPhoneEt.setText(mPhone);
            mPasswordEt.setText(StringUtils.isNull(mPwd) ? "": mPwd);
            mPasswordEt.requestFocus();
        }
        // Opens the reset screen with request code 1 as soon as the layout is ready.
        if("1".equals(mType)){
            Intent intent = new Intent();
            intent.setClass(UserLoginActivity.this,ResetPwdActivity.class);
            startActivityForResult(intent,1);
            
        }
    }
    /**
     * With a null scheduler, onReceive runs on the main thread, so it can post Netroid requests
     * and touch the UI like a click handler.
     */
    private void initBrodcast(){
        mReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_DISC);
        registerReceiver(mReceiver, filter,BROADCAST_PERMISSION_DISC, null);
    }

    /**
     * 屏蔽EditText空格
     * @param editText
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        // Returning "" drops the insertion and null keeps it. Only an insertion equal to exactly "
        // " is dropped: typing a single space is blocked, but pasting "a b" passes whole.
        // setFilters replaces any filters already on the EditText, including a length limit set in
        // the layout.
        InputFilter filter=new InputFilter() {            public CharSequence filter(CharSequence source,
                                                                                    int start, int end, Spanned dest, int dstart, int dend) {
            if (source.equals(" "))

                return "";
            return null;
        } };
        editText.setFilters(new InputFilter[]{filter});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the first-install page launched in onCreate; result code 5 from it closes
        // the login screen as well.
        if (requestCode == 0 && resultCode == 5) {
			 finish();
		}
        // Request 1 comes from ResetPwdActivity, launched from three places here; on RESULT_OK the
        // returned "newPwd" and "phone" fill the fields, and the user still has to tap login.
        if(requestCode==1&&resultCode==RESULT_OK){
        	Bundle bundle = data.getExtras();
        	String newPwd=bundle.getString("newPwd");
        	String phone=bundle.getString("phone");
        	mPasswordEt.setText(newPwd);
        	mPhoneEt.setText(phone);
        }
    }


    /**
     * 点击密码可见，不可见
     */
    private class HideSwitchListener implements View.OnClickListener {
        /**
         * The EditText's tag stores the state as FLAG_HIDE or FLAG_SHOW. With no tag yet, the
         * first tap takes the else branch and reveals the password.
         */
        private EditText mInputEt;

        private static final String FLAG_HIDE = "0";
        private static final String FLAG_SHOW = "1";

        private HideSwitchListener(EditText et) {
            mInputEt = et;
        }

        @Override
        public void onClick(View v) {
            if (FLAG_SHOW.equals(mInputEt.getTag())) {
                mInputEt.setTag(FLAG_HIDE);
                ((ImageView) v).setImageResource(R.mipmap.ic_modifypwd_viewoff);
                // The class flag is ORed in because a variation alone does not form a complete
                // input type.
                mInputEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                mInputEt.setTag(FLAG_SHOW);
                ((ImageView) v).setImageResource(R.mipmap.ic_modifypwd_view);
                mInputEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
        }
    }


    /**
     * Sets mPwd to a fixed value before posting with no parameters, so the strength check and the
     * saved UserInfo use that value.
     */
    private class ExpUserLoginListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mPwd = "YOUR_EXP_USER_PASSWORD";
            logger.debug("=="+AppConfig.NetWork.URI_EXP_USER_EXP_LOGIN);
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_EXP_USER_EXP_LOGIN, null, new LoginResponseListener()));
        }

    }

    /**
     * Shared by all four login paths; the loading dialog opens in onPreExecute and closes in
     * onFinish.
     */
    private class LoginResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mLoadingDialog.dismiss();
        }

        /**
         * A false "success" toasts the server's "msg". When it is true, SMS mode first replaces
         * mPwd with the 3DES decryption of data.key, and then the password strength check runs.
         * Any missing required key throws JSONException, which ends in the generic failure toast.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (response.getBoolean("success")) {
                    JSONObject dataJo = response.getJSONObject("data");
                    JSONObject userJo = dataJo.getJSONObject("user");
                    if("sms".equals(loginType)){
                    	//加密后的key
                    	String key=dataJo.optString("key");
                    	mPwd =Encrypt.get3DESDecrypt(key, "YOUR_3DES_KEY");
                    }
                    // A rejected password shows a dialog that cannot be cancelled; its button
                    // opens ResetPwdActivity with request 1. The return comes before the session
                    // id is set or any UserInfo is saved.
                    if(!Util.isStrongPwd(mPwd,2)){
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserLoginActivity.this);
                        builder.setTitle("提醒");
                        builder.setMessage("当前密码过于简单，请重置密码");
                        builder.setCancelable(false);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(UserLoginActivity.this,ResetPwdActivity.class);
                                startActivityForResult(intent,1);
                            }
                        });
                        builder.create().show();
                        return;
                    }

                    // The session id is stored before the employee list is read, so it is set even
                    // when that list is empty.
                    LoginMessage.setSessionId(userJo.optString("userToken"));
                    JSONArray employeeJa = dataJo.getJSONArray("employees");
                    employeeList = JsonUtil.toBeanList(employeeJa, Employee.class);
                    // With no employees the user stays on this screen after a toast.
                    if (employeeList.size() <= 0) {
                        ToastUtil.toast(UserLoginActivity.this, R.string.empty_employee);
                        mLoadingDialog.dismiss();
                    } else {
                        // Exactly one employee: the UserInfo gets that employee and a single Org
                        // built from its fields, with a null HRP id or unit id stored as "". Both
                        // the EaseUI instance and its profile provider must be non-null before the
                        // user is saved there. Then the main tab opens and this screen finishes.
                        if (employeeList.size() == 1) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUserId(userJo.getString("opId"));
                            userInfo.setName(userJo.getString("name"));
                            userInfo.setPhone(userJo.getString("phone"));
                            userInfo.setPwd(mPwd);
                            // isNull turns a missing key or a JSON null into a Java null, so
                            // getString only runs when a value is present.
                            userInfo.setIconUrl(userJo.isNull("iconUrl") ? null : userJo.getString("iconUrl"));
                            userInfo.setPersonalizedSignature(userJo.isNull("personalizedSignature") ? null : userJo.getString("personalizedSignature"));
                            Employee employee = employeeList.get(0);
                            userInfo.setEmployee(employee);
                            List<Org> orgs = new ArrayList<>();
                            Org org = new Org();
                            org.setOpId(employee.getOrgId());
                            org.setOrgNum(employee.getOrgNum());
                            org.setOrgName(employee.getOrgName());
                            org.setHrpId(StringUtils.isNull(employee.getHrpId())?"":employee.getHrpId());
                            org.setHrpUnitId(StringUtils.isNull(employee.getHrpUnitId())?"":employee.getHrpUnitId());
                            orgs.add(org);
                            userInfo.setOrgs(orgs);
                            userInfo.saveUserInfo();
                            if (EaseUI.getInstance() != null) {
                                if (EaseUI.getInstance().getUserProfileProvider() != null) {
                                    EaseUI.getInstance().getUserProfileProvider().saveUser(employee.getIm(), employee.getName(), userInfo.getIconUrl(),employee.getOpId());
                                }
                            }
                            Intent intent = new Intent(UserLoginActivity.this, MainTabActivity.class);
                            startActivity(intent);
                            UserLoginActivity.this.finish();
                        } else {
                            // Several employees, for example an array of 3: the user is saved
                            // without an employee or orgs, and the whole list goes to
                            // EmployeeOrgChooseActivity for the choice.
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUserId(userJo.getString("opId"));
                            userInfo.setName(userJo.getString("name"));
                            userInfo.setPhone(userJo.getString("phone"));
                            userInfo.setPwd(mPwd);
                            userInfo.setIconUrl(userJo.isNull("iconUrl") ? null : userJo.getString("iconUrl"));
                            userInfo.setPersonalizedSignature(userJo.isNull("personalizedSignature") ? null : userJo.getString("personalizedSignature"));
                            userInfo.saveUserInfo();
                            Intent intent = new Intent(UserLoginActivity.this, EmployeeOrgChooseActivity.class);
                            intent.putParcelableArrayListExtra(EmployeeOrgChooseActivity.EXTRA_EMPLOYEES, employeeList);
                            startActivity(intent);
                            UserLoginActivity.this.finish();
                        }
                    }

                } else {
                    String msg = response.getString("msg");
                    ToastUtil.toast(UserLoginActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(UserLoginActivity.this, R.string.warn_request_fail);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            ToastUtil.toast(UserLoginActivity.this, R.string.warn_request_fail);
        }
    }

    /**
     * Handles the reply to the send-code request, showing the same loading dialog while it is in
     * flight.
     */
    private class GetLoginPwdSendSmsResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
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
                if (response.getBoolean("success")) {
                    // The countdown starts only after the server confirms; a failure leaves the
                    // get-code button visible.
                    mTimerTask.startTimer();
                } else {
                    String msg = response.getString("msg");
                    ToastUtil.toast(UserLoginActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(UserLoginActivity.this, R.string.warn_request_fail);
            }
        }
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            ToastUtil.toast(UserLoginActivity.this, R.string.warn_request_fail);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in initBrodcast.
        unregisterReceiver(mReceiver);
    }

    /**
     * Logs in with a phone and password taken from the broadcast, skipping the message if either
     * extra is an empty string. The hash and request match the password button. loginType is not
     * changed, so onSuccess still follows whichever mode the screen shows.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String phone = intent.getStringExtra("userPhone");
            String pass = intent.getStringExtra("userPassword");
            if("".equals(phone)||"".equals(pass)){
                return;
            }
            // Stored so the strength check and the saved UserInfo see the broadcast password.
            UserLoginActivity.this.mPwd = pass;
            String encryptedPwd = new SimpleHash("md5",
                    Encrypt.md5(pass), ByteSource.Util.bytes(phone + Encrypt.md5(pass)), 2).toHex();
            Map<String, Object> loginRequestMap = new HashMap<>();
            loginRequestMap.put("phone", phone);
            loginRequestMap.put("encryptedPwd", encryptedPwd);
            loginRequestMap.put("isStrong", "1");
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_EXP_USER_LOGIN, loginRequestMap, new LoginResponseListener()));
        }
    }

    /**
     * Counts down once per second on mHandler and swaps tvLoginGetCode and tvLoginTime at the
     * start and end.
     */
    private class TimerTask implements Runnable {
        private int mTimeSecond = 60;

        /**
         * Each call resets the count to 60, hides the get-code button, shows the timer label and
         * runs the first step at once.
         */
        public void startTimer() {
            tvLoginGetCode.setVisibility(View.GONE);
            tvLoginTime.setVisibility(View.VISIBLE);
            mTimeSecond = 60;
           mHandler.post(this);
        }

        @Override
        public void run() {
            // The count drops before it is shown: starting at 60, the first run shows "59s" at
            // once, "0s" appears 59 seconds later, and one second after that the count is 0, so
            // the get-code button comes back and no further run is posted.
            if (mTimeSecond > 0) {
                tvLoginTime.setText(--mTimeSecond + "s");
               mHandler.postDelayed(this, 1000);
            } else {
                tvLoginGetCode.setVisibility(View.VISIBLE);
                tvLoginTime.setVisibility(View.GONE);
            }
        }
    }
}
