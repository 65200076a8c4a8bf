// Stand-in for the Speedata UHF SDK (com.speedata.libuhf) of Speedata R15 handhelds. Listener of the UHF service.
package com.speedata.libuhf.interfaces;

import com.speedata.libuhf.bean.SpdInventoryData;

public interface OnSpdInventoryListener {
	void getInventoryData(SpdInventoryData data);

	void onInventoryStatus(int status);
}
