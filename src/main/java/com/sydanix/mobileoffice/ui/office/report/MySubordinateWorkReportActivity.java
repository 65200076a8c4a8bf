/*
 * Shows the subordinate work report screen: onCreate sets the layout and left title, then calls
 * initView, whose body is empty.
 */
package com.sydanix.mobileoffice.ui.office.report;

import android.os.Bundle;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobileoffice.R;

/**
 * 个人下级工作汇报
 */
public class MySubordinateWorkReportActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_subordinate_work_report);
    setLeftTitle(R.string.title_my_lower_level_report);
    initView();
  }

  private void initView() {

  }

}
