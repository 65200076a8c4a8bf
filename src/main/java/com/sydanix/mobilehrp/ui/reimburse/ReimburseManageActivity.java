/*
 * Shows the reimbursement management screen, in a window without the system title bar, using the
 * activity_reimburse_manage layout and a left title.
 */
package com.sydanix.mobilehrp.ui.reimburse;

import android.os.Bundle;
import android.view.Window;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

/**
 * 报销管理界面
 */
public class ReimburseManageActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse_manage);
        setLeftTitle("报销管理");
        init();
    }

    private void init(){

    }
}
