/*
 * Routes a launch, often from a push notification, to its target page. It reads a page from the
 * "page" extra and lets a JSON payload from the intent data or from the JMessageExtra extra
 * override it. When the main tab is already open, it opens that page in a web activity; otherwise
 * it hands the page to InitAppActivity. Every path finishes this activity.
 */
package com.sydanix.mobileoffice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.GeneralWebActivity;
import com.sydanix.mobilehrp.ui.GeneralWithTitleWebActivity;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.ui.InitAppActivity;
import com.sydanix.mobileoffice.ui.MainTabActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends Activity {
	private Log logger = LogFactory.getLog(MainTabActivity.class);
	private String page = "";//通知扩展字段

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		page = getIntent().getStringExtra("page");
		
		// Runs after the extra is read, so a parsed payload wins. A payload without a page key
		// sets page to the empty string through optString.
		getNotifyExtras();
		
		// The null check guards the unboxing of a Boolean that may not have been set.
		if(LoginMessage.getIsMainTabOpen() != null && LoginMessage.getIsMainTabOpen()){
			logger.error("========当前应用已打开过");
			if(!TextUtils.isEmpty(page)){
				openNotifyPage(page);
			}else{
				finish();
			}
		}else{
			logger.error("========当前应用未打开过");
			Intent i = new Intent();
			i.setClass(this, InitAppActivity.class);
			i.putExtra("page", page);
			startActivity(i);
			finish();
		}
	}
	
	/**
	 * 获取点击通知时传递过来的附加字段
	 */
	private void getNotifyExtras() {
		String message = null;
		// Intent data comes first; the JMessageExtra extra is read only when the data is missing
		// or empty.
		if (getIntent().getData() != null) {
			message = getIntent().getData().toString();
		}
		if (TextUtils.isEmpty(message) && getIntent().getExtras() != null) {
			message = getIntent().getExtras().getString("JMessageExtra");
		}
		if(!TextUtils.isEmpty(message)){
			try {
				JSONObject msg = new JSONObject(message);
				// A payload without n_extras throws here and is caught, and page keeps its earlier
				// value.
				JSONObject n_extras = msg.getJSONObject("n_extras");
				page = n_extras.optString("page");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 通知跳转
	 * @param url 通知携带的页面地址
	 */
	private void openNotifyPage(String url){
		// Any URL containing http, https included, goes to the titled web view; all others go to
		// the untitled one.
		if(url.contains("http")){//跳到带标题的webview
			if (!url.contains("type=app")) {
				// Adds type=app once, as a new query or an extra parameter: a/b becomes
				// a/b?type=app, and a/b?x=1 becomes a/b?x=1&type=app.
				if (url.contains("?")) {
					url += "&type=app";
				} else {
					url += "?type=app";
				}
			}
			Intent intent = new Intent(this, GeneralWithTitleWebActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("webUrl", url);
			intent.putExtra("title", "");
			LoginMessage.setVersionMap(AppPreference.getString("hrp_version_info", ""));
			intent.putExtra("versionMap", StringUtils.isNull(LoginMessage.getVersionMap()) ? "" : LoginMessage.getVersionMap());
			
			startActivity(intent);
			finish();
		}else{//跳到无标题的webview
			if(!url.contains("type=app")){
				if(url.contains("?")){
					url += "&type=app";
				}else{
					url += "?type=app";
				}
			}
			Intent intent = new Intent(this, GeneralWebActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("webUrl", url);
			intent.putExtra("title", "");
			startActivity(intent);
			finish();
		}
	}
}
