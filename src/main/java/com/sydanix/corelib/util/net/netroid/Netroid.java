/*
 * Holds one process-wide Netroid RequestQueue and a lazily created FileDownloader on top of it.
 * init must run first, because addRequest, reset and getFileDownloader throw IllegalStateException
 * until the queue exists. The queue sends through an HTTP stack chosen by SDK level, caches
 * responses on disk under the app cache directory, and starts as soon as it is built.
 */
package com.sydanix.corelib.util.net.netroid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.stack.HttpClientStack;
import com.duowan.mobile.netroid.stack.HttpStack;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;
import com.duowan.mobile.netroid.toolbox.FileDownloader;

import java.io.File;

public class Netroid {

	public class Const {
		public static final String USER_AGENT = "netroid.cn";
		public static final String HTTP_DISK_CACHE_DIR_NAME = "netroid";
		/**
		 * 50 × 1024 × 1024 bytes, a 50 MB cap for the disk cache.
		 */
		public static final int HTTP_DISK_CACHE_SIZE = 50 * 1024 * 1024;
		public static final int HTTP_MEMORY_CACHE_SIZE = 2 * 1024 * 1024;
	}

	private Netroid() {
	}

	private static RequestQueue mRequestQueue;
	private static FileDownloader mFileDownloader;

	private static RequestQueue newRequestQueue(Context context,
			DiskCache diskCache) {
		if (mRequestQueue == null) {
			// The second null check inside the lock stops two threads that both saw null from each
			// building and starting a queue.
			synchronized (Netroid.class) {
				if (mRequestQueue == null) {
					String userAgent = "netroid/0";
					try {
						String packageName = context.getPackageName();
						PackageInfo info = context.getPackageManager()
								.getPackageInfo(packageName, 0);
						// The user agent is the package name plus versionCode, for example
						// com.example/12. If the package lookup fails it stays netroid/0.
						userAgent = packageName + "/" + info.versionCode;
					} catch (PackageManager.NameNotFoundException e) {
					}
					HttpStack stack;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						stack = new HurlStack(userAgent, null);
					} else {
						stack = new HttpClientStack(userAgent);
					}
					BasicNetwork network = new BasicNetwork(stack, "UTF-8");
					// Four dispatcher threads serve the queue, and it starts immediately, so
					// requests added later run without another call.
					mRequestQueue = new RequestQueue(network, 4, diskCache);
					mRequestQueue.start();
				}
			}
		}
		return mRequestQueue;
	}

	public static void init(Context context) {
		if (mRequestQueue == null) {
			File diskCacheDir = new File(context.getCacheDir(),
					Const.HTTP_DISK_CACHE_DIR_NAME);
			DiskCache diskBasedCache = new DiskCache(diskCacheDir,
					Const.HTTP_DISK_CACHE_SIZE);
			newRequestQueue(context, diskBasedCache);
		}
	}

	public static void addRequest(Request<?> request) {
		if (mRequestQueue == null) {
			throw new IllegalStateException("Netroid not init");
		}
		mRequestQueue.add(request);
	}

	public static void reset() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("Netroid not init");
		}
		// Restarts the existing queue rather than creating a new one, so the singleton reference
		// never changes.
		mRequestQueue.stop();
		mRequestQueue.start();
	}

	public static FileDownloader getFileDownloader() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("Netroid not init");
		}
		if (mFileDownloader == null) {
			// Created once with a parallel task count of 1, so downloads run one at a time.
			mFileDownloader = new FileDownloader(mRequestQueue, 1);
		}
		return mFileDownloader;
	}

}
