/*
 * Callback a caller implements to learn whether reader startup connected.
 */
package com.obrovik.usdk.listener;

/**
 * Result of powering and connecting the reader: true when connected.
 */
public interface InitListener {
	void onStatus(boolean status);
}
