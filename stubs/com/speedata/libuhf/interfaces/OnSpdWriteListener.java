// Stand-in for the Speedata UHF SDK (com.speedata.libuhf) of Speedata R15 handhelds. Listener of the UHF service.
package com.speedata.libuhf.interfaces;

import com.speedata.libuhf.bean.SpdWriteData;

public interface OnSpdWriteListener {
	void getWriteData(SpdWriteData data);
}
