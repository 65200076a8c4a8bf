/*
 * Formats amounts given as any object whose string form is a number: one method pads the amount to
 * two decimals, the other spells it out in Chinese capital numerals. toChinese turns the amount
 * into whole cents and reads the digits from the lowest up. Each digit is paired with the unit at
 * the same index in CN_UNIT, and zero runs are cleaned up afterwards.
 */
package com.sydanix.mobilehrp.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MoneyUtil {

	private static final String[] CN_NUM = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
	/**
	 * Index i is the unit of the i-th digit counted from the cents, so index 2 is 元, 6 is 万 and 10
	 * is 亿; the loop in toChinese indexes this array with its digit position.
	 */
	private static final String[] CN_UNIT = {"分", "角", "元", "拾", "佰", "仟", "万", "拾", "佰", "仟", "亿", "拾", "佰", "仟", "万"};

	/**
	 * 金额保留两位小数，如 12.5 -> "12.50"；空值为"0.00"，非数字原样返回
	 */
	public static String getMoneyWith2Decimal(Object money) {
		if (money == null || String.valueOf(money).trim().length() == 0) {
			return "0.00";
		}
		try {
			// DecimalFormat rounds half-even by default and adds no grouping, so 1234.565 gives
			// "1234.56" and 1234567 gives "1234567.00".
			return new DecimalFormat("0.00").format(new BigDecimal(String.valueOf(money).trim()));
		} catch (NumberFormatException e) {
			return String.valueOf(money);
		}
	}

	/**
	 * 金额转中文大写，如 1203.5 -> "壹仟贰佰零叁元伍角整"
	 */
	public static String toChinese(Object money) {
		BigDecimal value;
		try {
			// A null argument becomes the text "null", fails to parse and yields ""; rounding is
			// half-up, so 1.005 becomes 1.01.
			value = new BigDecimal(String.valueOf(money).trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
		} catch (NumberFormatException e) {
			return "";
		}
		if (value.signum() == 0) {
			return "零元整";
		}
		String prefix = value.signum() < 0 ? "负" : "";
		// Works in whole cents from here on, for example 1203.5 becomes 120350.
		long number = value.abs().movePointRight(2).longValue();
		StringBuilder sb = new StringBuilder();
		int unit = 0;
		boolean zero = false;
		while (number > 0) {
			int digit = (int) (number % 10);
			if (digit == 0) {
				// 元、万、亿位即使为零也保留单位
				if (unit == 2 || unit == 6 || unit == 10) {
					sb.insert(0, CN_UNIT[unit]);
					zero = false;
				} else if (!zero && sb.length() > 0) {
					// One 零 stands for a whole run of zeros, and only when a nonzero digit already
					// lies to its right, so trailing zeros in the cents add nothing.
					sb.insert(0, CN_NUM[0]);
					zero = true;
				}
			} else {
				sb.insert(0, CN_NUM[digit] + CN_UNIT[unit]);
				zero = false;
			}
			number = number / 10;
			unit++;
		}
		// For 1203.5 the loop builds 壹仟贰佰零叁元伍角 and 整 is then added because it does not end in 分;
		// for 100 the loop builds 壹佰零元, and this replace turns it into 壹佰元.
		String result = sb.toString().replace("零元", "元").replace("零万", "万").replace("亿万", "亿");
		if (result.startsWith("元")) {
			result = result.substring(1);
		}
		if (!result.endsWith("分")) {
			result = result + "整";
		}
		return prefix + result;
	}
}
