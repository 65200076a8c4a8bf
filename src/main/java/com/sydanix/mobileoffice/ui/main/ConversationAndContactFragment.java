/*
 * Hosts a two-tab pager, conversations first and contacts second, under a quick-search bar that
 * opens the contact search screen. Tab titles and fragment classes come from NAV_RES and are
 * turned into pager items. The adapter is built on the child fragment manager, so the page
 * fragments belong to this fragment. The tab strip is bound to the pager after the adapter is set.
 */
package com.sydanix.mobileoffice.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sydanix.corelib.widget.smarttablayout.SmartTabLayout;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItem;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItems;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.ui.contact.QuickSearchContactActivity;

/**
 * 会话列表和联系人列表
 * 
 */
public class ConversationAndContactFragment extends Fragment {
	/**
	 * Each row pairs a title string resource with a fragment class. Row order is tab order;
	 * element 0 must be an Integer and element 1 a Fragment subclass, or the casts in
	 * onViewCreated fail.
	 */
	private static final Object[][] NAV_RES = { { R.string.title_conversation, ConversationFragment.class }, { R.string.title_contact, ContactFragment.class }, };
	private View mQuickSearchView;
	private ViewPager mViewPager;
	private SmartTabLayout mSmartTabLayout;
	private FragmentStatePagerItemAdapter mFragmentStatePagerItemAdapter;

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_conv_and_contact, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		mQuickSearchView = view.findViewById(R.id.quick_search_ll);
		mQuickSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getContext(), QuickSearchContactActivity.class);
				startActivity(it);
			}
		});

		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
		mSmartTabLayout = (SmartTabLayout) view.findViewById(R.id.smart_tab_layout);
		FragmentPagerItems pages = new FragmentPagerItems(getContext());
		for (int i = 0; i < NAV_RES.length; i++) {
			pages.add(FragmentPagerItem.of(getString((Integer) NAV_RES[i][0]), (Class<? extends Fragment>) NAV_RES[i][1]));
		}
		// getChildFragmentManager keeps the page fragments nested in this fragment's lifecycle
		// rather than the activity's.
		mFragmentStatePagerItemAdapter = new FragmentStatePagerItemAdapter(getChildFragmentManager(), pages);
		mViewPager.setAdapter(mFragmentStatePagerItemAdapter);
		// Called after setAdapter so the tab strip is built from the pages just attached to the
		// pager.
		mSmartTabLayout.setViewPager(mViewPager);
	}
}
