/*
 * Hosts two attendance fragments in a swipeable pager driven by two radio tabs. Checking a tab
 * bolds it, checks its matching label radio and moves the pager to that tab's page. The launch
 * intent's "type" extra picks the start page: 0, which is also the default when the extra is
 * absent, opens page 1, and any other value leaves the pager at page 0.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItem;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItems;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;
import com.sydanix.mobilehrp.widget.MyViewPager;
import com.sydanix.mobileoffice.R;

public class AttendanceTabActivity extends BaseActivity {
    private MyViewPager mViewPager;
    private RadioButton rbStatistics, rbStat;
    private RadioButton rbLabelStatistics, rbLabelStat;
    private int type;

	/**
	 * Each row is one pager page in tab order. Column 1 is the title string resource and column 2
	 * the fragment class, so rbStatistics shows row 0 and rbStat shows row 1.
	 */
	private static final Object[][] NAV_RES= {
            {R.mipmap.ic_launcher, R.string.title_attendance_statistics, AttendanceStatFragment.class},
            {R.mipmap.ic_launcher, R.string.title_month_attendance, AttendanceStatisticsFragment.class}
    };

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before content is set, so this call comes before
    	// setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_tab);
        setLeftTitle(R.string.title_attendance);
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    private FragmentStatePagerItemAdapter mFragmentStatePagerItemAdapter;

	@SuppressWarnings("unchecked")
	private void initView() {
		rbStatistics = (RadioButton) findViewById(R.id.rb_attendance_tab_statistics);
		rbStat = (RadioButton) findViewById(R.id.rb_attendance_tab_stat);
		rbLabelStatistics = (RadioButton) findViewById(R.id.rb_attendance_tab_label_statistics);
		rbLabelStat = (RadioButton) findViewById(R.id.rb_attendance_tab_label_stat);
		rbStatistics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the newly checked button acts; calls with isChecked false are ignored, so a
				// tab switch changes the page once.
				if (isChecked) {
					rbLabelStatistics.setChecked(true);
					rbStatistics.setTypeface(Typeface.DEFAULT_BOLD);
					rbStat.setTypeface(Typeface.DEFAULT);
					mViewPager.setCurrentItem(0);
				}
			}
		});

		rbStat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rbLabelStat.setChecked(true);
					rbStatistics.setTypeface(Typeface.DEFAULT);
					rbStat.setTypeface(Typeface.DEFAULT_BOLD);
					mViewPager.setCurrentItem(1);
				}
			}
		});
		
		// The pager is assigned before any tab is checked from code below, because both tab
		// listeners dereference it and would throw if it were still null.
		mViewPager = (MyViewPager) findViewById(R.id.view_pager);
		FragmentPagerItems pages = new FragmentPagerItems(this);
        for (int i = 0; i < NAV_RES.length; i++) {
            pages.add(FragmentPagerItem.of(getString((int) NAV_RES[i][1]),
                    (Class) NAV_RES[i][2]));
        }
		mFragmentStatePagerItemAdapter = new FragmentStatePagerItemAdapter(getSupportFragmentManager(), pages);
		mViewPager.setAdapter(mFragmentStatePagerItemAdapter);

		int index = 0;
		if (type == 0) {
			index = 1;
			// If rbStat was not yet checked, its listener runs, bolds it, checks its label and
			// sets page 1. The explicit setCurrentItem below still selects page 1 when rbStat was
			// already checked and no change event fires.
			rbStat.setChecked(true);
			mViewPager.setCurrentItem(index);
		}
	}

}
