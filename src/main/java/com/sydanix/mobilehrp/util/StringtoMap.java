/*
 * Parses scanned label text into key/value pairs.
 */
package com.sydanix.mobilehrp.util;

import java.util.HashMap;
import java.util.Map;

public class StringtoMap {

	/**
	 * 扫码标签文本转Map：以逗号分隔各项，每项在第一个冒号处分为键和值，
	 * 如 "资产编号:ZC001,资产名称:电脑" 或 "6:ZC001,7:电脑"
	 */
	public static Map<String, String> splitStringtoMap(String str) {
		Map<String, String> map = new HashMap<String, String>();
		// Items are split on ASCII or full-width commas and on CR or LF; a null str throws before
		// any parsing.
		for (String item : str.split("[,，\r\n]")) {
			// The ASCII colon is looked for first, so for "键：值:x" the key is "键：值" and the value
			// is "x".
			int index = item.indexOf(":");
			if (index < 0) {
				index = item.indexOf("：");
			}
			// Items with no colon or an empty key are dropped, a later duplicate key overwrites an
			// earlier one, and "a:b:c" gives key a and value "b:c".
			if (index > 0) {
				map.put(item.substring(0, index).trim(), item.substring(index + 1).trim());
			}
		}
		return map;
	}
}
