// Stand-in for the Matisse image picker (com.zhihu.matisse), not served by any registry. The app
// only reads a picker's result: the picked Uris travel in the result intent as a parcelable list.
package com.zhihu.matisse;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class Matisse {
	public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

	private Matisse() {
	}

	/** The Uris picked, empty when the intent carries none. */
	public static List<Uri> obtainResult(Intent data) {
		ArrayList<Uri> uris = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
		// Gives an empty list when the extra is missing, where Matisse returns the extra
		// unchanged, null included.
		return uris == null ? new ArrayList<Uri>() : uris;
	}
}
