/*
 * Lets a user check a phone number and invite code with the server, then sends them down one of
 * two paths. A click on the validate button checks the phone format, asks for confirmation if the
 * code is empty, and posts both values. The response listener fills in the organisation and
 * employee names, locks the inputs, and stores the invite id as a button tag. If the response has
 * no user id, a countdown unlocks a next-step button that opens the password screen. Otherwise a
 * second countdown unlocks a finish button that posts the join request and, on success, opens
 * login with the phone kept in mPhone.
 */
package com.sydanix.mobileoffice.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.TelecomUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteValidateActivity extends BaseActivity {

	/**
	 * Seconds the user must wait before the next-step or finish button can be clicked; it is also
	 * the number shown in their first, disabled label.
	 */
	private static final int SPAN_WAITING_SECONDS = 5;

	private LoadingDialog mLoadingDialog;
	private LinearLayout llHasid;
	private EditText mPhoneEt, mCodeEt;
	private Button mValidateBtn;
	private Button mNextStepBtn;
	private Button mFinishBtn;
	/**
	 * Phone number captured when the validate request is sent; it is reused as the login screen
	 * extra after a successful join, so it is set before the finish button can work.
	 */
	private String mPhone;
	private TextView mSecondTv, mSecondTipTv;
	private EditText mOrgNameEt, mNameEt;
	private ImageView imgvPhoneClear;

	/**
	 * Created on the main thread in onCreate, so the countdown runnables posted to it update views
	 * on the UI thread.
	 */
	private Handler mHandler;

	/**
	 * Each countdown task is created once and keeps its own counter across reposts, so the same
	 * instance is the one reposted each second.
	 */
	private CheckInviteInfoTimerToNextTask toNextTask;
	private CheckInviteInfoTimerToLoginTask toLoginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_validate);

		// The handler and both tasks must exist before any validate response arrives, since
		// onSuccess posts them directly.
		mHandler = new Handler();
		toNextTask = new CheckInviteInfoTimerToNextTask();
		toLoginTask = new CheckInviteInfoTimerToLoginTask();

		initView();
	}

	private void initView() {
		mLoadingDialog = new LoadingDialog(this);

		llHasid = (LinearLayout) findViewById(R.id.ll_invite_validate_hasid);
		// Tapping this area closes the screen without validating.
		llHasid.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPhoneEt = (EditText) findViewById(R.id.phone_et);
		mPhoneEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear icon and bolds the text only while the field holds something;
				// clearing the field with the icon comes back here with an empty value.
				if ("".equals(String.valueOf(s))) {
					imgvPhoneClear.setVisibility(View.GONE);
					mPhoneEt.setTypeface(Typeface.DEFAULT);
				} else {
					imgvPhoneClear.setVisibility(View.VISIBLE);
					mPhoneEt.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}
		});

		mCodeEt = (EditText) findViewById(R.id.code_et);
		mCodeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(String.valueOf(s))) {
					mCodeEt.setTypeface(Typeface.DEFAULT);
				} else {
					mCodeEt.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}
		});

		mSecondTv = (TextView) findViewById(R.id.second_tv);

		mSecondTipTv = (TextView) findViewById(R.id.second_tip_tv);

		mOrgNameEt = (EditText) findViewById(R.id.org_name_et);
		mOrgNameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(String.valueOf(s))) {
					mOrgNameEt.setTypeface(Typeface.DEFAULT);
				} else {
					mOrgNameEt.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}
		});

		mNameEt = (EditText) findViewById(R.id.name_et);
		mNameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(String.valueOf(s))) {
					mNameEt.setTypeface(Typeface.DEFAULT);
				} else {
					mNameEt.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}
		});

		imgvPhoneClear = (ImageView) findViewById(R.id.imgv_invite_validate_phone_clear);
		imgvPhoneClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhoneEt.setText("");
			}
		});

		mValidateBtn = (Button) findViewById(R.id.validate_btn);
		mValidateBtn.setVisibility(View.VISIBLE);
		mValidateBtn.setOnClickListener(new InviteValidateListener());
		
		mNextStepBtn = (Button) findViewById(R.id.next_step_btn);
		// Both follow-up buttons start hidden and disabled; only a successful validation reveals
		// one of them, and only its countdown enables it.
		mNextStepBtn.setEnabled(false);
		mNextStepBtn.setText(getString(R.string.please_check_invite_info,
				SPAN_WAITING_SECONDS));
		mNextStepBtn.setVisibility(View.GONE);
		mNextStepBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The invite id was stored as the tag by the validate response listener, so this
				// click relies on that listener having run.
				String inviteId = (String) v.getTag();
				Intent intent = new Intent(InviteValidateActivity.this,
						InviteSetPwdActivity.class);
				intent.putExtra("invite_id", inviteId);
				startActivity(intent);

				finish();
			}
		});

		mFinishBtn = (Button) findViewById(R.id.finish_btn);
		mFinishBtn.setEnabled(false);
		mFinishBtn.setText(getString(R.string.please_check_invite_info,
				SPAN_WAITING_SECONDS));
		mFinishBtn.setVisibility(View.GONE);
		mFinishBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Button b = (Button) v;
				String inviteId = (String) b.getTag();

				Map<String, Object> params = new HashMap<String, Object>();
				// Joins the already registered user to the organisation named by the invite id
				// tag; the join listener handles the result.
				params.put("inviteId", inviteId);

				Netroid.addRequest(new JsonObjectPostRequest(
						AppConfig.NetWork.URI_EMPLOYEE_JOIN_ON_EXIST_USER, params,
						new EmployeeJoinOnExistUserResponseListener()));
			}
		});
	}

	private class InviteValidateListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// A badly formatted phone stops everything here, before the empty-code check, so the
			// warning dialog never appears for an invalid phone.
			if (!validate()) {
				return;
			}

			final String inviteCode = mCodeEt.getText().toString();
			// An empty code is still allowed, but only after the user confirms the warning;
			// cancelling sends nothing. Confirming sends the same request as the else branch, with
			// an empty inviteCode.
			if (TextUtils.isEmpty(inviteCode)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						InviteValidateActivity.this);
				builder.setCancelable(false);
				builder.setTitle("提示");
				builder.setMessage("请注意，邀请码为空会导致无法加入指定企业，是否继续");
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								String phone = mPhoneEt.getText().toString();
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("phone", phone);
								params.put("inviteCode", inviteCode);
								mPhone = phone;
								Netroid.addRequest(new JsonObjectPostRequest(
										AppConfig.NetWork.URI_INVITE_VALIDATE, params,
										new InviteValidateResponseListener()));
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				String phone = mPhoneEt.getText().toString();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("phone", phone);
				params.put("inviteCode", inviteCode);
				mPhone = phone;
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_INVITE_VALIDATE,
						params, new InviteValidateResponseListener()));
			}

		}

		private boolean validate() {
			// 1. 验证手机号
			String phone = mPhoneEt.getText().toString();
			// The phone format rule lives in TelecomUtil; on failure the field is shaken and a
			// toast shows the error.
			boolean isValid = TelecomUtil.isValidSimpleCellPhoneNumer(phone);
			if (!isValid) {
				String error = getString(R.string.warn_invalid_input_phone);
				ToastUtil.shakeAndToast(InviteValidateActivity.this, mPhoneEt,
						error);
				return false;
			}

			return true;
		}
	}

	private class InviteValidateResponseListener extends
			BasicResponseListener<JSONObject> {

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
			ToastUtil.toast(InviteValidateActivity.this,
					R.string.warn_request_fail);
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// Any missing key in the response throws JSONException, which is caught below with
				// a generic failure toast; all fields are read before any view changes, so a
				// malformed success payload leaves the form editable.
				boolean success = response.getBoolean("success");
				if (success) {
					JSONObject data = response.getJSONObject("data");

					// isNull is true both for an absent key and for a JSON null, so either case
					// becomes the empty string and selects the new-user branch.
					String userId = data.isNull("userId") ? "" : data
							.getString("userId");
					String inviteId = data.getString("opId");
					String orgName = data.getString("orgName");
					String name = data.getString("employeeName");

					// Inputs are locked so the names shown stay tied to the validated phone and
					// code.
					mPhoneEt.setEnabled(false);
					mCodeEt.setEnabled(false);
					mOrgNameEt.setText(orgName);
					mNameEt.setText(name);

					// No user id means the phone has no account yet, so the user goes on to set a
					// password. With a user id, the finish button joins the existing account
					// instead.
					if (TextUtils.isEmpty(userId)) {
						mValidateBtn.setVisibility(View.GONE);
						mNextStepBtn.setVisibility(View.VISIBLE);
						mNextStepBtn.setEnabled(false);
						mNextStepBtn.setTag(inviteId);
						// The first tick runs one second later; see the countdown tasks for the
						// full timing.
						mHandler.postDelayed(toNextTask, 1000);
					} else {
						mValidateBtn.setVisibility(View.GONE);
						mFinishBtn.setVisibility(View.VISIBLE);
						mFinishBtn.setEnabled(false);
						mFinishBtn.setTag(inviteId);
						mHandler.postDelayed(toLoginTask, 1000);
					}
				} else {
					// On a failed validation the server's msg text is shown as it is, and the form
					// stays editable.
					String errorMsg = response.getString("msg");
					ToastUtil.toast(InviteValidateActivity.this, errorMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(InviteValidateActivity.this,
						R.string.warn_request_fail);
			}
		}
	}

	private class EmployeeJoinOnExistUserResponseListener extends
			BasicResponseListener<JSONObject> {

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
			ToastUtil.toast(InviteValidateActivity.this,
					R.string.warn_request_fail);
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				if (success) {
					// After joining, the user is sent to login with the phone from the validate
					// step passed as the extra.
					ToastUtil.toast(InviteValidateActivity.this, "您已成功加入该企业！");

					Intent intent = new Intent(InviteValidateActivity.this,
							UserLoginActivity.class);
					intent.putExtra("phone", mPhone);
					startActivity(intent);
					finish();
				} else {
					String errorMsg = response.getString("msg");
					ToastUtil.toast(InviteValidateActivity.this, errorMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(InviteValidateActivity.this,
						R.string.warn_request_fail);
			}
		}
	}

	/**
	 * Counts down on the finish button, one step per second, then enables it and restyles the
	 * second_tv background and the tip text colour.
	 */
	private class CheckInviteInfoTimerToLoginTask implements Runnable {
		private int timer = SPAN_WAITING_SECONDS;

		@Override
		public void run() {
			// Trace with 5: ticks at 1 s to 5 s show 4, 3, 2, 1, 0; the tick at 6 s finds 0, so
			// the button is enabled about six seconds after the response. The counter is not reset
			// and ends at -1.
			if (timer > 0) {
				timer = timer - 1;
				mFinishBtn.setText(getString(
						R.string.please_check_invite_info, timer));
				mHandler.postDelayed(this, 1000);
			} else {
				timer = timer - 1;
				mFinishBtn.setText(getString(R.string.finish_btn));
				mFinishBtn.setEnabled(true);

				mSecondTv.setBackgroundResource(R.drawable.shape_bg_circle);
				mSecondTipTv.setTextColor(Color.parseColor("#FAD04D"));
			}
		}
	}

	/**
	 * Same countdown as the login task, but it drives the next-step button and changes no other
	 * views.
	 */
	private class CheckInviteInfoTimerToNextTask implements Runnable {
		private int timer = SPAN_WAITING_SECONDS;

		@Override
		public void run() {
			if (timer > 0) {
				timer = timer - 1;
				mNextStepBtn.setText(getString(
						R.string.please_check_invite_info, timer));
				mHandler.postDelayed(this, 1000);
			} else {
				timer = timer - 1;
				mNextStepBtn.setText(getString(R.string.next_step));
				mNextStepBtn.setEnabled(true);
			}
		}
	}
}
