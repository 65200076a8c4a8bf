// Stand-in for the Seuic UHF SDK (com.seuic.uhf) of Seuic R20 handhelds. The device's UHF module: this device has none, so open fails and every call answers "failed".
package com.seuic.uhf;

import java.util.ArrayList;
import java.util.List;

public class UHFService {
	private static UHFService instance;

	public static synchronized UHFService getInstance() {
		if (instance == null) instance = new UHFService();
		return instance;
	}

	public boolean isOpen() { return false; }
	/**
	 * Always false here and no call ever succeeds; on a Seuic handheld open returns true once the
	 * module starts.
	 */
	public boolean open() { return false; }
	public void close() { }
	public boolean inventoryStart() { return false; }
	public boolean inventoryStop() { return false; }
	public List<EPC> getTagIDs() { return new ArrayList<>(); }
	public boolean readTagData(byte[] epc, byte[] password, int bank, int offset, int length, byte[] data) { return false; }
	public boolean writeTagData(byte[] epc, byte[] password, int bank, int offset, int length, byte[] data) { return false; }
	public boolean lockTag(byte[] epc, byte[] password, int lockStatus) { return false; }
	public boolean setPower(int power) { return false; }
	public int getPower() { return -1; }
	public boolean setParamBytes(int id, byte[] data) { return false; }
	public boolean setParameters(int id, int value) { return false; }
	public boolean setRegion(String region) { return false; }
	public String getRegion() { return ""; }
	public String getTemperature() { return ""; }
}
