/*
 * Displays the activity_member_today_clock layout when created; this class adds no other
 * behaviour.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

import android.os.Bundle;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobileoffice.R;

public class MemberTodayClockActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_today_clock);
	}
}
