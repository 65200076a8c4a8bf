/*
 * Finds the running Application by reflection, through ActivityThread's static currentApplication
 * method.
 */
package com.obrovik.usdk.util;

import android.app.Application;

/**
 * The running Application, taken from the process's ActivityThread; null when it cannot be found.
 */
public class Applications {
	public static Application context() {
		try {
			// currentApplication is static, so invoke takes null as its target; any reflection or
			// cast failure is logged and the method returns null.
			return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			LogUtils.e("Applications", "context() " + e.getMessage());
			return null;
		}
	}
}
