// Stand-in for the HDMS device service of D-6500/M40/D-6400 handhelds (com.android.hdms): hands out the
// device's scanner and device-control managers.
package com.android.hdms;

import com.android.hdms.device.DeviceControlManager;
import com.android.hdms.scanner.ScanManager;

public class HDMSManager {
	public enum MODULE_TYPE {
		SCANNER, DEVICE_CONTROL
	}

	private static HDMSManager instance;
	private final ScanManager scanManager = new ScanManager();
	private final DeviceControlManager deviceControlManager = new DeviceControlManager();

	public static synchronized HDMSManager getInstance() {
		if (instance == null) instance = new HDMSManager();
		return instance;
	}

	public Object getModuleManager(MODULE_TYPE type) {
		return type == MODULE_TYPE.SCANNER ? scanManager : deviceControlManager;
	}
}
