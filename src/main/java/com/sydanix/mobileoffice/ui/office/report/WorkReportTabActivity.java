/*
 * Builds a tabbed screen with one page per row of NAV_RES. initView turns each row into a titled
 * pager item and wraps the items in a FragmentStatePagerItemAdapter. It then gives the adapter to
 * the ViewPager and binds the tab strip to that pager.
 */
package com.sydanix.mobileoffice.ui.office.report;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.widget.smarttablayout.SmartTabLayout;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItem;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItems;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;
import com.sydanix.mobileoffice.R;

/**
 * 工作汇报
 */
public class WorkReportTabActivity extends BaseActivity {
  /**
   * Rows are read by index: column 1 must be a string resource id and column 2 a class, and row
   * order is tab order.
   */
  private static final Object[][] NAV_RES = { { R.mipmap.ic_launcher, R.string.title_my_report, MyWorkReportActivity.class },
      { R.mipmap.ic_launcher, R.string.title_my_lower_level_report, MySubordinateWorkReportActivity.class } };
  private ViewPager mViewPager;
  private SmartTabLayout mSmartTabLayout;
  private FragmentStatePagerItemAdapter mFragmentStatePagerItemAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_work_report_tab);
    initView();
  }

  private void initView() {
    mViewPager = (ViewPager) findViewById(R.id.view_pager);
    mSmartTabLayout = (SmartTabLayout) findViewById(R.id.smart_tab_layout);

    FragmentPagerItems pages = new FragmentPagerItems(this);
    for (int i = 0; i < NAV_RES.length; i++) {
      // The casts depend on those column types, so a row holding another type throws
      // ClassCastException here.
      pages.add(FragmentPagerItem.of(getString((Integer) NAV_RES[i][1]), (Class) NAV_RES[i][2]));
    }

    mFragmentStatePagerItemAdapter = new FragmentStatePagerItemAdapter(getSupportFragmentManager(), pages);
    mViewPager.setAdapter(mFragmentStatePagerItemAdapter);
    mSmartTabLayout.setViewPager(mViewPager);
  }
}
