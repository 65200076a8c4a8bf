/*
 * Hands a ViewPager the fragments of a caller-built list by position; the list is read live, so
 * its current size and order are what the pager sees.
 */
package com.sydanix.mobilehrp.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 适配器：按顺序显示给定的 Fragment
 */
public class MyMainPagerFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentList;

	public MyMainPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
