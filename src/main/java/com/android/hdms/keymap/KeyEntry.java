/*
 * Plain mutable record of one key map row: callers assign the public fields directly, and toString
 * gives a one-line form for logging.
 */
package com.android.hdms.keymap;

/**
 * One key mapping: the key, what it maps to (another key, an activity, or broadcasts on down/up with
 * their extras) and the mapping TYPE (1, 2 or 4).
 */
public class KeyEntry {
	/**
	 * Fields mirror the key map columns one to one.
	 */
	public int KEYCODE;
	public int MAP_KEYCODE;
	public String ACTIVITY;
	public String AC_EXTRA;
	public String BROADCAST_DOWN;
	public String BC_EXTRA_DOWN;
	public String BROADCAST_UP;
	public String BC_EXTRA_UP;
	public int TYPE;

	@Override
	public String toString() {
		// Prints every field, with null text shown as "null", for debug output.
		return "KeyEntry{KEYCODE=" + KEYCODE + ", MAP_KEYCODE=" + MAP_KEYCODE + ", ACTIVITY=" + ACTIVITY
				+ ", AC_EXTRA=" + AC_EXTRA + ", BROADCAST_DOWN=" + BROADCAST_DOWN + ", BC_EXTRA_DOWN=" + BC_EXTRA_DOWN
				+ ", BROADCAST_UP=" + BROADCAST_UP + ", BC_EXTRA_UP=" + BC_EXTRA_UP + ", TYPE=" + TYPE + "}";
	}
}
