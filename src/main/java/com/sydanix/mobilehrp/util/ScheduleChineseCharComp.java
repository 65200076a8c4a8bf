/*
 * Comparator for list rows stored as maps, ordering them by the text of their "name" entry using
 * the Chinese collation rules of the platform Collator.
 */
package com.sydanix.mobilehrp.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * 日程列表按"name"以中文(拼音)顺序排序
 */
public class ScheduleChineseCharComp implements Comparator<Map<String, Object>> {

	private Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
		// A missing name becomes the text "null" and is sorted like any other word.
		return collator.compare(String.valueOf(lhs.get("name")), String.valueOf(rhs.get("name")));
	}
}
