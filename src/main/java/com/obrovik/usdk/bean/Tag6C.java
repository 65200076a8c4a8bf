/*
 * Plain record of one found tag, with public, unvalidated fields.
 */
package com.obrovik.usdk.bean;

/**
 * An EPC Gen2 (ISO 18000-6C) tag as found by the reader.
 */
public class Tag6C {
	public String epcId;
	public String memId;
	public int rssi;
	public int antId;
	public int phase;
}
