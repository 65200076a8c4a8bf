// Stand-in for the Hyphenate (Easemob) chat SDK callback com.hyphenate.EMCallBack: a chat service, not served by a registry.
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
