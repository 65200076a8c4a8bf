// Stand-in for the serial UHF reader SDK (com.rfid.transpacket): the reader's inventory settings.
package com.rfid.transpacket;

public class ReaderParameter {
	public byte ComAddr = (byte) 255;
	public int IvtType = 0;
	public int Memory = 2;
	public String Password = "00000000";
	public int WordPtr = 0;
	public int Length = 6;
	public int Session = 0;
	public int QValue = 4;
	public int ScanTime = 10;
	public int Antenna = 0x80;
	public int Interval = 0;
	public byte MaskMem = 0;
	public byte[] MaskAdr = new byte[2];
	public byte MaskLen = 0;
	public byte[] MaskData = new byte[96];
	public int dwellTime = 2;
	public int TxoffTime = 0;
	public int Profile = 0;
	public int Target = 0;
	public int Power = 30;
	public int AddQueryCount = 0;
}
