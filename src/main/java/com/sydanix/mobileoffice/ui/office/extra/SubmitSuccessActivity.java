/*
 * Confirmation screen shown after a submission. It fills the message and button text from extras,
 * keeping the layout's own text when either extra is missing or empty. On tap it returns to the
 * activity named by the dispatch_class extra, so the caller decides where the user lands.
 */
package com.sydanix.mobileoffice.ui.office.extra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydanix.mobileoffice.R;

/**
 * 提交成功页：显示 message，按钮文字为 btn_text，点击后回到 dispatch_class 指定的页面
 */
public class SubmitSuccessActivity extends Activity {

    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_BTN_TEXT = "btn_text";
    private static final String EXTRA_DISPATCH_CLASS = "dispatch_class";

    private Button mBackBtn;
    private TextView mMessageTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_submit_success);

        mMessageTv = (TextView) findViewById(R.id.message_tv);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            mMessageTv.setText(message);
        }

        mBackBtn = (Button) findViewById(R.id.btn_back);
        String btnText = getIntent().getStringExtra(EXTRA_BTN_TEXT);
        if (!TextUtils.isEmpty(btnText)) {
            mBackBtn.setText(btnText);
        }
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The class name is resolved inside this app's package, so it must name an
                // activity declared there.
                intent.setClassName(SubmitSuccessActivity.this, getIntent().getStringExtra(EXTRA_DISPATCH_CLASS));
                // CLEAR_TOP with SINGLE_TOP closes everything above an existing instance of the
                // target and hands this intent to that instance instead of creating a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Finishing removes this screen even when it was not above the target in the task.
                finish();
            }
        });
    }
}
