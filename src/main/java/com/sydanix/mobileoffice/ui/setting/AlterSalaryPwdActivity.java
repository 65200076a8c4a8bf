/*
 * Lets the user replace the salary password, which is kept as an MD5 hash in LoginMessage and in
 * AppPreference. There is no network call. Each field turns bold once it has text. Each eye icon
 * switches its own field between hidden and visible, tracking the state in that field's tag. On
 * submit, the two fields must be non-empty. The entered old password is then accepted if its MD5
 * matches the stored salary hash or if it equals the login password held by UserInfo. The new
 * password's hash is then stored and persisted, and the screen closes.
 */
package com.sydanix.mobileoffice.ui.setting;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.mobilehrp.AppPreference;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.util.Encrypt;

/**
 * All state lives in the views; nothing is restored if the activity is recreated.
 */
public class AlterSalaryPwdActivity extends BaseActivity{
    private EditText mOriginPwdEt;
    private EditText mNewPwdEt;
    private ImageView mHideSwitchIb;
    private ImageView mHideSwitchIb2;

    private Button mSubmitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_salary_pwd);
        initView();
    }

    private void initView() {
        mOriginPwdEt = (EditText) findViewById(R.id.origin_pwd_et);
        mOriginPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field goes back to the default weight, so only typed text is bold.
                if ("".equals(String.valueOf(s))) {
                    mOriginPwdEt.setTypeface(Typeface.DEFAULT);
                } else {
                    mOriginPwdEt.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        });
        mNewPwdEt = (EditText) findViewById(R.id.new_pwd_et);
        mNewPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("".equals(String.valueOf(s))) {
                    mNewPwdEt.setTypeface(Typeface.DEFAULT);
                } else {
                    mNewPwdEt.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        });

        mHideSwitchIb = (ImageView) findViewById(R.id.hide_switch_ib);
        mHideSwitchIb2 = (ImageView) findViewById(R.id.hide_switch_2_ib);
        // Each listener is bound to its own field, so the two visibility toggles never affect each
        // other.
        mHideSwitchIb.setOnClickListener(new HideSwitchListener(mOriginPwdEt));
        mHideSwitchIb2.setOnClickListener(new HideSwitchListener(mNewPwdEt));

        mSubmitBtn = (Button) findViewById(R.id.submit_btn);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    String originPwd = mOriginPwdEt.getText().toString();
                    String newPwd = mNewPwdEt.getText().toString();
                    // There are two accepted paths. The old salary password is compared as an MD5
                    // hash, while the login password is compared as plain text. For example, a
                    // user who never set a salary password can still pass by entering the login
                    // password.
                    if (Encrypt.md5(originPwd).equals(LoginMessage.getSalaryPwd())
                            || originPwd.equals(UserInfo.getUserInfo().getPwd())) {
                        // The hash is written to LoginMessage first and then read back for
                        // AppPreference, so memory and storage hold the same value under
                        // "salary_pwd_info".
                        LoginMessage.setSalaryPwd(Encrypt.md5(newPwd));
                        AppPreference.putString("salary_pwd_info", LoginMessage.getSalaryPwd());
                        ToastUtil.toast(AlterSalaryPwdActivity.this, "修改成功");
                        finish();
                    } else {
                        // A mismatch leaves both fields as typed and keeps the screen open for
                        // another try.
                        ToastUtil.toast(AlterSalaryPwdActivity.this, "旧密码或登陆密码有误！");
                    }
                }
            }

            // The old password is checked first. When both fields are empty, only the old-password
            // field shakes and only its warning is shown.
            private boolean validate() {
                if (TextUtils.isEmpty(mOriginPwdEt.getText().toString())) {
                    ToastUtil.shakeAndToast(AlterSalaryPwdActivity.this, mOriginPwdEt,
                            getString(R.string.warn_empty_old_password));
                    return false;
                } else if (TextUtils.isEmpty(mNewPwdEt.getText().toString())) {
                    ToastUtil.shakeAndToast(AlterSalaryPwdActivity.this, mNewPwdEt,
                            getString(R.string.warn_empty_new_password));
                    return false;
                }
                return true;
            }
        });
    }

    private class HideSwitchListener implements View.OnClickListener {
        /**
         * These flags are stored as the EditText's tag; any other tag value, including none,
         * counts as hidden.
         */
        private final static String FLAG_HIDE = "0";
        private final static String FLAG_SHOW = "1";

        private EditText mInputEt;

        public HideSwitchListener(EditText inputEt) {
            mInputEt = inputEt;
        }

        @Override
        public void onClick(View v) {
            // A field with no tag yet is treated as hidden, so the first tap reveals the text and
            // swaps the icon to the "view" image.
            if (FLAG_SHOW.equals(mInputEt.getTag())) {
                mInputEt.setTag(FLAG_HIDE);
                ((ImageView) v).setImageResource(R.mipmap.ic_modifypwd_viewoff);
                mInputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                mInputEt.setTag(FLAG_SHOW);
                ((ImageView) v).setImageResource(R.mipmap.ic_modifypwd_view);
                mInputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }
    }
}
