/*
 * Callback contract reporting whether binding the profile service succeeded or failed.
 */
package android.device;

/**
 * Result of binding the usdkplus profile service.
 */
public interface InitListener {
	enum STATUS {
		SUCCESS, FAILED
	}

	void onState(STATUS status);
}
