// Stand-in for the HDMS device service (com.android.hdms.device): the device's id, serial number and system
// properties (kept in memory).
package com.android.hdms.device;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class DeviceControlManager {
	private final Map<String, String> properties = new HashMap<>();

	public String getDeviceId() {
		return Build.SERIAL;
	}

	public String getDeviceSN() {
		return Build.SERIAL;
	}

	public String getSystemProperty(String key, String def) {
		String v = properties.get(key);
		return v == null ? def : v;
	}

	public boolean setSystemProperty(String key, String value) {
		properties.put(key, value);
		return true;
	}
}
