/*
 * Region table entry with -1 marking unset numbers, plus a toString that lists all three fields
 * for logs.
 */
package com.obrovik.usdk.bean;

/**
 * One region entry of the reader's region table: name, band enum and highest power in dBm.
 */
public class RegionInfo {
	public String name;
	public int region_enum = -1;
	public int max_power_dbm = -1;

	@Override
	public String toString() {
		return "RegionInfo{name=" + name + ", region_enum=" + region_enum + ", max_power_dbm=" + max_power_dbm + "}";
	}
}
