/*
 * Checks BLE packet framing and reply parsing. It covers a command framed by SendToPacket.toCMD, a
 * reply fed to DecryUtils.parseProtocolData in two pieces, a hand-built tag frame, and a reply
 * preceded by stray bytes.
 */
package com.obrovik.usdk.ble.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obrovik.usdk.ble.bean.ResultBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.zip.CRC32;

/** The packets BTReaderManager sends and the replies it parses. */
@RunWith(RobolectricTestRunner.class)
public class PacketTest {

	@Test
	public void commandIsFramedWithLengthAndCrcAndReplyIsParsedAcrossTwoNotifications() {
		String cmd = SendToPacket.toCMD("BATQPW?");
		// Expected payload: sixteen zero hex digits, then 0101, then the command text as hex; the
		// CRC covers exactly these bytes.
		String data = "0000000000000000" + "0101" + ByteUtils.bytes2HexStr("BATQPW?".getBytes());
		CRC32 crc = new CRC32();
		crc.update(ByteUtils.hexStr2Bytes(data));
		// The CRC is written as eight hex digits and byte-reversed to match the frame's
		// little-endian field.
		String crcLe = ByteUtils.littleEnd4(String.format("%08x", crc.getValue()));
		// mark 11, version 01, uuid, type 01, operate 03, flag 00, crc and length little endian, data
		assertEquals("1101" + "00000000" + "01" + "03" + "00" + crcLe + "11000000" + data, cmd);

		// the reader answers with the same framing, split over two BLE notifications
		String reply = SendToPacket.toCMD("BATQPW?85");
		// A partial frame yields null, and the parser holds those first 30 hex characters so the
		// next call can complete the frame.
		assertNull(DecryUtils.parseProtocolData(false, reply.substring(0, 30)));
		ResultBean bean = DecryUtils.parseProtocolData(false, reply.substring(30));
		assertEquals("03", bean.type);
		// res03 holds ten characters ahead of the echoed command text, which the comparison skips.
		assertEquals("BATQPW?85", bean.res03.substring(10));

		// a tag frame: blocks of length, rssi, pack, packnum, EPC
		String tags = SendToPacket.pack("C800" + "00" + "E200AABB", "B400" + "01" + "E200CCDD");
		String frame = "11" + "01" + "00000000" + "01" + "02" + "00" + ByteUtils.littleEnd4(CRCUtils.getCrc(tags))
				+ ByteUtils.littleEnd4(EncryptUtils.getLen(tags)) + tags;
		ResultBean tagBean = DecryUtils.parseProtocolData(false, frame);
		// Two blocks were packed, so two tags are expected in packing order.
		assertEquals(2, tagBean.tagList.size());
		assertEquals("E200CCDD", tagBean.tagList.get(1).epc);
		assertEquals(0xB4, tagBean.tagList.get(1).rssi);
	}

	@Test
	public void replyAfterStrayBytesIsStillParsed() {
		String reply = SendToPacket.toCMD("BATQPW?85");
		// The parser must skip the two stray bytes while searching for the frame start.
		ResultBean bean = DecryUtils.parseProtocolData(false, "A5A5" + reply);
		assertEquals("BATQPW?85", bean.res03.substring(10));
	}
}
