/*
 * Shows the quick contact search screen; the only behaviour wired here is the header's back
 * button, which closes it.
 */
package com.sydanix.mobileoffice.ui.contact;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.sydanix.mobileoffice.R;

/**
 * 快捷搜索通讯录界面
 */
public class QuickSearchContactActivity extends Activity {
	
	private ImageButton mBackIb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_search_contact);
		initView();
	}
	
	/**
	 * 初始化View对象
	 */
	private void initView() {
		mBackIb = (ImageButton)findViewById(R.id.header_left_ib);
		mBackIb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish() returns to the previous screen in the back stack.
				QuickSearchContactActivity.this.finish();
			}
		});
	}

}
