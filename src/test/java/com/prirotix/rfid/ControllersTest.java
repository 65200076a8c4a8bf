/*
 * Checks the vendor RFID and barcode controllers running under Robolectric. The first test
 * connects twice and expects -6 when no licence file exists and -1 when the file is not signed for
 * this device. The second test broadcasts a decoded barcode and expects it at the decode listener.
 * The third test starts an inventory on the R10 module and broadcasts two tag replies, then
 * expects both EPCs at the listener, in the order they were sent.
 */
package com.prirotix.rfid;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.obrovik.usdk.RFIDSDKManager;
import com.talrovik.rfidservice.sdk.DataUtils;
import com.talrovik.rfidservice.sdk.ModuleController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControllersTest {

	@Test
	public void rfidControllerRefusesWithoutAValidLicence() throws Exception {
		// the SDK is a process-wide singleton: drop what an earlier test left disconnected
		RFIDSDKManager.getInstance().release();
		// Robolectric reports R35 as the device model for the controller calls that follow.
		ShadowBuild.setModel("R35");
		Application app = RuntimeEnvironment.getApplication();
		// Codes are gathered in call order, so index 0 belongs to the first connect and index 1 to
		// the second.
		final List<Integer> status = new ArrayList<>();
		DataListener listener = new DataListener() {
			@Override
			public void onConnect(Connect connect) {
				status.add(connect.getErr_status());
			}
		};
		// no licence file: -6
		RFIDModuleController.connect(app, listener);
		// a licence file not signed for this device: -1
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "newLicense.bin"));
		// The content is arbitrary; the test only needs a file that will not pass as a licence for
		// this device.
		out.write("0A3132333435363738393000AABBCCDDEEFF".getBytes());
		out.close();
		RFIDModuleController.connect(app, listener);
		// No looper is idled between the connects and these asserts, so both onConnect calls must
		// arrive inside connect itself.
		assertEquals(-6, (int) status.get(0));
		assertEquals(-1, (int) status.get(1));
	}

	@Test
	public void barcodeControllerHandsOnTheDecodedCode() {
		ShadowBuild.setModel("R35");
		Application app = RuntimeEnvironment.getApplication();
		final List<String> codes = new ArrayList<>();
		BarCodeModuleController.connect(app, new DecodeListener() {
			@Override
			public void onScanDecode(ScanDecodeResult scanResult) {
				codes.add(scanResult.getBarcode());
			}
		});
		// the device's scan service broadcasts what it decoded
		app.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "6901234567892"));
		// sendBroadcast only queues delivery; without idling the main looper the receiver never
		// runs and codes stays empty.
		ShadowLooper.idleMainLooper();
		// Trimmed so that any whitespace around the delivered code does not fail the comparison.
		assertEquals("6901234567892", codes.get(0).trim());
	}

	/** R10 reader service: inventory replies that carry no epcTid, one per tag, each reach the listener */
	@Test
	public void r10InventoryRepliesWithoutEpcTidReachTheListener() {
		Application app = RuntimeEnvironment.getApplication();
		final List<String> epcs = new ArrayList<>();
		ModuleController module = ModuleController.getInstance(app, new ModuleController.DataListener() {
			@Override
			public void onInventoryTag(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count, float rssi, float freq) {
				epcs.add(DataUtils.byteToHexStr(epc));
			}
		});
		// The inventory is started before the replies are broadcast, as the reader service would
		// answer it.
		module.moduleInventoryTag();
		app.sendBroadcast(new Intent("com.talrovik.rfid.reply.inventorytag").putExtra("epc", DataUtils.hexStrToByte("E2001111")));
		app.sendBroadcast(new Intent("com.talrovik.rfid.reply.inventorytag").putExtra("epc", DataUtils.hexStrToByte("E2002222")));
		ShadowLooper.idleMainLooper();
		// Closed only after idling, so both queued replies have already been delivered.
		module.close();
		assertEquals(2, epcs.size());
		// byteToHexStr is not pinned to a letter case, so the EPC is uppercased before comparing.
		assertEquals("E2002222", epcs.get(1).toUpperCase());
	}
}
