// Stand-in for the serial UHF reader SDK, older package (com.rfid.trans): the reader's inventory settings.
package com.rfid.trans;

public class ReaderParameter extends com.rfid.transpacket.ReaderParameter {
}
