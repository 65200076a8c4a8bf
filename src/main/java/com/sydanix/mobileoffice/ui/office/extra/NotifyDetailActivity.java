/*
 * Shows one task notification passed in the serializable "notify" extra: its title, its creation
 * time formatted to the minute, and its subtitle as the body.
 */
package com.sydanix.mobileoffice.ui.office.extra;

import android.os.Bundle;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.DailyTaskNotify;

/**
 * 通知详情：显示工作任务通知（BizTask 传入的 notify）
 */
public class NotifyDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_detail);
		setTitle("通知详情");
		// The starting Intent must put a DailyTaskNotify under "notify", because its fields are
		// read directly below.
		DailyTaskNotify notify = (DailyTaskNotify) getIntent().getSerializableExtra("notify");
		((TextView) findViewById(R.id.title_tv)).setText(notify.getTitle());
		((TextView) findViewById(R.id.time_tv)).setText(DateUtil.getDateStr(notify.getCreateTime(), "yyyy-MM-dd HH:mm"));
		((TextView) findViewById(R.id.content_tv)).setText(notify.getSubTitle());
	}
}
