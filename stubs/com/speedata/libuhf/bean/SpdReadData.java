// Stand-in for the Speedata UHF SDK (com.speedata.libuhf) of Speedata R15 handhelds. The answer to a memory read.
package com.speedata.libuhf.bean;

public class SpdReadData {
	private int status;
	private byte[] readData;

	public int getStatus() { return status; }
	public byte[] getReadData() { return readData; }
}
