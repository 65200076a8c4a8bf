/*
 * Mutable record of one tag; its fields start as null and 0.
 */
package com.obrovik.usdk.ble.bean;

/**
 * A tag reported by the BLE reader: EPC and read data in hex, and its RSSI.
 */
public class ReadTag {
	public String epc;
	public String data;
	public int rssi;
}
