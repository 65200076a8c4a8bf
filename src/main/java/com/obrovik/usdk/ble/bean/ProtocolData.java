/*
 * Value holder for one decoded BLE frame. The constructor copies the fields in declaration order,
 * so callers must pass arguments in that same order.
 */
package com.obrovik.usdk.ble.bean;

/**
 * One decoded frame of the BLE reader protocol; every field is hex text except dataLength (bytes).
 */
public class ProtocolData {
	public String mark;
	public String version;
	public String uuid;
	public String type;
	public String operationCode;
	public String flag;
	public String crc;
	/**
	 * The only numeric field, counted in bytes: a data field that matches a dataLength of 3 holds
	 * 6 hex characters.
	 */
	public int dataLength;
	public String data;

	public ProtocolData(String mark, String version, String uuid, String type, String operationCode, String flag, String crc, int dataLength, String data) {
		this.mark = mark;
		this.version = version;
		this.uuid = uuid;
		this.type = type;
		this.operationCode = operationCode;
		this.flag = flag;
		this.crc = crc;
		this.dataLength = dataLength;
		this.data = data;
	}
}
