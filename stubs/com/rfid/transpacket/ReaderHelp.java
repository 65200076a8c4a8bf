// Stand-in for the serial UHF reader SDK (com.rfid.transpacket.ReaderHelp), a reader module on a serial port.
// No module is attached here: the "field" is a list of Gen2 tags a run sets with putTag (EPC, TID, user memory,
// passwords); inventories report them through the TagCallback, memory reads, writes and locks act on them.
// Return codes: 0 success, 0xFB no tag answered, 0xFC tag error (code in pErrorCode), 0xFE not connected,
// 0xFF not supported by this stand-in.
package com.rfid.transpacket;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ReaderHelp {
	private static final List<FieldTag> FIELD = new ArrayList<>();

	public int ModuleType = 0;
	private boolean connected = false;
	private TagCallback callback;
	private ReaderParameter parameter = new ReaderParameter();
	private volatile Thread readThread;
	private int power = 30;
	private int region = 1;
	private int maxFre = 19;
	private int minFre = 0;
	private final List<MaskClass> masks = new ArrayList<>();

	/** A Gen2 tag in the field: banks 0 reserved (kill, access password), 1 EPC (CRC, PC, EPC), 2 TID, 3 user. */
	private static class FieldTag {
		byte[][] banks = new byte[4][];
		int rssi;
		int[] lock = new int[5];
	}

	/** Puts a tag in the reader's field (hex texts); accessPassword may be null for 00000000. */
	public static synchronized void putTag(String epc, String tid, String user, String accessPassword, int rssi) {
		FieldTag t = new FieldTag();
		byte[] e = hex(epc);
		t.banks[1] = new byte[4 + e.length];
		int pc = (e.length / 2) << 11;
		t.banks[1][2] = (byte) (pc >> 8);
		t.banks[1][3] = (byte) pc;
		System.arraycopy(e, 0, t.banks[1], 4, e.length);
		t.banks[0] = hex("00000000" + (accessPassword == null ? "00000000" : accessPassword));
		t.banks[2] = hex(tid == null ? "" : tid);
		t.banks[3] = hex(user == null ? "" : user);
		t.rssi = rssi;
		FIELD.add(t);
	}

	/** Empties the field. */
	public static synchronized void clearTags() {
		FIELD.clear();
	}

	/**
	 * Opens no port here: any non-empty port name counts as connected, and the baud rate and log
	 * switch are ignored, whereas the SDK opens the serial port to the module.
	 */
	public int Connect(String port, int baudRate, int logswitch) {
		connected = port != null && port.length() > 0;
		return connected ? 0 : 0x30;
	}

	public int DisConnect() {
		StopRead();
		connected = false;
		return 0;
	}

	public boolean isConnect() {
		return connected;
	}

	public void PowerControll(Context context, boolean on) {
	}

	public void SetCallBack(TagCallback callback) {
		this.callback = callback;
	}

	public void SetLogSwitch(int logswitch) {
	}

	public ReaderParameter GetInventoryPatameter() {
		return parameter;
	}

	public void SetInventoryPatameter(ReaderParameter parameter) {
		this.parameter = parameter;
	}

	// ---- inventory ----

	public int StartRead() {
		if (!connected) return 0xFE;
		if (readThread != null) return 0;
		readThread = new Thread() {
			@Override
			public void run() {
				while (readThread == this) {
					reportField();
					try {
						Thread.sleep(Math.max(parameter.ScanTime, 1) * 100L);
					} catch (InterruptedException e) {
						break;
					}
				}
				if (callback != null) callback.StopReadCallBack();
			}
		};
		readThread.start();
		return 0;
	}

	public void StopRead() {
		Thread t = readThread;
		readThread = null;
		if (t != null) {
			t.interrupt();
			try {
				t.join(1000);
			} catch (InterruptedException ignored) {
			}
		}
	}

	public void ScanRfid() {
		if (!connected) return;
		reportField();
		if (callback != null) callback.StopReadCallBack();
	}

	public void InventorySingle_G2() {
		ScanRfid();
	}

	public int InventoryOnce(byte antCount, byte inventoryCount, byte session, byte target, byte ant, byte round, byte qValue) {
		if (!connected) return 0xFE;
		ScanRfid();
		return 0;
	}

	public int InventoryMix_G2(byte antCount, byte inventoryCount, byte session, byte target, byte round, byte[] qParms, byte qValue, byte[] accessPassword) {
		if (!connected) return 0xFE;
		ScanRfid();
		return 0;
	}

	private synchronized void reportField() {
		if (callback == null) return;
		for (FieldTag t : new ArrayList<>(FIELD)) {
			ReadTag tag = new ReadTag();
			tag.epcId = epcOf(t);
			if (parameter.IvtType == 1) {
				tag.memId = bytesHex(read(t, parameter.Memory, parameter.WordPtr, parameter.Length));
			}
			tag.rssi = t.rssi;
			tag.antId = 1;
			callback.tagCallback(tag);
		}
	}

	public ReadTag FindEPC(String epc) {
		FieldTag t = byEpc(epc);
		return t == null ? null : toReadTag(t, null);
	}

	public ReadTag FindTID(String tid) {
		FieldTag t = byBank(2, tid);
		return t == null ? null : toReadTag(t, bytesHex(t.banks[2]));
	}

	// ---- memory ----

	public String ReadData_G2(String epc, byte mem, int wordPtr, byte num, String password) {
		if (!connected) return null;
		FieldTag t = byEpc(epc);
		if (t == null || !allowed(t, mem, hex(password), false)) return null;
		return bytesHex(read(t, mem, wordPtr, num & 0xFF));
	}

	public int ReadData_G2(byte enum_, byte[] epc, byte mem, byte wordPtr, byte num, byte[] password, byte maskMem, byte[] maskAdr, byte maskLen, byte[] maskData, byte[] data, byte[] errorCode) {
		if (!connected) return 0xFE;
		FieldTag t = byMask(maskMem, maskAdr, maskLen, maskData);
		if (t == null) return 0xFB;
		if (!allowed(t, mem, password, false)) {
			errorCode[0] = 4;
			return 0xFC;
		}
		byte[] r = read(t, mem, wordPtr & 0xFF, num & 0xFF);
		if (r == null) {
			errorCode[0] = 3;
			return 0xFC;
		}
		System.arraycopy(r, 0, data, 0, Math.min(r.length, data.length));
		return 0;
	}

	public int WriteData_G2(String data, String epc, byte mem, int wordPtr, String password) {
		if (!connected) return 0xFE;
		FieldTag t = byEpc(epc);
		if (t == null) return 0xFB;
		if (!allowed(t, mem, hex(password), true)) return 0xFC;
		return write(t, mem, wordPtr, hex(data)) ? 0 : 0xFC;
	}

	public int WriteData_G2(byte wordCnt, byte enum_, byte[] epc, byte mem, byte wordPtr, byte[] data, byte[] password, byte maskMem, byte[] maskAdr, byte maskLen, byte[] maskData, byte[] errorCode) {
		if (!connected) return 0xFE;
		FieldTag t = byMask(maskMem, maskAdr, maskLen, maskData);
		if (t == null) return 0xFB;
		if (!allowed(t, mem, password, true) || !write(t, mem, wordPtr & 0xFF, data)) {
			errorCode[0] = 4;
			return 0xFC;
		}
		return 0;
	}

	/** lockType: 0 writable, 1 always writable, 2 secured (needs the access password), 3 never writable; mem 0 kill pwd, 1 access pwd, 2 EPC, 3 TID, 4 user. */
	public int Lock_G2(byte enum_, byte[] epc, byte select, byte lockType, byte[] password, byte[] errorCode) {
		if (!connected) return 0xFE;
		FieldTag t = epc == null ? null : byEpc(bytesHex(epc));
		if (t == null) return 0xFB;
		if (!java.util.Arrays.equals(accessPassword(t), password) || isZero(accessPassword(t))) {
			errorCode[0] = 4;
			return 0xFC;
		}
		if (t.lock[select] == 3) {
			errorCode[0] = 4;
			return 0xFC;
		}
		t.lock[select] = lockType;
		return 0;
	}

	// ---- reader settings ----

	public int GetReaderInformation(byte[] version, byte[] power, byte[] band, byte[] maxFre, byte[] minFre) {
		if (!connected) return 0xFE;
		version[0] = 1;
		version[1] = 32;
		power[0] = (byte) this.power;
		band[0] = (byte) region;
		maxFre[0] = (byte) this.maxFre;
		minFre[0] = (byte) this.minFre;
		return 0;
	}

	public int GetReaderType() {
		return 0x70;
	}

	public String GetDeviceID() {
		return connected ? "0000000000000001" : "";
	}

	/**
	 * Only remembered for GetReaderInformation here (masked to 0..127); no transmitter power is
	 * set, unlike the SDK.
	 */
	public int SetRfPower(byte power) {
		if (!connected) return 0xFE;
		this.power = power & 0x7F;
		return 0;
	}

	public int SetRegion(byte band, byte maxFre, byte minFre) {
		if (!connected) return 0xFE;
		region = band;
		this.maxFre = maxFre;
		this.minFre = minFre;
		return 0;
	}

	/**
	 * Ignores the rate here; the SDK reconfigures the module's serial speed.
	 */
	public int SetBaudRate(int baudRate) {
		return connected ? 0 : 0xFE;
	}

	/**
	 * Stored but never consulted here, so inventories, reads and writes are not filtered; the SDK
	 * applies the mask list when selecting tags.
	 */
	public int AddMaskList(MaskClass mask) {
		masks.add(mask);
		return 0;
	}

	public void ClearMaskList() {
		masks.clear();
	}

	// ---- not supported by this stand-in ----

	public int Authenticate_G2(String epc, byte a, byte b, byte c, byte d, byte[] challenge, byte[] password, byte[] respLen, byte[] response, int[] pointer) { return 0xFF; }
	public int BlockErase_G2(byte lenEPC, byte[] epc, byte mem, byte wordPtr, byte num, byte[] password, byte[] errorCode) { return 0xFF; }
	public int CheckLock_6B(byte addr, byte[] uid, byte[] value) { return 0xFF; }
	public int ExtReadData_G2(byte enum_, byte[] epc, byte mem, byte[] wordPtr, byte num, byte[] password, byte maskMem, byte[] maskAdr, byte maskLen, byte[] maskData, byte[] data, byte[] errorCode) { return 0xFF; }
	public int ExtWriteData_G2(byte wordCnt, byte enum_, byte[] epc, byte mem, byte[] wordPtr, byte[] data, byte[] password, byte maskMem, byte[] maskAdr, byte maskLen, byte[] maskData, byte[] errorCode) { return 0xFF; }
	public int GetCfgParameter(byte addr, byte[] data, int[] len) { return 0xFF; }
	public int SetCfgParameter(byte flag, byte addr, byte[] data, int len) { return 0xFF; }
	public int GetCheckAnt(byte[] value) { return 0xFF; }
	public int SetCheckAnt(byte value) { return 0xFF; }
	public int GetCustomRegion(int[] band, int[] freSpace, int[] freNum, int[] startFre) { return 0xFF; }
	public int SetCustomRegion(byte flags, int band, int freSpace, int freNum, int startFre) { return 0xFF; }
	public int GetPowerOffset(byte[] addr, byte[] value) { return 0xFF; }
	public int SetPowerOffset(byte powerLimit, byte offset) { return 0xFF; }
	public int GetProfile(byte[] profile) { return 0xFF; }
	public int SetProfile(byte profile) { return 0xFF; }
	public String GetRFIDTempreture() { return ""; }
	public String GetRegionInformation(String country) { return ""; }
	public int GetWorkRegion(byte[] band, byte[] maxFre, byte[] minFre) { return 0xFF; }
	public int SetWorkRegion(byte flag, byte band, byte maxFre, byte minFre) { return 0xFF; }
	public int InventoryMutiple_6B(byte a, byte b, byte c, byte[] ext, byte[] uids, int[] count) { return 0xFF; }
	public int InventorySingle_6B(byte[] uid) { return 0xFF; }
	public int Kill_G2(byte lenEPC, byte[] epc, byte[] password, byte[] errorCode) { return 0xFF; }
	public int KillbyTID(byte mem, byte[] tid, byte[] password, byte[] errorCode) { return 0xFF; }
	public int LedOn_kx2005x(String accessPassword, String tagPassword, byte mode) { return 0xFF; }
	public int Lock_6B(byte addr, byte[] uid) { return 0xFF; }
	public int LockbyTID(byte mem, byte[] tid, byte lockType, byte lockObject, byte[] password, byte[] errorCode) { return 0xFF; }
	public int MeasureReturnLoss(byte[] antenna, byte freq, byte[] data) { return 0xFF; }
	public int Protected_mode_G2(String epc, byte mode, byte[] password, int[] handle) { return 0xFF; }
	public int RFControll(byte on) { return connected ? 0 : 0xFE; }
	public String ReadDataByTID(String tid, byte mem, byte wordPtr, byte num, byte[] password) { return ""; }
	public int ReadData_6B(byte addr, byte[] uid, byte num, byte[] data) { return 0xFF; }
	public int WriteData_6B(byte addr, byte[] uid, byte num, byte[] data) { return 0xFF; }
	public int StartInventoryLed(int duration, List<MaskClass> maskList) { return 0xFF; }
	public void StopInventoryLed() { }
	public int StartSceneMode(byte mode) { return 0xFF; }
	public void StopSceneMode() { }
	public int WriteDataByTID(String tid, byte mem, byte wordPtr, byte[] password, String data) { return 0xFF; }
	public int WriteEPC_G2(String accessPassword, String epc) { return 0xFF; }
	public int WriteEPC_G2(byte len, byte[] password, byte[] epc, byte[] errorCode) { return 0xFF; }

	// ---- the field ----

	private static byte[] read(FieldTag t, int mem, int wordPtr, int words) {
		if (mem < 0 || mem > 3) return null;
		byte[] bank = t.banks[mem];
		int from = wordPtr * 2, len = words * 2;
		if (from + len > bank.length) return null;
		byte[] r = new byte[len];
		System.arraycopy(bank, from, r, 0, len);
		return r;
	}

	private static boolean write(FieldTag t, int mem, int wordPtr, byte[] data) {
		if (mem < 0 || mem > 3 || data == null || mem == 2) return false;
		int from = wordPtr * 2;
		if (from + data.length > t.banks[mem].length) {
			if (mem == 0) return false;
			byte[] grown = new byte[from + data.length];
			System.arraycopy(t.banks[mem], 0, grown, 0, t.banks[mem].length);
			t.banks[mem] = grown;
		}
		System.arraycopy(data, 0, t.banks[mem], from, data.length);
		return true;
	}

	/** Lock index of a bank: EPC 2, TID 3, user 4; the reserved bank by its passwords (0, 1). */
	private static boolean allowed(FieldTag t, int mem, byte[] password, boolean forWrite) {
		int lock = mem == 1 ? t.lock[2] : mem == 2 ? t.lock[3] : mem == 3 ? t.lock[4] : Math.max(t.lock[0], t.lock[1]);
		if (lock == 3 && (forWrite || mem == 0)) return false;
		if (lock == 2 && (forWrite || mem == 0)) return java.util.Arrays.equals(accessPassword(t), password);
		return true;
	}

	private static byte[] accessPassword(FieldTag t) {
		byte[] p = new byte[4];
		System.arraycopy(t.banks[0], 4, p, 0, 4);
		return p;
	}

	private static boolean isZero(byte[] b) {
		for (byte x : b) if (x != 0) return false;
		return true;
	}

	private static String epcOf(FieldTag t) {
		int words = (t.banks[1][2] & 0xFF) >> 3;
		return bytesHex(read(t, 1, 2, words));
	}

	private static synchronized FieldTag byEpc(String epc) {
		for (FieldTag t : FIELD) {
			if (epc == null || epc.length() == 0 || epcOf(t).equalsIgnoreCase(epc)) return t;
		}
		return null;
	}

	private static synchronized FieldTag byBank(int mem, String hexValue) {
		for (FieldTag t : FIELD) {
			if (bytesHex(t.banks[mem]).equalsIgnoreCase(hexValue)) return t;
		}
		return null;
	}

	/** The first tag whose bank maskMem holds maskData at bit address maskAdr (whole bytes); no mask matches any tag. */
	private static synchronized FieldTag byMask(byte maskMem, byte[] maskAdr, byte maskLen, byte[] maskData) {
		for (FieldTag t : FIELD) {
			if (maskData == null || (maskLen & 0xFF) == 0) return t;
			int bitAdr = ((maskAdr[0] & 0xFF) << 8) | (maskAdr[1] & 0xFF);
			byte[] bank = t.banks[maskMem];
			int from = bitAdr / 8, len = (maskLen & 0xFF) / 8;
			if (from + len <= bank.length && bytesHex(java.util.Arrays.copyOfRange(bank, from, from + len)).equals(bytesHex(java.util.Arrays.copyOf(maskData, len)))) return t;
		}
		return null;
	}

	private ReadTag toReadTag(FieldTag t, String memId) {
		ReadTag tag = new ReadTag();
		tag.epcId = epcOf(t);
		tag.memId = memId;
		tag.rssi = t.rssi;
		tag.antId = 1;
		return tag;
	}

	private static byte[] hex(String s) {
		if (s == null) return null;
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		return b;
	}

	private static String bytesHex(byte[] b) {
		if (b == null) return null;
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
		return sb.toString();
	}
}
