/*
 * Callback a caller implements to receive the grip's battery and module-state reports.
 */
package com.obrovik.usdk.grip;

/**
 * Status of the 53R grip: its battery (level, true when status is 0) and module status 0..3.
 */
public interface RFID53RStatusCallBack {
	void onReadBatteryInfo(int level, boolean status);

	void onModuleStatus(int status);
}
