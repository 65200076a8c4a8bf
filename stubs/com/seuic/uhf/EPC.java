// Stand-in for the Seuic UHF SDK (com.seuic.uhf) of Seuic R20 handhelds. A tag of an inventory.
package com.seuic.uhf;

public class EPC {
	public byte[] id;
	public int len;
	public int count;
	public int rssi;
}
