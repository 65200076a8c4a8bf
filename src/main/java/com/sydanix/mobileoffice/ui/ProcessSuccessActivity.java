/*
 * Shows a confirmation screen whose text comes from the "message" intent extra and whose back
 * button only finishes the activity.
 */
package com.sydanix.mobileoffice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydanix.mobileoffice.R;

public class ProcessSuccessActivity extends Activity {
    private static final String EXTRA_MESSAGE = "message";
    private Button mBackBtn;
    private String mMessage;
    private TextView mMessageTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_success);
        mMessage = getIntent().getStringExtra(EXTRA_MESSAGE);
        initView();
    }

    private void initView() {
        mMessageTv = (TextView) findViewById(R.id.message_tv);
        // A null or empty message keeps the text defined in the layout.
        if (!TextUtils.isEmpty(mMessage)) {
            mMessageTv.setText(mMessage);
        }

        mBackBtn = (Button)findViewById(R.id.btn_back);
        // Finishing returns to the screen that started this one; no result is set.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
