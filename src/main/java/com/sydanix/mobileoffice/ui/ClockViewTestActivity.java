/*
 * Empty activity that only inflates activity_clock_view_test, giving the clock view a screen of
 * its own with no extra behaviour.
 */
package com.sydanix.mobileoffice.ui;

import android.app.Activity;
import android.os.Bundle;

import com.sydanix.mobileoffice.R;

public class ClockViewTestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_view_test);
    }
}
