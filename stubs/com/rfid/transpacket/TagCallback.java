// Stand-in for the serial UHF reader SDK (com.rfid.transpacket): where the reader reports tags and the end of a read.
package com.rfid.transpacket;

public interface TagCallback {
	void tagCallback(ReadTag tag);

	void StopReadCallBack();
}
