/*
 * Shows the result screen for a document action. Its back button closes the list screen, then
 * closes the "borrow" or "contract" detail screen through their static instance fields, opens a
 * new list screen and closes itself. The first press of the hardware back key is swallowed, so the
 * user can only leave through that button.
 */
package com.sydanix.mobilehrp.ui.approve;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.ApproveTypeInfo;
import com.sydanix.mobilehrp.ui.approve.borrow.BorrowInfoActivity;
import com.sydanix.mobilehrp.ui.approve.contract.ContractInfoActivity;

public class DocumentsResultActivity extends BaseActivity {

	private String document;
	private ApproveTypeInfo approveTypeInfo = new ApproveTypeInfo();
	private Button btnBack;
	private DocumentsListActivity documentsListActivity = new DocumentsListActivity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_documents_result);
		document = approveTypeInfo.getDocument();
		
		init();
	}
	
	private void init() {
		btnBack = (Button) findViewById(R.id.btn_documents_result_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DocumentsListActivity.instance.finish();
				// Any other document value closes only the list screen before the new one starts.
				if (document.equals("borrow")) {
					BorrowInfoActivity.instance.finish();
				} else if (document.equals("contract")) {
					ContractInfoActivity.instance.finish();
				}
				Intent intent = new Intent();
				intent.setClass(DocumentsResultActivity.this,
						DocumentsListActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 屏蔽手机back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press returns true and is consumed; repeat events from a held key go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 按下的如果是BACK，同时没有重复
			return true;
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
