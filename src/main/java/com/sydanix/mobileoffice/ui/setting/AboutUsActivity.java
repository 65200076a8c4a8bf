/*
 * Shows the about screen with a version label, a privacy policy link and a feedback button in the
 * header. Tapping the version label posts a request with type 0 to the latest-app-info endpoint
 * through Netroid. The inner listener parses the reply and records the server's version code
 * through VersionInfo. It then opens a non-cancelable update dialog when a newer version exists
 * and the activity is still alive. Both links open GeneralWebActivity, passing a relative page
 * path in the "webUrl" extra.
 */
package com.sydanix.mobileoffice.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.ui.GeneralWebActivity;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.VersionInfo;
import com.sydanix.mobileoffice.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity {

	private TextView tvVersion;
	private TextView tvPrivacyPolicy;
	
	private VersionUpdateDialog mVersionUpdateDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws, so this
		// stays at the top of onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setLeftTitle(R.string.about_us);
		
		init();
	}
	
	private void init() {
		tvVersion = (TextView) findViewById(R.id.tv_about_us_version);
		tvVersion.setText("悠悠办公V" + Util.getVersionName(this));
		// Each tap starts a new version check; nothing stops repeated taps from queuing several
		// requests.
		tvVersion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				autoCheckVersion();
			}
		});
		tvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
		tvPrivacyPolicy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AboutUsActivity.this, GeneralWebActivity.class);
				intent.putExtra("webUrl", "/MOPW/html/app/privacy.html?type=app");
				startActivity(intent);
			}
		});
		setOnHeaderRightTextClickListener("意见反馈", true, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AboutUsActivity.this, GeneralWebActivity.class);
				intent.putExtra("webUrl", "/MOPW/html/app/opinion.html?type=app");
				startActivity(intent);
			}
		});
	}
	
	private void autoCheckVersion() {
        Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", 0);
        
		// The request runs asynchronously, and its reply is handled later by
		// FetchLastAppInfoResponseListener.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_LAST_APP_INFO, params, new FetchLastAppInfoResponseListener()));
	}
	
	private class FetchLastAppInfoResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean result = response.getBoolean("success");
				if (result == true) {
					// A successful reply without a "data" object ends the check silently, with no
					// dialog.
					if(!response.has("data")) {
						return;
					}
					VersionInfo versionInfo = JsonUtil.toBean(response.getJSONObject("data"), VersionInfo.class);
					// The server's version code is stored before the check below, which is given
					// only the activity.
					VersionInfo.saveLastVersion(versionInfo.getVersionCode());
					// 显示版本更新对话框（已离开本页时不显示）
					if (VersionInfo.hasNewVersion(AboutUsActivity.this) && !isFinishing()) {
						mVersionUpdateDialog = new VersionUpdateDialog(AboutUsActivity.this, versionInfo);
						mVersionUpdateDialog.setCancelable(false);
						mVersionUpdateDialog.setVersionInfo(versionInfo);
						mVersionUpdateDialog.show();
					}
				}
			} catch (JSONException e) {
				// A missing "success" key or malformed data is only logged, so the user sees no
				// feedback.
				e.printStackTrace();
			}
		}
	}

}
