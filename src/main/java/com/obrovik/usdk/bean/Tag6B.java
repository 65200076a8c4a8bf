/*
 * Tag record with public fields that the setters also assign.
 */
package com.obrovik.usdk.bean;

/**
 * An ISO 18000-6B tag: its UID in hex and the RSSI it was read with.
 */
public class Tag6B {
	public String uid;
	public int rssi;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
}
