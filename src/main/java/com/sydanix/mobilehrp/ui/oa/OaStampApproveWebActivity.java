/*
 * Opens the stamp-approval page in the shared web activity by putting a title and a relative page
 * path into the launching intent.
 */
package com.sydanix.mobilehrp.ui.oa;

import android.os.Bundle;

import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.ui.GeneralWebActivity;

/**
 * 用章审批：在通用网页壳中打开用章审批页面
 */
public class OaStampApproveWebActivity extends GeneralWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras go in before super.onCreate, so they are already on the intent when the
		// parent's onCreate runs.
		getIntent().putExtra("title", getString(R.string.title_activity_document_stamp_approve));
		getIntent().putExtra("webUrl", "/MOPW/html/hrp/stamp/approve/loadinfo.html?type=app");
		super.onCreate(savedInstanceState);
	}
}
