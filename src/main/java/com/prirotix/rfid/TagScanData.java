/*
 * Holds one scanned tag's fields, set once in the constructor; the arrays are kept as passed, not
 * copied, and only the EPC can be read back.
 */
package com.prirotix.rfid;

/**
 * One tag of a scan as the reader reports it: EPC, TID, user data or PC bytes, read count, RSSI
 * (or signal level) and the TID read alongside.
 */
public class TagScanData {
	private byte[] epc;
	private byte[] tid;
	private byte[] userData;
	private int count;
	private int rssi;
	private byte[] tidData;

	public TagScanData(byte[] epc, byte[] tid, byte[] userData, int count, int rssi, byte[] tidData) {
		this.epc = epc;
		this.tid = tid;
		this.userData = userData;
		this.count = count;
		this.rssi = rssi;
		this.tidData = tidData;
	}

	public byte[] getEpc() {
		return epc;
	}
}
