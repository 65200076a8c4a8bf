/*
 * Callers get the shared instance from getInstance and may call initialize and
 * startMonitorModuleInfo in any order; neither keeps its context or callback. Verbose logging of
 * the power and reboot calls can be switched at any time.
 */
package com.obrovik.rfid;

import android.content.Context;
import android.util.Log;

/**
 * The RFID grip (RFDT50/53R handle) of the device: its power, model, version and status reports.
 * This device has no grip attached, so power switches are only logged, the model and version are
 * empty and no status is reported.
 */
public class RfidReaderMange {
	private static final String TAG = "RfidReaderMange";
	private static RfidReaderMange instance;
	/**
	 * Off by default, so the power and reboot calls stay silent until setEnableLog(true) is
	 * called.
	 */
	private boolean enableLog = false;

	public static synchronized RfidReaderMange getInstance() {
		if (instance == null) {
			instance = new RfidReaderMange();
		}
		return instance;
	}

	public void initialize(Context context) {
	}

	/**
	 * The callback is not stored, so none of its methods is ever called.
	 */
	public void startMonitorModuleInfo(RfidReaderMangeModuleInfoCallBack callBack) {
	}

	public void setEnableLog(boolean enable) {
		enableLog = enable;
	}

	public void enableRFIDModule() {
		if (enableLog) Log.v(TAG, "enableRFIDModule()");
	}

	public void disableRFIDModule() {
		if (enableLog) Log.v(TAG, "disableRFIDModule()");
	}

	public String getRfidModel() {
		return "";
	}

	public void rebootModule() {
		if (enableLog) Log.v(TAG, "rebootModule()");
	}

	public void getModuleVersion(RfidModuleVersionInfoCallBack callBack) {
		// Answers on the caller's thread before returning; a null callback is ignored.
		if (callBack != null) {
			callBack.onVersionInfo("");
		}
	}

	public void release() {
	}
}
