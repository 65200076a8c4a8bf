/*
 * Callback a caller implements to receive the grip's version text.
 */
package com.obrovik.usdk.grip;

/**
 * The 53R grip's version text.
 */
public interface RFID53RVersionInfoCallBack {
	void onVersionInfo(String version);
}
