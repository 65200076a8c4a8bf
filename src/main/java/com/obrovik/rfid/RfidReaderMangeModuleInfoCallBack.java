/*
 * Callback for grip battery and status reports; RfidReaderMange accepts one in
 * startMonitorModuleInfo but never calls it.
 */
package com.obrovik.rfid;

import java.util.Map;

/**
 * Reports of the RFID grip: battery (BatteryLevel, BatteryStatus as Integer) and module status
 * "0" ready, "1" connected, "2" needs power, "3" stopped.
 */
public interface RfidReaderMangeModuleInfoCallBack {
	void onReadBatteryInfo(Map<String, Object> map);

	void onModuleStatus(String status);
}
