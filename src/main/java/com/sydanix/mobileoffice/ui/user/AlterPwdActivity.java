/*
 * Lets the logged-in user change their password. Tapping the request link asks the server to send
 * an SMS code for the current user id, and on success a 60-second countdown replaces the link. The
 * submit button checks the three fields and posts the original password, the code and the new
 * password. Both network calls go through Netroid with listeners that show the shared loading
 * dialog in onPreExecute and dismiss it in onFinish. initView must run after setContentView,
 * because every field is looked up from the inflated layout.
 */
package com.sydanix.mobileoffice.ui.user;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.util.Encrypt;
import com.sydanix.mobileoffice.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class AlterPwdActivity extends BaseActivity {


	/**
	 * Created in the constructor, so it binds to the looper of the thread that builds the
	 * activity; every countdown tick is posted here.
	 */
	private Handler mHandler;
	/**
	 * One countdown instance is reused for every SMS request; startTimer resets its counter
	 * instead of creating a new runnable.
	 */
	private TimerTask mTimerTask;
	
	/**
	 * Shared by both response listeners, which show it before each request and dismiss it when
	 * that request finishes.
	 */
	private LoadingDialog mLoadingDialog;
	
	private EditText mOriginPwdEt;
	private EditText mNewPwdEt;
	private EditText mValidateCodeEt;
	private TextView mGetSmsValidateCodeTv;
	private TextView mTimerTv;		// 显示发送验证码计时
	private ImageView mHideSwitchIb;
	private ImageView mHideSwitchIb2;
	private Button mSubmitBtn;
	
	public AlterPwdActivity() {
		mHandler = new Handler();
		mTimerTask = new TimerTask();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_pwd);
		initView();
	}
	
	private void initView() {
		mLoadingDialog = new LoadingDialog(this);
		
		mValidateCodeEt = (EditText)findViewById(R.id.validate_code_et);
		mOriginPwdEt = (EditText)findViewById(R.id.origin_pwd_et);
		// Shows typed text in bold and switches back to the default typeface once the field is
		// cleared again.
		mOriginPwdEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(String.valueOf(s))) {
					mOriginPwdEt.setTypeface(Typeface.DEFAULT);
				} else {
					mOriginPwdEt.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}
		});
		mNewPwdEt = (EditText)findViewById(R.id.new_pwd_et);
		// Same typeface rule as the original-password field.
		mNewPwdEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(String.valueOf(s))) {
					mNewPwdEt.setTypeface(Typeface.DEFAULT);
				} else {
					mNewPwdEt.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}
		});
		
		mGetSmsValidateCodeTv = (TextView)findViewById(R.id.get_sms_validate_code_tv);
		// Each tap sends a new SMS request; the countdown that follows hides this view, which
		// blocks repeat taps until it ends.
		mGetSmsValidateCodeTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userId", UserInfo.getUserId());
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_ALTER_PWD_SEND_SMS, 
						params, new GetAlterPwdSendSmsResponseListener()));
			}
		});
		mTimerTv = (TextView)findViewById(R.id.timer_tv);
		
		mHideSwitchIb = (ImageView)findViewById(R.id.hide_switch_ib);
		mHideSwitchIb2 = (ImageView)findViewById(R.id.hide_switch_2_ib);
		// Each listener is bound to one field and keeps that field's masked or visible state in
		// the field's tag.
		mHideSwitchIb.setOnClickListener(new HideSwitchListener(mOriginPwdEt));
		mHideSwitchIb2.setOnClickListener(new HideSwitchListener(mNewPwdEt));
		
		mSubmitBtn = (Button)findViewById(R.id.submit_btn);
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// validate stops at the first empty or rejected field, so nothing is sent unless
				// every check passes.
				boolean flag = validate();
				if (flag) {
					String originPwd = mOriginPwdEt.getText().toString();
					String smsValidateCode = mValidateCodeEt.getText().toString();
					String newPwd = mNewPwdEt.getText().toString();
					
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("userId", UserInfo.getUserId());
					// The original password is sent as its Encrypt.md5 value, the other fields as
					// entered.
					params.put("originPwd", Encrypt.md5(originPwd));
					params.put("newPwd", newPwd);
					params.put("code", smsValidateCode);
					Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_UPDATE_PWD, 
							params, new UpdatePwdResponseListener()));
				}
			}

			// Checks the original password, then the SMS code, then the new password; the first
			// failing field is shaken with a toast and false is returned.
			private boolean validate() {

				String originPwd = mOriginPwdEt.getText().toString();
				if (TextUtils.isEmpty(originPwd)) {
					ToastUtil.shakeAndToast(AlterPwdActivity.this, mOriginPwdEt, getString(R.string.warn_empty_old_password));
					return false;
				}
				
				String smsValidateCode = mValidateCodeEt.getText().toString();
				if (TextUtils.isEmpty(smsValidateCode)) {
					ToastUtil.shakeAndToast(AlterPwdActivity.this, mValidateCodeEt, getString(R.string.warn_empty_sms_validate_code));
					return false;
				}
				
				String newPwd = mNewPwdEt.getText().toString();
				if (TextUtils.isEmpty(newPwd)) {
					ToastUtil.shakeAndToast(AlterPwdActivity.this, mNewPwdEt, getString(R.string.warn_empty_new_password));
					return false;
				}				
				// 强密码判断
				if (!"yxxyy".equals(LoginMessage.getOrgNo()) && !Util.isStrongPwd(newPwd, 2)) {
					ToastUtil.shakeAndToast(AlterPwdActivity.this, mNewPwdEt, getString(R.string.warn_not_strong_pwd));
					return false;
				}
				if ("yxxyy".equals(LoginMessage.getOrgNo()) && !Util.isStrongPwd(newPwd, 2)) {
					ToastUtil.shakeAndToast(AlterPwdActivity.this, mNewPwdEt, getString(R.string.warn_not_strong_pwd));
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Handles the SMS request; only a response whose success flag is true starts the countdown.
	 */
	private class GetAlterPwdSendSmsResponseListener extends BasicResponseListener<JSONObject> {
		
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
			ToastUtil.toast(AlterPwdActivity.this, R.string.warn_request_fail);
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				if (success) {
					mTimerTask.startTimer();
				} else {
					// On failure the server's msg text is shown unchanged.
					String errorMsg = response.getString("msg");
					ToastUtil.toast(AlterPwdActivity.this, errorMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(AlterPwdActivity.this, R.string.warn_request_fail);
			}
		}
	}
	
	/**
	 * Counts down one second per tick on mHandler. Example: startTimer sets 60 and posts at once,
	 * so the first run shows 59s. The run at 59 seconds shows 0s, and the run at 60 seconds
	 * restores the request link and hides the timer.
	 */
	private class TimerTask implements Runnable {

		private int mTimeSecond;

		public TimerTask() {
			mTimeSecond = 60;
		}

		/**
		 * 开始计时
		 */
		public void startTimer() {
			// The link is hidden before the first tick so it cannot be tapped while a countdown
			// runs.
			mGetSmsValidateCodeTv.setVisibility(View.GONE);
			mTimerTv.setVisibility(View.VISIBLE);
			mTimeSecond = 60;
			mHandler.post(mTimerTask);
		}

		@Override
		public void run() {
			if (mTimeSecond > 0) {
				mTimeSecond--;
				mTimerTv.setText(mTimeSecond + "s");
				mHandler.postDelayed(this, 1000);
			} else {
				mGetSmsValidateCodeTv.setVisibility(View.VISIBLE);
				mTimerTv.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Handles the password update; on success the activity closes with RESULT_OK so the caller can
	 * tell the change went through.
	 */
	private class UpdatePwdResponseListener extends BasicResponseListener<JSONObject> {
		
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
			ToastUtil.toast(AlterPwdActivity.this, R.string.warn_request_fail);
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				if (success) {
                    setResult(RESULT_OK);
					finish();
				} else {
					String errorMsg = response.getString("msg");
					ToastUtil.toast(AlterPwdActivity.this, errorMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Toggles one field between masked and visible password input.
	 */
	private class HideSwitchListener implements View.OnClickListener {

		private EditText mInputEt;

		public HideSwitchListener(EditText inputEt) {
			mInputEt = inputEt;
		}

		@Override
		public void onClick(View v) {

			// A field starts with no tag, which never equals FLAG_SHOW, so the first tap reveals
			// the text and the second masks it again.
			if (FLAG_SHOW.equals((String)mInputEt.getTag())) {
				mInputEt.setTag(FLAG_HIDE);
				((ImageView)v).setImageResource(R.mipmap.ic_modifypwd_viewoff);
				mInputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				mInputEt.setTag(FLAG_SHOW);
				((ImageView)v).setImageResource(R.mipmap.ic_modifypwd_view);
				mInputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		}
		
		private static final String FLAG_HIDE = "0";
		private static final String FLAG_SHOW = "1";
		
	}
}
