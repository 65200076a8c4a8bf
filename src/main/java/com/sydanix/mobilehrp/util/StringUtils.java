/*
 * Null-and-blank checks and whitespace stripping for strings.
 */
package com.sydanix.mobilehrp.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * 判断字符串是否为空：null、空串、空白或文字"null"都算空
	 */
	public static Boolean isNull(String str) {
		// Only the lower-case literal "null" counts as empty; "NULL" does not. The result is a
		// boxed Boolean.
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/**
	 * 取值，空值(见isNull)返回""
	 */
	public static String getValue(String str) {
		// A non-empty value is returned untrimmed.
		return isNull(str) ? "" : str;
	}

	/**
	 * 去掉空格、制表符、回车和换行
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// \s also covers tabs and line breaks, so every whitespace character is removed,
			// including spaces inside the text.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
}
