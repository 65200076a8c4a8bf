/*
 * Static wrappers around android.util.Log under the shared tag "BleRF9". The SHOW_DEBUG switch,
 * changed through Enable, controls only d and trace, while e and info always log. trace and info
 * find caller frames by fixed positions in the current thread's stack.
 */
package com.obrovik.usdk.ble.utils;

import android.util.Log;

public class LogHelper {

	private static boolean SHOW_DEBUG = true;
	public static final String TAG = "BleRF9";

	/*
	 * Enable or disable the log message
	 */
	public static void Enable(boolean mode) {

		SHOW_DEBUG = mode;
	}
	
	/*
	 * print debug message
	 */
	public static void d(String strTag, String strMsg) {
		if(SHOW_DEBUG) {
			Log.d(strTag, strMsg);
		}
	}
	
	public static void d(String strMsg) {
		if(SHOW_DEBUG) {
			Log.d(TAG, strMsg);
		}
	}

	/*
	 * Show current Class and Method 
	 */
	public static void trace() {
		if(SHOW_DEBUG) {
			final StackTraceElement[]  ste  =  Thread.currentThread().getStackTrace();
	        // Index 3 is used as the frame that called trace, so calling trace through another
	        // helper method shifts which frame is printed.
	        final StackTraceElement    s    =  ste[3]; 
	        Log.d(TAG, "Class: " + s.getClassName() + " Method: " + s.getMethodName());
		}        
	}

	/*
	 * Print exception message
	 */
	public static void e(Exception ex) {
		// Frame 0 is where the exception was created. An exception with an empty stack trace makes
		// this line throw ArrayIndexOutOfBoundsException.
		final StackTraceElement  ste  =  ex.getStackTrace()[0]; 
		Log.e(TAG, "Caught Exception in Class: " + ste.getClassName() + "\r\n" + "Method: " 
	               + ste.getMethodName() + "()\r\n" + "Message: " + ex.getMessage());
	}
	
	/*
	 * Print error message
	 */
	public static void e(String strMsg) {
		Log.e(TAG, strMsg);
	}

	// Print message preceded by the caller's stack frames
	public synchronized static void info(final String message) {
		// Throwable is caught so that a failure while building the stack text still logs the
		// message as an error.
		try {
			String info = getExtraInfoIntitle();
			Log.v(TAG, info + "\r\n" + message + "\r\n");
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, "info() message:" + message);
		}
	}



	protected static String getExtraInfoIntitle() {
		StackTraceElement[] elements  =  Thread.currentThread().getStackTrace();
		String extraInfo = "";
		// With fewer than 7 frames the header is empty. Otherwise frames 4 to 6, plus frame 7 if
		// it exists, are printed as the callers above info.
		if (null != elements && elements.length >= 7) {

			extraInfo += elements[4].toString() + "\n";
			extraInfo += elements[5].toString() + "\n";
			extraInfo += elements[6].toString() + "\n";
			if (elements.length >= 8)
				extraInfo +=elements[7].toString();
		}
		return extraInfo;
	}



}
