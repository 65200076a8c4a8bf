// Stand-in for the serial UHF reader SDK (com.rfid.transpacket): one tag as the reader reports it.
package com.rfid.transpacket;

public class ReadTag {
	public String epcId;
	public String memId;
	public int rssi;
	public int antId;
	public int phase;
	public int FreqKhz;
}
