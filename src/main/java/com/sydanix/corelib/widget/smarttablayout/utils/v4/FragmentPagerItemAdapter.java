/*
 * Serves pages from a FragmentPagerItems list to a ViewPager through FragmentPagerAdapter.
 * instantiateItem and destroyItem keep mHolder in step with the fragments the pager currently
 * holds, so getPage returns the live fragment at a position, or null before it is created or after
 * it is destroyed.
 */
package com.sydanix.corelib.widget.smarttablayout.utils.v4;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter over FragmentPagerItems; getPage returns the fragment shown at a position.
 */
public class FragmentPagerItemAdapter extends FragmentPagerAdapter {
	private final FragmentPagerItems mPages;
	private final SparseArray<Fragment> mHolder = new SparseArray<Fragment>();

	public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
		super(fm);
		mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment from the item's class and arguments; the base adapter calls this
		// only when it has no fragment stored for the position.
		return mPages.get(position).instantiate(mPages.getContext());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		mHolder.put(position, (Fragment) item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mHolder.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mPages.get(position).getTitle();
	}

	public Fragment getPage(int position) {
		return mHolder.get(position);
	}
}
