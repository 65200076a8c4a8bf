/*
 * Wraps a RequestTask so a delay-ordered queue can hold it. It fixes its due time when
 * constructed, reports the time remaining through getDelay, and orders tasks by that remaining
 * delay.
 */
package com.obrovik.usdk.ble.queue;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * A queued request that becomes due time ms after it was queued; realTime is its own delay.
 */
class Task implements Delayed {
	/**
	 * Kept apart from the due time and not used in ordering; getRealTime returns it unchanged.
	 */
	private final long realTime;
	private final long dueTime;
	private final RequestTask requestTask;

	Task(long realTime, long time, RequestTask requestTask) {
		this.realTime = realTime;
		// The due time is computed here, so the delay counts from when the task is constructed.
		this.dueTime = System.currentTimeMillis() + time;
		this.requestTask = requestTask;
	}

	public long getRealTime() {
		return realTime;
	}

	public RequestTask getRequestTask() {
		return requestTask;
	}

	@Override
	public long getDelay(TimeUnit unit) {
		return unit.convert(dueTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
	}

	@Override
	public int compareTo(Delayed o) {
		// Earlier-due tasks compare lower: remaining delays of 50 and 200 give -1, so the 50 ms
		// task comes out first.
		return Long.compare(getDelay(TimeUnit.MILLISECONDS), o.getDelay(TimeUnit.MILLISECONDS));
	}
}
