/*
 * Sorts DeptDetail entries by name with a Chinese-locale Collator.
 */
package com.sydanix.mobilehrp.util;

import com.sydanix.mobilehrp.bean.zcpd.DeptDetail;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 科室(DeptDetail)按名称以中文(拼音)顺序排序
 */
public class DeptChineseCharComp implements Comparator<DeptDetail> {

	private Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(DeptDetail lhs, DeptDetail rhs) {
		// A null name becomes "null" through String.valueOf and sorts as that text; a null
		// DeptDetail itself is not handled.
		return collator.compare(String.valueOf(lhs.getName()), String.valueOf(rhs.getName()));
	}
}
