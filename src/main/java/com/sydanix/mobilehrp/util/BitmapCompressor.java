/*
 * Encodes a bitmap as JPEG, lowering quality until the result fits a size limit, then writes it to
 * a file.
 */
package com.sydanix.mobilehrp.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapCompressor {

	/**
	 * 把图片按JPEG压缩到不超过maxSize(KB)后写入file：质量从100起每次降10，最低10
	 */
	public static void compressBitmap(Bitmap bitmap, int maxSize, File file) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			// Size is measured in whole KB by integer division, so 1535 bytes counts as 1 KB; the
			// loop stops at quality 10 even if the result is still too big.
			while (baos.toByteArray().length / 1024 > maxSize && quality > 10) {
				// Each try starts from an empty buffer, so only the latest encoding is measured
				// and written.
				baos.reset();
				quality -= 10;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			// Errors are only printed; the caller gets no signal that the file was not written.
			e.printStackTrace();
		}
	}
}
