/*
 * Callback for reader key presses and releases, one call for each.
 */
package com.obrovik.usdk.ble.listener;

/**
 * A key of the reader pressed (down true) or released, by key code.
 */
public interface KeyEventListener {
	void event(int keyCode, boolean down);
}
