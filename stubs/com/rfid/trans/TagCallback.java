// Stand-in for the serial UHF reader SDK, older package (com.rfid.trans): where the reader reports tags and the end of a read.
package com.rfid.trans;

public interface TagCallback {
	void tagCallback(ReadTag tag);

	void StopReadCallBack();
}
