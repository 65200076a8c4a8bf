/*
 * Feeds a bitmap to zxing decoding. The constructor copies every ARGB pixel once and hands them to
 * zxing's own RGBLuminanceSource, which does the luminance conversion. Row and matrix reads are
 * then forwarded to that wrapped instance.
 */
package com.sydanix.mobilehrp.util;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 从Bitmap取亮度数据，供zxing解析图片中的二维码
 */
public class RGBLuminanceSource extends LuminanceSource {

	private final com.google.zxing.RGBLuminanceSource source;

	public RGBLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		// One int per pixel, so a 1000x1000 bitmap needs about 4 MB here.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		source = new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}
}
