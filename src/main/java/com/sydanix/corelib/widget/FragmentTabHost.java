/*
 * Subclass of the androidx FragmentTabHost that adds only the constructor used when inflating from
 * XML.
 */
package com.sydanix.corelib.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab host whose tabs are fragments (the main tab bar).
 */
public class FragmentTabHost extends androidx.fragment.app.FragmentTabHost {

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
