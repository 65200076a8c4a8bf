// Stand-in for the serial UHF reader SDK (com.rfid.transpacket): a select mask (bank, bit address, bit length, data).
package com.rfid.transpacket;

public class MaskClass {
	public byte[] MaskAdr = new byte[2];
	public byte MaskMem;
	public byte MaskLen;
	public byte[] MaskData;
}
