// Stand-in for the serial UHF reader SDK, older package (com.rfid.trans): one tag as the reader reports it.
package com.rfid.trans;

public class ReadTag extends com.rfid.transpacket.ReadTag {
}
