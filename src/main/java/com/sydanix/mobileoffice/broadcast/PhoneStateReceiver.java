/*
 * Listens for call state broadcasts through one shared, dynamically registered instance. When a
 * call ends and the hrp_record_open preference is on, it starts IndexActivity. A call counts as
 * ended only when IDLE follows OFFHOOK, so a ring that goes straight back to idle is ignored.
 */
package com.sydanix.mobileoffice.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.IndexActivity;

/**
 * 通话监听（设置里的"通话录音"开关）：register 后接收通话状态；一次通话结束（摘机后回到空闲）时，若开启了
 * "hrp_record_open"，回到应用。
 */
public class PhoneStateReceiver extends BroadcastReceiver {
	private static final Log logger = LogFactory.getLog(PhoneStateReceiver.class);

	/**
	 * At most one registered instance; register and unregister synchronize on the class so they
	 * cannot interleave.
	 */
	private static PhoneStateReceiver sReceiver;

	/**
	 * Set on OFFHOOK and cleared on the following IDLE, pairing each answered call with its end.
	 */
	private boolean mOffHook;

	public static synchronized void register(Context context) {
		if (context == null || sReceiver != null) {
			return;
		}
		sReceiver = new PhoneStateReceiver();
		context.registerReceiver(sReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	public static synchronized void unregister(Context context) {
		if (context == null || sReceiver == null) {
			return;
		}
		context.unregisterReceiver(sReceiver);
		sReceiver = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		logger.debug("通话状态：" + state);
		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			mOffHook = true;
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && mOffHook) {
			mOffHook = false;
			if (AppPreference.getBoolean("hrp_record_open", false)) {
				Intent it = new Intent(context, IndexActivity.class);
				// NEW_TASK is required because the receiver's context is not an Activity.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}
		}
	}
}
