/*
 * Confirms a sign-in request from the app with package OTHER_APP_PACKAGE, using the account stored
 * in UserInfo. On confirm it posts the stored phone and password to the authorization endpoint. On
 * success it broadcasts the returned credentials to that package, limited to receivers holding
 * BROADCAST_PERMISSION_DISC. A missing login or a phone mismatch sends empty credentials instead.
 * Every exit ends in finish, and onDestroy then relaunches the other app, so the user always
 * returns there.
 */
package com.sydanix.mobileoffice.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorityLoginActivity extends BaseActivity {
	private static final String BROADCAST_ACTION_DISC = "kx.com.ecan.mobileoffice.sign";	// 应用间广播
	private static final String BROADCAST_PERMISSION_DISC = "com.sydanix.mobileoffice.permissions.MY_BROADCAST";	// 权限
	private static final String OTHER_APP_PACKAGE = "com.sydanix.icommunity";	// 原有应用包名
	private Button btnLogin;	// 确认登录
	private Button btnRefuse;	// 不确认登录
	private LoadingDialog loadingDialog;
	private String type;	// 登录类型
	private String phone;	// 电话号码
	/**
	 * Read once in onCreate; authorityLogin depends on it being set.
	 */
	private UserInfo mUserInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authority_login);
		setLeftTitle("悠悠账户授权");
		phone = getIntent().getStringExtra("phone");
		type = getIntent().getStringExtra("type");
		// Views are wired before the login check, so they exist even when the activity finishes at
		// once.
		init();
		
		mUserInfo = UserInfo.getUserInfo();
		
		// No stored phone means this app has no logged-in account, so the other app gets empty
		// credentials and the screen closes.
		if (mUserInfo.getPhone() == null || "".equals(mUserInfo.getPhone())) {
			// 发送广播登录
			Intent intent = new Intent();
			intent.setAction(BROADCAST_ACTION_DISC);
			intent.setPackage(OTHER_APP_PACKAGE);
			intent.putExtra("userPhone", "");
			intent.putExtra("userPassword", "");
			// setPackage limits delivery to the other app, and the permission argument limits it
			// further to receivers holding BROADCAST_PERMISSION_DISC.
			sendBroadcast(intent, BROADCAST_PERMISSION_DISC);	
			ToastUtil.toast(this, "账户未登录，请先登录悠悠办公！");
			finish();
		}
	}

	private void init() {
		loadingDialog = new LoadingDialog(this);
		btnLogin = (Button) findViewById(R.id.btn_authority_login);
		btnRefuse = (Button) findViewById(R.id.btn_authority_refuse);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorityLogin();
			}
		});
		btnRefuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * 打开原有应用
	 */
	private void openOtherApp() {
		Intent intent = new Intent();
		// The intent built on the line above is replaced by the one Util returns for the package.
		intent = Util.getAppOpenIntentByPackageName(this, OTHER_APP_PACKAGE);
		startActivity(intent);
	}
	
	private void authorityLogin() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userPhone", mUserInfo.getPhone());
		params.put("userPassword", mUserInfo.getPwd());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_YJ_AUTHORITY_LOGIN,
				params, new AuthorityLoginResponseListener()));
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after every finish, whether after a refusal, a success or the not-logged-in path,
		// so control always goes back to the other app.
		openOtherApp();
	}

	private class AuthorityLoginResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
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
				boolean success = response.getBoolean("success");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					String userPhone = data.getString("userPhone");
					// The forwarded password comes from the response's ujPassword field, not from
					// the stored user info.
					String userPassword = data.getString("ujPassword");
					// 发送广播登录
					Intent intent = new Intent();
					intent.setAction(BROADCAST_ACTION_DISC);
					intent.setPackage(OTHER_APP_PACKAGE);
					// Type "0" forwards the credentials unconditionally. Any other type forwards
					// them only when the phone from the launching intent equals the returned
					// userPhone; a request for one number while this app is signed in with another
					// gets empty extras.
					if("0".equals(type)){
						intent.putExtra("userPhone", userPhone);
						intent.putExtra("userPassword", userPassword);
						ToastUtil.toast(AuthorityLoginActivity.this, "授权成功");
					}else{
						if(phone.equals(userPhone)){
							intent.putExtra("userPhone", userPhone);
							intent.putExtra("userPassword", userPassword);
							ToastUtil.toast(AuthorityLoginActivity.this, "授权成功");
						}else{
							intent.putExtra("userPhone", "");
							intent.putExtra("userPassword", "");
							ToastUtil.toast(AuthorityLoginActivity.this, "要绑定账户和当前账户不同，请登录相同账户！");
						}
					}
					sendBroadcast(intent, BROADCAST_PERMISSION_DISC);

					// Finishing triggers onDestroy, which brings the other app forward after the
					// broadcast.
					finish();
				} else {
					// On rejection the screen stays open, so the user can confirm again or refuse.
					String errorMsg = response.getString("msg");
					ToastUtil.toast(AuthorityLoginActivity.this, errorMsg);
					loadingDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(AuthorityLoginActivity.this,
						R.string.warn_request_fail);
				loadingDialog.dismiss();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			ToastUtil.toast(AuthorityLoginActivity.this,
					R.string.warn_request_fail);
			loadingDialog.dismiss();
		}
	}

}
