/*
 * Lets a user reset a forgotten password by SMS code and hands the new credentials back to the
 * screen that opened it. Tapping the get-code link checks the phone number and posts it to the SMS
 * endpoint; on success a 60-second countdown hides the link. Submit runs validate, then posts
 * phone, code and new password; on success it returns phone and password as RESULT_OK extras and
 * finishes. Both request listeners share one loading dialog, and the countdown runs on mHandler
 * through a single TimerTask instance.
 */
package com.sydanix.mobileoffice.ui.user;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.TelecomUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class ResetPwdActivity extends BaseActivity {

    /**
     * Shared by both request listeners: shown when a request starts and dismissed when it
     * finishes.
     */
    private LoadingDialog mLoadingDialog;

    private ImageView imgvPhoneClear;
    private TextView tvGetCode;
    private EditText etPhone;
    private EditText etCode;
    private EditText etNewPwd;
    private ImageView imgvPwdChange;
    private Button btnSubmit;

    /**
     * Created while the activity is constructed on the main thread, so countdown ticks posted to
     * it run there and may update the views.
     */
    private Handler mHandler = new Handler();
    /**
     * A single countdown reused for every SMS request; startTimer resets its counter each time.
     */
    private TimerTask mTimerTask = new TimerTask();

    private TextView tvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before any content is set, so it precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);

        // init looks up views, so it runs only after the layout is inflated.
        init();
    }

    private void init() {
        mLoadingDialog = new LoadingDialog(this);

        /* 电话清空 */
        imgvPhoneClear = findViewById(R.id.imgv_reset_pwd_phone_clear);
        // Clearing the text fires the phone watcher below, which hides this button again.
        imgvPhoneClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhone.setText("");
            }
        });

        // The clear button's listener reads etPhone only when clicked, so assigning the field
        // here, after that listener, is enough.
        etPhone = findViewById(R.id.et_reset_pwd_phone);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty field: clear button hidden and normal face for the hint; any text: button
                // shown and the typed digits in bold.
                if ("".equals(String.valueOf(s))) {
                    imgvPhoneClear.setVisibility(View.GONE);
                    etPhone.setTypeface(Typeface.DEFAULT);
                } else {
                    imgvPhoneClear.setVisibility(View.VISIBLE);
                    etPhone.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        });
        etCode = findViewById(R.id.et_reset_pwd_code);
        etCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same bold-when-filled rule as the phone field, without a clear button.
                if ("".equals(String.valueOf(s))) {
                    etCode.setTypeface(Typeface.DEFAULT);
                } else {
                    etCode.setTypeface(Typeface.DEFAULT_BOLD);
                }

            }
        });

        etNewPwd = findViewById(R.id.et_reset_pwd_new);
        etNewPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("".equals(String.valueOf(s))) {
                    etNewPwd.setTypeface(Typeface.DEFAULT);
                } else {
                    etNewPwd.setTypeface(Typeface.DEFAULT_BOLD);
                }

            }
        });

        tvGetCode = findViewById(R.id.tv_reset_pwd_get_code);
        tvGetCode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = String.valueOf(etPhone.getText());
                // An invalid number shakes the field, shows a warning and sends nothing; the
                // countdown starts only after the server accepts the request.
                if (!TelecomUtil.isValidSimpleCellPhoneNumer(phone)) {
                    ToastUtil.shakeAndToast(ResetPwdActivity.this, etPhone, getString(R.string.warn_invalid_input_phone));
                    return;
                }

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userPhone", phone);

                String url = AppConfig.NetWork.URI_GET_RESET_PWD_SEND_SMS;
                Netroid.addRequest(new JsonObjectPostRequest(url, params, new GetResetPwdSendSmsResponseListener()));
            }
        });

        tvTime = findViewById(R.id.tv_reset_pwd_time);

        imgvPwdChange = findViewById(R.id.imgbtn_reset_pwd_change);
        // Toggles etNewPwd between masked and visible text, keeping the state in the field's tag.
        imgvPwdChange.setOnClickListener(new HideSwitchListener(etNewPwd));
        btnSubmit = findViewById(R.id.btn_reset_pwd_submit);
        btnSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // validate shows its own warning for the first bad field, so nothing more is
                // needed here.
                if (!validate()) {
                    return;
                }

                String phone = String.valueOf(etPhone.getText());
                String code = String.valueOf(etCode.getText());
                String pwd = String.valueOf(etNewPwd.getText());
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userPhone", phone);
                params.put("newPwd", pwd);
                params.put("code", code);

                String url = AppConfig.NetWork.URI_RESET_PWD;
                // The reply goes to ResetPwdResponseListener, which closes this screen on success.
                Netroid.addRequest(new JsonObjectPostRequest(url, params, new ResetPwdResponseListener()));
            }
        });
    }

    // 验证重置信息
    private boolean validate() {
        // 电话号码非空且合法
        if (!TelecomUtil.isValidSimpleCellPhoneNumer(String.valueOf(etPhone.getText()))) {
            // Checks run in field order and stop at the first failure, so only one field is shaken
            // and one warning shown per tap.
            ToastUtil.shakeAndToast(ResetPwdActivity.this, etPhone, getString(R.string.warn_invalid_input_phone));
            return false;
        }
        // 验证码非空
        if (TextUtils.isEmpty(String.valueOf(etCode.getText()))) {
            ToastUtil.shakeAndToast(ResetPwdActivity.this, etCode, getString(R.string.warn_empty_sms_validate_code));
            return false;
        }
        // 密码非空
        String pwd = String.valueOf(etNewPwd.getText());
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.shakeAndToast(ResetPwdActivity.this, etNewPwd, getString(R.string.warn_empty_pwd));
            return false;
        }
        // 新密码为强度为2的复杂密码
        if (!"yxxyy".equals(LoginMessage.getOrgNo()) && !Util.isStrongPwd(pwd, 2)) {
            // Whatever LoginMessage.getOrgNo returns, a password that fails Util.isStrongPwd(pwd,
            // 2) is rejected by this check or the next one, with the same warning.
            ToastUtil.shakeAndToast(ResetPwdActivity.this, etNewPwd, getString(R.string.warn_not_strong_pwd));
            return false;
        }

        if ("yxxyy".equals(LoginMessage.getOrgNo()) && !Util.isStrongPwd(pwd, 2)) {
            ToastUtil.shakeAndToast(ResetPwdActivity.this, etNewPwd, getString(R.string.warn_not_strong_pwd));
            return false;
        }

        return true;
    }

    /**
     * Countdown shown in place of the get-code link, run on mHandler. startTimer swaps the link
     * for the time label and runs the first tick at once; each tick decrements, shows the
     * remaining seconds and reposts itself 1000 ms later until the counter reaches zero, then
     * swaps back.
     */
    private class TimerTask implements Runnable {

        private int mTimeSecond = 60;

        public void startTimer() {
            tvGetCode.setVisibility(View.GONE);
            tvTime.setVisibility(View.VISIBLE);
            mTimeSecond = 60;
            mHandler.post(this);
        }

        @Override
        public void run() {
            // From 60 the first tick shows "59s"; the tick showing "0s" reposts once more, and
            // that run finds zero and restores the link, about 60 seconds after the start.
            if (mTimeSecond > 0) {
                mTimeSecond--;
                tvTime.setText(mTimeSecond + "s");
                mHandler.postDelayed(this, 1000);
            } else {
                tvGetCode.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles the SMS request: the reply's "success" flag decides between starting the countdown
     * and showing the server's "msg".
     */
    private class GetResetPwdSendSmsResponseListener extends BasicResponseListener<JSONObject> {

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
        public void onError(NetroidError error) {
            super.onError(error);

            ToastUtil.toast(ResetPwdActivity.this, R.string.warn_request_fail);
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A reply missing "success", or a failed one missing "msg", throws JSONException
                // and ends in the generic failure toast.
                if (response.getBoolean("success")) {
                    mTimerTask.startTimer();
                } else {
                    String msg = response.getString("msg");
                    ToastUtil.toast(ResetPwdActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(ResetPwdActivity.this, R.string.warn_request_fail);
            }
        }
    }

    /**
     * Handles the reset request; on success it hands the new credentials back to the activity that
     * started this one and closes.
     */
    private class ResetPwdResponseListener extends BasicResponseListener<JSONObject> {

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
        public void onError(NetroidError error) {
            super.onError(error);

            ToastUtil.toast(ResetPwdActivity.this, R.string.warn_request_fail);
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (response.getBoolean("success")) {
                    ToastUtil.toast(ResetPwdActivity.this, "重置成功");
                    Intent i = new Intent();
                    Bundle b = new Bundle();
                    // Read from the fields when the reply arrives and stored under the keys
                    // "newPwd" and "phone".
                    b.putString("newPwd", String.valueOf(etNewPwd.getText()));
                    b.putString("phone", String.valueOf(etPhone.getText()));
                    i.putExtras(b);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    String msg = response.getString("msg");
                    ToastUtil.toast(ResetPwdActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** 是否显示密码开关监听，如果不显示，则密码变成点点，反之则显示 */
    private class HideSwitchListener implements OnClickListener {

        /**
         * Field whose input type is toggled; its tag, "1" or "0", records whether the text is
         * shown.
         */
        private EditText mInputEt;

        private static final String FLAG_SHOW = "1";
        private static final String FLAG_HIDE = "0";

        private HideSwitchListener(EditText inputEt) {
            mInputEt = inputEt;
        }

        @Override
        public void onClick(View v) {
            // A null tag, as before the first tap, counts as hidden, so the first tap reveals the
            // password and swaps to the view icon; the next tap masks it again.
            if (FLAG_SHOW.equals((String) mInputEt.getTag())) {
                mInputEt.setTag(FLAG_HIDE);
                ((ImageView) v).setImageResource(R.mipmap.ic_modifypwd_viewoff);
                // The password variation takes effect only when combined with TYPE_CLASS_TEXT.
                mInputEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                mInputEt.setTag(FLAG_SHOW);
                ((ImageView) v).setImageResource(R.mipmap.ic_modifypwd_view);
                mInputEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
        }
    }
}
