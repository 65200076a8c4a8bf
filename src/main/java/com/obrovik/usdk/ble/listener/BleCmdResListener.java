/*
 * Callback handed each incoming notification payload unchanged.
 */
package com.obrovik.usdk.ble.listener;

/**
 * Receives each notification the reader sends over BLE, as raw bytes.
 */
public interface BleCmdResListener {
	void result(byte[] data);
}
