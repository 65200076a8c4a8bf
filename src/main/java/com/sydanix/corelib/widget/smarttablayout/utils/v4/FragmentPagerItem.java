/*
 * Describes one pager page by its title, fragment class name and argument bundle, and builds a new
 * fragment for it whenever asked; the adapters in this package call instantiate each time the
 * pager needs the fragment at a position.
 */
package com.sydanix.corelib.widget.smarttablayout.utils.v4;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * One page: its title and the fragment class (with arguments) that shows it.
 */
public class FragmentPagerItem {
	private final CharSequence mTitle;
	private final String mClassName;
	private final Bundle mArgs;

	private FragmentPagerItem(CharSequence title, String className, Bundle args) {
		mTitle = title;
		mClassName = className;
		mArgs = args;
	}

	public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz) {
		// Gives the page an empty argument bundle rather than null.
		return of(title, clazz, new Bundle());
	}

	public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
		return new FragmentPagerItem(title, clazz.getName(), args);
	}

	public CharSequence getTitle() {
		return mTitle;
	}

	public Fragment instantiate(Context context) {
		return Fragment.instantiate(context, mClassName, mArgs);
	}
}
