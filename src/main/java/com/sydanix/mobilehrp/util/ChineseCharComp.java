/*
 * Orders maps by the value under one key, using a Chinese-locale Collator.
 */
package com.sydanix.mobilehrp.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * 按Map中给定键的值以中文(拼音)顺序排序
 */
public class ChineseCharComp implements Comparator<Map<String, String>> {

	private String key;
	private Collator collator = Collator.getInstance(Locale.CHINA);

	public ChineseCharComp(String key) {
		this.key = key;
	}

	@Override
	public int compare(Map<String, String> lhs, Map<String, String> rhs) {
		// String.valueOf turns a missing or null value into the text "null", which then sorts like
		// any other word.
		return collator.compare(String.valueOf(lhs.get(key)), String.valueOf(rhs.get(key)));
	}
}
