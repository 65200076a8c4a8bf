/*
 * Makes a Log tagged with the class's fully qualified name.
 */
package com.sydanix.corelib.util;

public class LogFactory {
	public static Log getLog(Class<?> clazz) {
		return new Log(clazz.getName());
	}
}
