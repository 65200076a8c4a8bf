/*
 * Displays the delivery document detail screen: onCreate hides the title bar, sets the layout and
 * left title, then init looks up the seven text views for id, department, amount, money, status,
 * person and time.
 */
package com.sydanix.mobilehrp.ui.logistics.apply;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

public class LogisticsApplySendDetailActivity extends BaseActivity {

    private TextView tvId, tvDept, tvAmount, tvMoney, tvStatus, tvPerson, tvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_apply_send_detail);
        setLeftTitle("配送单详情");

        init();
    }

    /**
     * Only binds the views to fields; no text is set here, so each view shows what the layout
     * defines.
     */
    private void init() {
        tvId = (TextView) findViewById(R.id.tv_logistics_apply_send_detail_id);
        tvDept = (TextView) findViewById(R.id.tv_logistics_apply_send_detail_dept);
        tvAmount = (TextView) findViewById(R.id.tv_logistics_apply_send_detail_amount);
        tvMoney = (TextView) findViewById(R.id.tv_logistics_apply_send_detail_money);
        tvStatus = (TextView) findViewById(R.id.tv_logistics_apply_send_detail_status);
        tvPerson = (TextView) findViewById(R.id.tv_logistics_apply_send_detail_person);
        tvTime = (TextView) findViewById(R.id.tv_logistics_apply_send_detail_time);
    }

}
