/*
 * Photo helpers for the camera flow, each independent of the others. They decode a file at a
 * reduced size to save memory, read the EXIF rotation and rotate a bitmap by it, announce a new
 * file to the media scanner, and locate the app's picture folder. getBestCameraResolution picks
 * the supported preview size whose aspect ratio best matches the display.
 */
package com.sydanix.mobilehrp.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.sydanix.mobilehrp.bean.Point;

import java.io.File;
import java.util.List;

public class PictureUtil {

	/**
	 * 按目标尺寸(480x800)缩小读入图片
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		return getSmallBitmap(filePath, 480, 800);
	}

	/**
	 * 按给定宽高计算采样率读入图片，减少内存占用
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the image size into options; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
			int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
			// For a 3000x4000 photo and 480x800: the height ratio is round(4000/800)=5 and the
			// width ratio is round(3000/480)=6, so the sample size is 5. The smaller ratio keeps
			// both sides at or above the target. The decoder may round this down to a power of
			// two.
			inSampleSize = Math.max(1, Math.min(heightRatio, widthRatio));
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		// Second pass decodes the pixels, reusing the same options with the sample size applied.
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 通知相册扫描新图片
	 */
	public static void galleryAddPic(Context context, String path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * 拍照图片存放目录(应用的图片目录)，不存在时创建
	 */
	public static File getAlbumDir(Context context) {
		// getExternalFilesDir may return null when shared storage is unavailable; that null is
		// returned to the caller unchanged.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 读取图片的EXIF旋转角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Mirrored and other orientations fall through and leave 0, as does any failure to
			// read the file.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Returns a new filtered bitmap; the input bitmap is left for the caller to recycle.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 在相机支持的预览尺寸中选与屏幕宽高比最接近、且不小于期望尺寸的一个；
	 * 返回的Point中x为预览高(短边)，y为预览宽(长边)
	 */
	public static Point getBestCameraResolution(Camera.Parameters parameters, Point screen, DisplayMetrics dm) {
		// Long side over short side, so orientation does not matter; 1080x2340 gives about 2.17.
		// Math.max(1, ...) guards against dividing by zero.
		float screenRatio = (float) Math.max(dm.widthPixels, dm.heightPixels) / Math.max(1, Math.min(dm.widthPixels, dm.heightPixels));
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Camera.Size best = null;
		float bestDiff = Float.MAX_VALUE;
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				// Sizes whose short side is smaller than the screen's short side are never chosen.
				if (Math.min(size.width, size.height) < Math.min(screen.x, screen.y)) {
					continue;
				}
				float diff = Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height) - screenRatio);
				// Strict less-than keeps the first of two sizes with an equal ratio difference.
				if (diff < bestDiff) {
					bestDiff = diff;
					best = size;
				}
			}
		}
		if (best == null) {
			// With no acceptable size, the screen Point object itself is returned.
			return screen;
		}
		// The short side becomes x and the long side becomes y, whatever the camera's own width
		// and height order.
		return new Point(Math.min(best.width, best.height), Math.max(best.width, best.height));
	}
}
