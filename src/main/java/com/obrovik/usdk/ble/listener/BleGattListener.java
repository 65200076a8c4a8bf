/*
 * Callback for connection changes; test status == 0 for connected.
 */
package com.obrovik.usdk.ble.listener;

/**
 * BLE connection state: status 0 connected, anything else not; msg is the device address or a reason.
 */
public interface BleGattListener {
	void status(int status, String msg);
}
