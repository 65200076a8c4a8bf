// Stand-in for the Seuic scanner SDK (com.seuic.scanner) of R20 handhelds. A decoded barcode.
package com.seuic.scanner;

public class DecodeInfo {
	public String barcode;
}
