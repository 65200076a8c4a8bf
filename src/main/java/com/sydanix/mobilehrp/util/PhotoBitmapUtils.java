/*
 * Thin image helpers: rotation is passed straight to PictureUtil, and a bitmap is turned into
 * single-line Base64 text of its JPEG bytes.
 */
package com.sydanix.mobilehrp.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class PhotoBitmapUtils {

	/**
	 * 旋转图片（同 PictureUtil.rotaingImageView）
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		return PictureUtil.rotaingImageView(angle, bitmap);
	}

	/**
	 * 图片转JPEG后的Base64(无换行)
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 gives the largest output; the JPEG bytes and the encoded string are both
		// held in memory at once.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}
}
