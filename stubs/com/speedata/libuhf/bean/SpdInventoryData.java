// Stand-in for the Speedata UHF SDK (com.speedata.libuhf) of Speedata R15 handhelds. A tag of an inventory.
package com.speedata.libuhf.bean;

public class SpdInventoryData {
	private String epc;
	private String tid;
	private byte[] pc;
	private int readCnt;
	private String rssi;

	public String getEpc() { return epc; }
	public String getTid() { return tid; }
	public byte[] getPc() { return pc; }
	public int getReadCnt() { return readCnt; }
	public String getRssi() { return rssi; }
}
