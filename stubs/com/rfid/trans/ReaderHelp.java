// Stand-in for the serial UHF reader SDK, older package (com.rfid.trans.ReaderHelp): the same reader as the
// com.rfid.transpacket stand-in (same field of tags, set with com.rfid.transpacket.ReaderHelp.putTag), with the
// calls of this older interface.
package com.rfid.trans;

import android.content.Context;

public class ReaderHelp {
	private final com.rfid.transpacket.ReaderHelp reader = new com.rfid.transpacket.ReaderHelp();
	private ReaderParameter parameter = new ReaderParameter();

	public ReaderHelp() {
		reader.SetInventoryPatameter(parameter);
	}

	public int Connect(String port, int baudRate, int logswitch) {
		return reader.Connect(port, baudRate, logswitch);
	}

	public int DisConnect() {
		return reader.DisConnect();
	}

	public void PowerControll(Context context, boolean on) {
		reader.PowerControll(context, on);
	}

	public void SetCallBack(final TagCallback callback) {
		reader.SetCallBack(new com.rfid.transpacket.TagCallback() {
			@Override
			public void tagCallback(com.rfid.transpacket.ReadTag tag) {
				ReadTag t = new ReadTag();
				t.epcId = tag.epcId;
				t.memId = tag.memId;
				t.rssi = tag.rssi;
				t.antId = tag.antId;
				t.phase = tag.phase;
				t.FreqKhz = tag.FreqKhz;
				callback.tagCallback(t);
			}

			@Override
			public void StopReadCallBack() {
				callback.StopReadCallBack();
			}
		});
	}

	public ReaderParameter GetInventoryPatameter() {
		return parameter;
	}

	public void SetInventoryPatameter(ReaderParameter parameter) {
		this.parameter = parameter;
		reader.SetInventoryPatameter(parameter);
	}

	public int StartRead() {
		return reader.StartRead();
	}

	public void StopRead() {
		reader.StopRead();
	}

	public void ScanRfid() {
		reader.ScanRfid();
	}
}
