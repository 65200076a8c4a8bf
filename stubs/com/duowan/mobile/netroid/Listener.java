// Stand-in for Netroid (com.duowan.mobile.netroid): callbacks of one request, all called on the
// main thread: onPreExecute, then onSuccess or onError (or onCancel), then onFinish; downloads
// also report onProgressChange.
package com.duowan.mobile.netroid;

public abstract class Listener<T> {
	public void onPreExecute() {
	}

	public void onSuccess(T response) {
	}

	public void onError(NetroidError error) {
	}

	public void onCancel() {
	}

	public void onFinish() {
	}

	public void onProgressChange(long fileSize, long downloadedSize) {
	}
}
