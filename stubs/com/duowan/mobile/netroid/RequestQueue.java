// Stand-in for Netroid (com.duowan.mobile.netroid): runs added requests on a pool of background
// threads and delivers every Listener callback on the Android main thread, in the order
// onPreExecute, onSuccess/onError (onCancel once cancelled), onFinish.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {
	private final BasicNetwork mNetwork;
	private final int mThreadPoolSize;
	private final DiskCache mCache;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ExecutorService mExecutor;

	/** Daemon threads, so that idle network threads never keep the JVM of a run alive. */
	public static final ThreadFactory DAEMON = runnable -> {
		Thread thread = new Thread(runnable, "netroid");
		thread.setDaemon(true);
		return thread;
	};

	public RequestQueue(BasicNetwork network, int threadPoolSize, DiskCache cache) {
		mNetwork = network;
		mThreadPoolSize = threadPoolSize;
		mCache = cache;
	}

	public synchronized void start() {
		mExecutor = Executors.newFixedThreadPool(mThreadPoolSize, DAEMON);
	}

	public synchronized void stop() {
		if (mExecutor != null) {
			mExecutor.shutdownNow();
		}
	}

	/**
	 * Here add needs start() first, since mExecutor is only created there and is shut down by
	 * stop(); Netroid's own queue also accepts requests added before start or after stop.
	 */
	public <T> Request<T> add(final Request<T> request) {
		final Listener<T> listener = request.getListener();
		if (listener != null) {
			mHandler.post(listener::onPreExecute);
		}
		synchronized (this) {
			mExecutor.execute(() -> deliver(request, perform(request)));
		}
		return request;
	}

	private <T> Response<T> perform(Request<T> request) {
		try {
			String cacheKey = null;
			NetworkResponse response = null;
			if (request.getCacheExpireTime() > 0 && mCache != null) {
				byte[] body = request.getBody();
				cacheKey = request.getUrl() + "?" + (body == null ? "" : new String(body, "UTF-8"));
				response = mCache.get(cacheKey);
			}
			if (response == null) {
				response = mNetwork.performRequest(request);
				if (cacheKey != null) {
					mCache.put(cacheKey, response, System.currentTimeMillis() + request.getCacheExpireTime());
				}
			}
			return request.parseNetworkResponse(response);
		} catch (NetroidError e) {
			return Response.error(e);
		} catch (Exception e) {
			return Response.error(new NetroidError(e));
		}
	}

	private <T> void deliver(final Request<T> request, final Response<T> response) {
		final Listener<T> listener = request.getListener();
		if (listener == null) {
			return;
		}
		mHandler.post(() -> {
			if (request.isCanceled()) {
				listener.onCancel();
			} else if (response.isSuccess()) {
				listener.onSuccess(response.result);
			} else {
				listener.onError(response.errorDetail);
			}
			listener.onFinish();
		});
	}
}
