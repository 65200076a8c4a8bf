/*
 * Dispatches JPush broadcasts by their action string. Registration, custom-message and
 * notification-received events are only logged, and so are unknown actions. An opened notification
 * has its JSON extra parsed, and its page field is passed to IndexActivity.
 */
package com.sydanix.mobileoffice.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.IndexActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomJPushMessageReceiver extends BroadcastReceiver {
	public static final String TAG = "MyReceiver";
	public Log logger = LogFactory.getLog(getClass());

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            logger.error(TAG + "[MyReceiver] 接收Registration Id : " + regId);
                        
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            logger.error(TAG + "收到了自定义消息。消息内容是：" + bundle.getString("cn.jpush.android.MESSAGE"));
        } else if("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())){
        	logger.error(TAG + "收到了通知");
        } else if("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())){
        	logger.error(TAG + "用户点击打开了通知");
        	String extra = bundle.getString("cn.jpush.android.EXTRA");
			logger.error(TAG + "附加字段：" + extra);
        	// 打开自定义的Activity，在Extra中取出page字段打开特定页页面
        	try {
				// If the extra is not valid JSON, a JSONException jumps to the catch below and no
				// Activity is started.
				JSONObject jsonObject = new JSONObject(extra);
				// When StringUtils.isNull rejects the page value, an empty string is passed on
				// instead.
				String page = StringUtils.isNull(jsonObject.optString("page")) ? "" : jsonObject.optString("page");
				try {
					// Decodes percent-encoding: for example "a%2Fb" becomes "a/b" and "+" becomes
					// a space. If decoding throws, the undecoded value is kept.
					page = URLDecoder.decode(page, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Intent i = new Intent(context, IndexActivity.class);
				i.putExtra("page", page);
	            // The receiver's context is not an Activity, so the new-task flag is needed to
	            // launch one.
	            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            context.startActivity(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        } else {
        	logger.error(TAG + "Unhandled intent - " + intent.getAction());
        }
	}
}
