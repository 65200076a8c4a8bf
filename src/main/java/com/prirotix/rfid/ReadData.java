/*
 * Mutable holder for one memory read; the array is stored as given.
 */
package com.prirotix.rfid;

/**
 * Data read from a tag's memory bank.
 */
public class ReadData {
	private byte[] data;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
