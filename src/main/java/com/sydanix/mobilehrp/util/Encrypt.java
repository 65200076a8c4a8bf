/*
 * Reads a whole file into memory and returns it as single-line Base64, or "" on failure.
 */
package com.sydanix.mobilehrp.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

public class Encrypt {

	/**
	 * 文件内容转Base64(无换行)，读不到时为""
	 */
	public static String file2base64(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized from file.length(), and the (int) cast limits this to files
			// below 2 GB.
			byte[] bytes = new byte[(int) file.length()];
			int off = 0;
			int len;
			// One read may return fewer bytes than asked, so reading repeats until the buffer is
			// full or the stream ends.
			while (off < bytes.length && (len = in.read(bytes, off, bytes.length - off)) > 0) {
				off += len;
			}
			in.close();
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
