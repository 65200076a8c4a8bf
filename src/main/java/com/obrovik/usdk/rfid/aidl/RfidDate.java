/*
 * Plain holder that the reader fills through setters; only the version and the region have
 * getters, and every value is kept exactly as given.
 */
package com.obrovik.usdk.rfid.aidl;

/**
 * Reader data: firmware version, region with its start/end frequency, work antenna and power.
 */
public class RfidDate {
	private String version;
	/**
	 * Region and frequency fields are raw bytes, stored without any range check.
	 */
	private byte btRegion;
	private byte btFrequencyStart;
	private byte btFrequencyEnd;
	private byte btWorkAntenna;
	private int power;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public byte getbtRegion() {
		return btRegion;
	}

	public void setbtRegion(byte btRegion) {
		this.btRegion = btRegion;
	}

	public void setbtFrequencyStart(byte btFrequencyStart) {
		this.btFrequencyStart = btFrequencyStart;
	}

	public void setbtFrequencyEnd(byte btFrequencyEnd) {
		this.btFrequencyEnd = btFrequencyEnd;
	}

	public void setbtWorkAntenna(byte btWorkAntenna) {
		this.btWorkAntenna = btWorkAntenna;
	}

	public void setPower(int power) {
		this.power = power;
	}
}
