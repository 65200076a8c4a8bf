/*
 * Callback that streams inventory results: one call per tag, then one call marking the end of each
 * round.
 */
package com.obrovik.usdk.rfid.aidl;

/**
 * Inventory results: each tag as EPC, TID/memory data (hex) and RSSI text, then the end of a round.
 */
public interface IRfidCallback {
	void onInventoryTag(String epc, String data, String rssi);

	void onInventoryTagEnd();
}
