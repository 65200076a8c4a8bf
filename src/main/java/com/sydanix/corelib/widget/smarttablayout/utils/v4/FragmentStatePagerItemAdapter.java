/*
 * Serves pages from a FragmentPagerItems list to a ViewPager through FragmentStatePagerAdapter,
 * which destroys fragments that leave the pager's range and keeps only their saved state. Each
 * getItem call builds a new fragment from the item at that position, and titles come from the same
 * list.
 */
package com.sydanix.corelib.widget.smarttablayout.utils.v4;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter over FragmentPagerItems that keeps only the state of pages out of view.
 */
public class FragmentStatePagerItemAdapter extends FragmentStatePagerAdapter {
	private final FragmentPagerItems mPages;

	public FragmentStatePagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
		super(fm);
		mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mPages.get(position).instantiate(mPages.getContext());
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mPages.get(position).getTitle();
	}
}
