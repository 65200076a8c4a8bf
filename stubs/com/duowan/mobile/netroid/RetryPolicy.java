// Stand-in for Netroid (com.duowan.mobile.netroid): timeout and retries of one request.
package com.duowan.mobile.netroid;

public interface RetryPolicy {
	int getCurrentTimeout();

	/** Prepares the next attempt, or throws the error when no attempt is left. */
	void retry(NetroidError error) throws NetroidError;
}
