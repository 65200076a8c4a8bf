/*
 * Static file helpers: copying a file, emptying a folder, writing Base64 content to disk, clearing
 * the WebView caches, guessing a MIME type from an extension, hashing file contents with MD5,
 * turning a picked Uri into a path, and checking that a file lies inside a folder. The methods
 * share no state. clearH5Cache reuses clearFolderAndFile on the app cache directory. Several
 * methods report failure by returning false, null or an empty string instead of throwing.
 */
package com.sydanix.mobilehrp.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public class FileUtil {

	/**
	 * 文件存放根目录(外部存储根目录)
	 */
	public static String getFilesRootUri() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 复制文件，目标目录不存在时先创建；成功返回true
	 */
	public static boolean CopySdcardFile(String fromFile, String toFile) {
		try {
			File to = new File(toFile);
			// getParentFile is null for a bare name such as "a.txt", so the null check skips
			// mkdirs there; otherwise the directories must exist before FileOutputStream can
			// create the target.
			if (to.getParentFile() != null && !to.getParentFile().exists()) {
				to.getParentFile().mkdirs();
			}
			InputStream in = new FileInputStream(fromFile);
			OutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8192-byte chunks, so a 20000-byte file is written as 8192, 8192 and 3616
			// bytes. FileOutputStream truncates an existing target first.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			// Any failure, including a missing source file, ends here and gives false.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除目录下的全部文件和子目录(目录本身保留)；传入文件时删除该文件
	 */
	public static void clearFolderAndFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null when the directory cannot be read, so that case deletes
			// nothing.
			if (files != null) {
				for (File f : files) {
					// The child is emptied before its own delete, because File.delete does not
					// remove a directory that still has entries. The folder passed in is never
					// deleted itself, only its contents.
					clearFolderAndFile(f);
					f.delete();
				}
			}
		} else {
			file.delete();
		}
	}

	/**
	 * Base64内容写成目录dir下名为fileName的文件并返回该文件，写不成时为null
	 */
	public static File base64ToFile(String base64, String fileName, String dir) {
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File file = new File(folder, fileName);
			// DEFAULT decoding accepts line breaks in the input. Malformed Base64 throws
			// IllegalArgumentException, which the catch turns into null. A file already carrying
			// this name is overwritten.
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes);
			out.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 清除H5(WebView)缓存：网页缓存、Web存储和应用缓存目录
	 */
	public static void clearH5Cache(Context context) {
		// A throwaway WebView is enough here, because clearCache(true) also drops the disk cache
		// that the app's WebViews share.
		new WebView(context).clearCache(true);
		WebStorage.getInstance().deleteAllData();
		clearFolderAndFile(context.getCacheDir());
	}

	/**
	 * 按扩展名取文件的MIME类型，未知时为任意类型
	 */
	public static String getMIMEtype(String path) {
		String type = null;
		int dot = path.lastIndexOf(".");
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.ROOT));
		}
		return type == null ? "*/*" : type;
	}

	/**
	 * 文件内容的MD5(32位小写十六进制)，读不到时为""
	 */
	public static String getMd5sum(String path) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			in.close();
			// BigInteger(1, …) reads the digest as a positive number and drops leading zero bytes,
			// so %032x pads them back; a digest starting with byte 0x0a still prints as "0a…".
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 由选择文件/图片返回的Uri取文件路径：file方式直接取路径，content方式查询MediaStore的DATA列
	 */
	public static String getRealPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A Uri with no scheme is taken as a plain file path.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
			return uri.getPath();
		}
		String path = null;
		// The query may return a null cursor, no row or no DATA column; each of these leaves path
		// null.
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0) {
					path = cursor.getString(index);
				}
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 文件的规范路径是否在该目录之内；目录为null时为false
	 */
	public static boolean isInFolder(File file, File folder) {
		if (folder == null) {
			return false;
		}
		try {
			// Canonical paths resolve ".." and symbolic links before the compare. The appended
			// separator keeps "/a/app2/x" from matching folder "/a/app", and the folder itself
			// does not count as inside itself.
			return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
