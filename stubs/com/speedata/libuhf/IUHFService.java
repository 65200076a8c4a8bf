// Stand-in for the Speedata UHF SDK (com.speedata.libuhf) of Speedata R15 handhelds. The service of the device's UHF module:
// this device has no such module, so openDev fails (-1) and every other call answers "failed" (-1).
package com.speedata.libuhf;

import com.speedata.libuhf.interfaces.OnSpdInventoryListener;
import com.speedata.libuhf.interfaces.OnSpdReadListener;
import com.speedata.libuhf.interfaces.OnSpdWriteListener;

public interface IUHFService {
	int openDev();
	void closeDev();
	int selectCard(int bank, String epc, boolean mFlag);
	int selectCard(int bank, byte[] epc, boolean mFlag);
	void inventoryStart();
	void inventoryStop();
	int readArea(int bank, int address, int length, String password);
	int writeArea(int bank, int address, int length, String password, byte[] data);
	int setLock(int type, int area, String password);
	int setAntennaPower(int power);
	int getAntennaPower();
	int getMaxAntennaPower();
	int setFil(int bank, String data, String start, boolean enable, int length);
	int setMultiSelectors(String[] params, int mode);
	int setGen2Target(int target);
	int setQueryTagGroup(int selected, int session, int target);
	int getQueryTagGroup();
	int switchInvMode(int mode);
	int setInvMode(int bank, int start, int length);
	int setGen2QValue(int q);
	int[] getGen2AllValue();
	int setFreqRegion(int region);
	int getFreqRegion();
	void setOnInventoryListener(OnSpdInventoryListener listener);
	void setOnReadListener(OnSpdReadListener listener);
	void setOnWriteListener(OnSpdWriteListener listener);
}
