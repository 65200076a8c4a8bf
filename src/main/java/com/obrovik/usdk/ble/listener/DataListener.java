/*
 * Callback that ties each command result back to its command id.
 */
package com.obrovik.usdk.ble.listener;

/**
 * Result of a reader command: the command id, its code (0 success) and the data or data type.
 */
public interface DataListener {
	void result(int id, int code, String data);
}
