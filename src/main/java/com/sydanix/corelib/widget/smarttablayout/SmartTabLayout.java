/*
 * Builds one equally wide tab per page in a horizontal strip when setViewPager is called, and
 * keeps the tabs' selected state in step with the pager. The tab provider and text colour must be
 * set before setViewPager, since tabs are built only then. The page change listener is read when
 * each event arrives, so it may be set at any time.
 */
package com.sydanix.corelib.widget.smarttablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs for a ViewPager, one per page: the page title, or the view a TabProvider makes.
 * Tapping a tab shows its page; the tab of the current page is selected.
 */
public class SmartTabLayout extends HorizontalScrollView {
	private final LinearLayout mTabStrip;
	private TabProvider mTabProvider;
	private ColorStateList mDefaultTabTextColor;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;

	public SmartTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport makes the strip at least as wide as the scroll view, so the weighted tabs
		// share its width.
		setFillViewport(true);
		mTabStrip = new LinearLayout(context);
		addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCustomTabView(TabProvider provider) {
		mTabProvider = provider;
	}

	public void setDefaultTabTextColor(int color) {
		mDefaultTabTextColor = ColorStateList.valueOf(color);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// Old tabs are removed, so calling again rebuilds them.
		mTabStrip.removeAllViews();
		// The pager must already have its adapter; tabs are made for the page count at this
		// moment.
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab;
			if (mTabProvider != null) {
				tab = mTabProvider.createTabView(mTabStrip, i, adapter);
			} else {
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setText(adapter.getPageTitle(i));
				if (mDefaultTabTextColor != null) {
					tv.setTextColor(mDefaultTabTextColor);
				}
				tab = tv;
			}
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the strip evenly, e.g. four tabs each take a quarter.
			mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Selection is updated before the outside listener hears of the change.
				select(position);
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
		// Marks the pager's current page, since no page-selected event fires for it.
		select(viewPager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			// Exactly one tab is selected when position is in range; an out-of-range position
			// clears them all.
			mTabStrip.getChildAt(i).setSelected(i == position);
		}
	}

	public interface TabProvider {
		View createTabView(ViewGroup container, int position, PagerAdapter adapter);
	}
}
