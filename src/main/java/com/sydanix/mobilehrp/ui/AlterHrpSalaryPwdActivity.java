/*
 * Screen that changes the salary password. initView wires the old and new password fields, a
 * show/hide button for each and the submit button. On submit, both fields must be non-empty, and
 * then modifyPassword posts gz_pwd_old and gz_pwd_new with the login session values from
 * LoginMessage. modifyResponseListener shows the loading dialog during the request and checks
 * success and then data.flag. On a confirmed change it toasts and closes without setting a result
 * or touching LoginMessage; other outcomes only show a toast.
 */
package com.sydanix.mobilehrp.ui;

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
import android.widget.Toast;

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
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlterHrpSalaryPwdActivity extends BaseActivity {

	private EditText mNewPwdEt;
	private EditText mOriginPwdEt;
	private ImageView mHideSwitchIb;
	private ImageView mHideSwitchIb2;
	private Button mSubmitBtn;

	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_hrp_salary_pwd);
		
		initView();
	}

	private void initView() {
		loadingDialog = new LoadingDialog(this);
		mOriginPwdEt = (EditText) findViewById(R.id.origin_hrp_pwd_et);
		mOriginPwdEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each field gets its own watcher, so bolding follows that field's text alone;
				// empty text restores the default face.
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

		// Each button gets a separate listener bound to one field, and since state is kept in that
		// field's tag, the two toggles never affect each other.
		mHideSwitchIb.setOnClickListener(new HideSwitchListener(mOriginPwdEt));
		mHideSwitchIb2.setOnClickListener(new HideSwitchListener(mNewPwdEt));

		mSubmitBtn = (Button) findViewById(R.id.submit_btn);
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate()) {
					String originPwd = mOriginPwdEt.getText().toString();
					String newPwd = mNewPwdEt.getText().toString();
					modifyPassword(originPwd, newPwd);
				}
			}

			private boolean validate() {
				// The old password is checked first, so when both fields are empty only the old
				// field shakes and warns.
				if (TextUtils.isEmpty(mOriginPwdEt.getText().toString())) {
					ToastUtil.shakeAndToast(AlterHrpSalaryPwdActivity.this, mOriginPwdEt, getString(R.string.warn_empty_old_password));
					return false;
				}
				if (TextUtils.isEmpty(mNewPwdEt.getText().toString())) {
					ToastUtil.shakeAndToast(AlterHrpSalaryPwdActivity.this, mNewPwdEt, getString(R.string.warn_empty_new_password));
					return false;
				}
				return true;
			}
		});
	}

	private class HideSwitchListener implements View.OnClickListener {

		private static final String FLAG_HIDE = "0";
		private static final String FLAG_SHOW = "1";
		private EditText mInputEt;

		public HideSwitchListener(EditText mInputEt) {
			this.mInputEt = mInputEt;
		}

		@Override
		public void onClick(final View v) {
			// An untagged field counts as hidden, so the first click on either button reveals its
			// text.
			if (FLAG_SHOW.equals((String) mInputEt.getTag())) {
				mInputEt.setTag(FLAG_HIDE);
				((ImageView) v).setImageResource(R.mipmap.ic_modifypwd_viewoff);
				// TYPE_CLASS_TEXT is needed with the variation for the password masking to apply.
				mInputEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			} else {
				mInputEt.setTag(FLAG_SHOW);
				((ImageView) v).setImageResource(R.mipmap.ic_modifypwd_view);
				mInputEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
		}

	}

	/**
	 * hrpPwd is the login password from LoginMessage, sent alongside the salary passwords typed
	 * here; the two are separate values.
	 */
	private void modifyPassword(String originPwd, String newPwd) {
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());// 所属单位ID
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		params.put("user_guid", LoginMessage.getUserGuid());
		params.put("gz_pwd_old", originPwd);
		params.put("gz_pwd_new", newPwd);

		// Posting is asynchronous; results come back through modifyResponseListener.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_MODIFY_SALARY_PASSWORD, params, new modifyResponseListener()));
	}

	private class modifyResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.setLoadingText("修改密码中");
			// The dialog object created in initView is reused for every submit; onFinish dismisses
			// it.
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// Missing keys throw JSONException, which is only printed, so a malformed reply
				// shows no toast.
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				// The outer success covers the call itself; data.flag decides whether the change
				// was accepted, and data.message is shown when it was not.
				if (success) {
					JSONObject data = response.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");
					if (flag) {
						ToastUtil.toast(AlterHrpSalaryPwdActivity.this, "修改成功");
						// Unlike the login-password screen, this does not call setResult, so a
						// caller waiting for a result sees RESULT_CANCELED.
						finish();
					} else {
						Toast.makeText(AlterHrpSalaryPwdActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AlterHrpSalaryPwdActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Timeout and server errors are told apart; anything else gets the generic failure
			// text.
			if (error instanceof TimeoutError) {
				Toast.makeText(AlterHrpSalaryPwdActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(AlterHrpSalaryPwdActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AlterHrpSalaryPwdActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
