// Stand-in for Netroid (com.duowan.mobile.netroid): downloads a URL into a file on background
// threads, reporting onPreExecute, onProgressChange(fileSize, downloadedSize), onSuccess(null) or
// onError, and onFinish on the main thread; clearAll stops every task (onCancel, onFinish).
package com.duowan.mobile.netroid.toolbox;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;

public class FileDownloader {
	private static final int TIMEOUT_MS = 30 * 1000;
	private final ExecutorService mExecutor;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** Bumped by clearAll; a task started under an older generation is cancelled. */
	private volatile int mGeneration;

	/**
	 * The queue is ignored and tasks run on this class's own pool, where Netroid's downloader runs
	 * them through the given RequestQueue.
	 */
	public FileDownloader(RequestQueue queue, int parallelTaskCount) {
		mExecutor = Executors.newFixedThreadPool(parallelTaskCount, RequestQueue.DAEMON);
	}

	public void add(final String storeFilePath, final String url, final Listener<Void> listener) {
		final int generation = mGeneration;
		mHandler.post(listener::onPreExecute);
		mExecutor.execute(() -> {
			NetroidError error = null;
			try {
				download(storeFilePath, url, listener, generation);
			} catch (SocketTimeoutException e) {
				error = new TimeoutError();
			} catch (NetroidError e) {
				error = e;
			} catch (IOException e) {
				error = new NetroidError(e);
			}
			final NetroidError result = error;
			mHandler.post(() -> {
				if (generation != mGeneration) {
					listener.onCancel();
				} else if (result == null) {
					listener.onSuccess(null);
				} else {
					listener.onError(result);
				}
				listener.onFinish();
			});
		});
	}

	private void download(String storeFilePath, String url, final Listener<Void> listener, int generation)
			throws IOException, NetroidError {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				throw new ServerError(new NetworkResponse(status, new byte[0], "UTF-8", new Header[0]));
			}
			final long fileSize = conn.getContentLengthLong();
			long downloaded = 0;
			// The file is written afresh each time, where Netroid resumes a partial download with
			// a Range request.
			try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(storeFilePath)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1 && generation == mGeneration) {
					out.write(buf, 0, n);
					downloaded += n;
					final long size = downloaded;
					mHandler.post(() -> listener.onProgressChange(fileSize, size));
				}
			}
		} finally {
			conn.disconnect();
		}
	}

	public void clearAll() {
		mGeneration++;
	}
}
