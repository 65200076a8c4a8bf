// Stand-in for the Seuic scanner SDK (com.seuic.scanner) of R20 handhelds. Where decoded barcodes arrive.
package com.seuic.scanner;

public interface DecodeInfoCallBack {
	void onDecodeComplete(DecodeInfo info);
}
