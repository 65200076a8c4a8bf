/*
 * Holds the content provider URI and the column projection used to query the key map table.
 */
package com.android.hdms.keymap;

import android.net.Uri;

/**
 * The device's key map table: its provider address and the columns in the order KeyMapManager reads them.
 */
class Constant {
	static final Uri KEYMAP_CONTENT_URI = Uri.parse("content://com.android.hdms.keymap/keymap");

	/**
	 * Cursor column indexes follow this array's order, so reordering it shifts every index read.
	 */
	static final String[] allProProjection = {"keycode", "map_keycode", "activity", "ac_extra",
			"broadcast_down", "bc_extra_down", "broadcast_up", "bc_extra_up", "type"};
}
