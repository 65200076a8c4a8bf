// Stand-in for the Speedata UHF SDK (com.speedata.libuhf) of Speedata R15 handhelds. Gives the UHF service; see IUHFService.
package com.speedata.libuhf;

import android.content.Context;

import com.speedata.libuhf.interfaces.OnSpdInventoryListener;
import com.speedata.libuhf.interfaces.OnSpdReadListener;
import com.speedata.libuhf.interfaces.OnSpdWriteListener;

public class UHFManager {
	public static IUHFService getUHFService(Context context) {
		return new IUHFService() {
			// Always -1 in this stub; the Speedata SDK's openDev returns 0 once the device's UHF
			// module opens.
			public int openDev() { return -1; }
			public void closeDev() { }
			public int selectCard(int bank, String epc, boolean mFlag) { return -1; }
			public int selectCard(int bank, byte[] epc, boolean mFlag) { return -1; }
			public void inventoryStart() { }
			public void inventoryStop() { }
			public int readArea(int bank, int address, int length, String password) { return -1; }
			public int writeArea(int bank, int address, int length, String password, byte[] data) { return -1; }
			public int setLock(int type, int area, String password) { return -1; }
			public int setAntennaPower(int power) { return -1; }
			public int getAntennaPower() { return -1; }
			public int getMaxAntennaPower() { return -1; }
			public int setFil(int bank, String data, String start, boolean enable, int length) { return -1; }
			public int setMultiSelectors(String[] params, int mode) { return -1; }
			public int setGen2Target(int target) { return -1; }
			public int setQueryTagGroup(int selected, int session, int target) { return -1; }
			public int getQueryTagGroup() { return -1; }
			public int switchInvMode(int mode) { return -1; }
			public int setInvMode(int bank, int start, int length) { return -1; }
			public int setGen2QValue(int q) { return -1; }
			public int[] getGen2AllValue() { return null; }
			public int setFreqRegion(int region) { return -1; }
			public int getFreqRegion() { return -1; }
			public void setOnInventoryListener(OnSpdInventoryListener listener) { }
			public void setOnReadListener(OnSpdReadListener listener) { }
			public void setOnWriteListener(OnSpdWriteListener listener) { }
		};
	}

	/**
	 * Empty here; the SDK releases the service it handed out.
	 */
	public static void closeUHFService() {
	}
}
