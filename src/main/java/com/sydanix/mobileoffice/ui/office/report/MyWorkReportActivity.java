/*
 * Shows the personal work report screen by setting its layout and left title in onCreate, then
 * calling initView, whose body is empty.
 */
package com.sydanix.mobileoffice.ui.office.report;

import android.os.Bundle;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobileoffice.R;

/**
 * 个人工作汇报
 */
public class MyWorkReportActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_work_report);
    setLeftTitle(R.string.title_my_report);
    initView();
  }

  private void initView() {

  }
}
