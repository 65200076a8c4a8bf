/*
 * Ordered list of pages that also carries the Context the adapters pass to each page when they
 * create its fragment.
 */
package com.sydanix.corelib.widget.smarttablayout.utils.v4;

import android.content.Context;

import java.util.ArrayList;

/**
 * The pages of a pager, in order.
 */
public class FragmentPagerItems extends ArrayList<FragmentPagerItem> {
	private final Context mContext;

	public FragmentPagerItems(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
