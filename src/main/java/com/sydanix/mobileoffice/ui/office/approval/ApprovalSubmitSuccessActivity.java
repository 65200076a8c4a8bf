/*
 * Confirmation screen shown after an approval submission. It shows an optional message and a
 * single back button that jumps to an earlier screen, and the hardware back key is swallowed.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydanix.mobileoffice.R;

public class ApprovalSubmitSuccessActivity extends Activity {

    /**
     * 提示信息
     */
    private static final String EXTRA_MESSAGE = "message";

    private String mMessage;
    private String title;
    private long ymd;

    private Button mBackBtn;
    private TextView mMessageTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessage = getIntent().getStringExtra(EXTRA_MESSAGE);
        title = getIntent().getStringExtra("title");
        // ymd defaults to 0, and the back button treats 0 as "no date".
        ymd = getIntent().getLongExtra("ymd", 0);
        setContentView(R.layout.activity_approval_submit_success);
        initView();
    }

    private void initView() {
        mBackBtn = (Button) findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Titles containing 补卡 with a non-zero ymd go to ApplyInputNewActivity; all others
                // go to ApprovalActivity. CLEAR_TOP with SINGLE_TOP finishes the activities above
                // an existing instance of the target and delivers the intent to that instance
                // instead of creating a new one.
                if (title.contains("补卡") && ymd != 0) {
                    Intent intent = new Intent(ApprovalSubmitSuccessActivity.this, ApplyInputNewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ApprovalSubmitSuccessActivity.this, ApprovalActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });

        mMessageTv = (TextView) findViewById(R.id.message_tv);
        // With an empty or missing message, the text from the layout stays.
        if (!TextUtils.isEmpty(mMessage)) {
            mMessageTv.setText(mMessage);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        switch (keyCode) {
            // Returning true consumes the back key, so the button is the only way to leave this
            // screen.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
        return false;
    }


}
