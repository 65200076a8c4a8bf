// Stand-in for the Speedata UHF SDK (com.speedata.libuhf) of Speedata R15 handhelds. The answer to a memory write.
package com.speedata.libuhf.bean;

public class SpdWriteData {
	private int status;

	public int getStatus() { return status; }
}
