/*
 * Exercises RfidManager end to end against tags seeded through ReaderHelp: inventory with a
 * callback, reading and writing banks, locking with an access password, power and region settings,
 * and reconnecting. Each test gets the manager from the RFIDSDKManager singleton and releases it
 * at the end. tearDown clears the seeded tags so tests share no state.
 */
package com.obrovik.usdk.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obrovik.usdk.RFIDSDKManager;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.rfid.transpacket.ReaderHelp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RfidManagerTest {
	private static final String EPC = "E20000112233445566778899";

	@After
	public void tearDown() {
		ReaderHelp.clearTags();
	}

	@Test
	public void serialReaderInventoriesReadsWritesLocksAndSetsPowerAndRegion() throws Exception {
		// Seeds one tag; later assertions show bank 2 returns the second value, the fourth acts as
		// the lock password, and -50 is reported as RSSI.
		ReaderHelp.putTag(EPC, "E2801105200074C5", "00000000", "12345678", -50);
		RfidManager rfid = RFIDSDKManager.getInstance().getRfidManager();
		assertTrue(rfid.connect());

		final List<String> seen = new ArrayList<>();
		// A latch of one lets the test wait for the first tag from the callback thread instead of
		// sleeping.
		final CountDownLatch found = new CountDownLatch(1);
		rfid.registerCallback(new IRfidCallback() {
			@Override
			public void onInventoryTag(String epc, String data, String rssi) {
				seen.add(epc + "/" + rssi);
				found.countDown();
			}

			@Override
			public void onInventoryTagEnd() {
			}
		});
		assertEquals(0, rfid.startInventory(0));
		// Fails if no tag is reported within three seconds.
		assertTrue(found.await(3, TimeUnit.SECONDS));
		rfid.stopInventory();
		assertEquals(EPC + "/-50", seen.get(0));

		// Reads 4 words from bank 2 at offset 0, which is 16 hex characters, the full seeded
		// value.
		assertEquals("E2801105200074C5", rfid.readTag(EPC, 2, 0, 4, "00000000"));
		assertEquals(0, rfid.writeTag(EPC, "00000000", 3, 0, "ABCD1234"));
		// Writing 8 hex characters and reading back 2 words shows that one word is four hex
		// characters.
		assertEquals("ABCD1234", rfid.readTag(EPC, 3, 0, 2, "00000000"));
		// user memory locked (secured): writes need the access password
		assertEquals(0, rfid.lockTag(EPC, "12345678", 4, 2));
		// A wrong password must now give a non-zero result code, while the seeded password gives
		// 0.
		assertNotEquals(0, rfid.writeTag(EPC, "00000000", 3, 0, "FFFF0000"));
		assertEquals(0, rfid.writeTag(EPC, "12345678", 3, 0, "FFFF0000"));

		assertEquals(0, rfid.setOutputPower(20));
		assertEquals(20, rfid.getOutputPower());
		assertEquals(0, rfid.setFrequencyRegion(2, 49, 0));
		// The region read back must equal the first argument passed to setFrequencyRegion.
		assertEquals(2, rfid.getFrequencyRegion().getbtRegion());
		RFIDSDKManager.getInstance().release();
	}

	@Test
	public void serialReaderConnectsAgainAfterADisconnect() {
		RfidManager rfid = RFIDSDKManager.getInstance().getRfidManager();
		assertTrue(rfid.connect());
		assertTrue(rfid.disConnect());
		// The same manager instance must connect again after disConnect.
		assertTrue(rfid.connect());
		RFIDSDKManager.getInstance().release();
	}
}
