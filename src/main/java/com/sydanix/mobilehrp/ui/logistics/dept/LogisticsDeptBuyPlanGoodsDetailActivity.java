/*
 * Per-row detail editor that the add screen uses for a newly added row (request 1) and for an
 * existing row (request 2). Save finishes with result 1 and the entered amount in the amount
 * extra. Delete finishes with result 2 and no data, which the caller turns into removing the row.
 */
package com.sydanix.mobilehrp.ui.logistics.dept;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

public class LogisticsDeptBuyPlanGoodsDetailActivity extends BaseActivity {
    private TextView tvName;
    private TextView tvSize;
    private TextView tvUnit;
    private TextView tvCompany;
    private TextView tvAvg;
    private TextView tvTime;
    private TextView tvPrice;
    private TextView tvMoney;
    private TextView tvBackup;
    private EditText etAmount;
    private EditText etRemark;
    private Button btnDelete;
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logistics_dept_buy_plan_goods_detail);

        setLeftTitle("物品详情");

        init();
    }

    private void init() {
        tvName = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_detail_name);
        tvSize = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_detail_size);
        tvUnit = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_detail_unit);
        tvCompany = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_detail_company);
        tvAvg = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_detail_avg);
        tvTime = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_detail_time);
        tvPrice = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_detail_price);
        tvMoney = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_detail_money);
        tvBackup = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_detail_backup);
        etAmount = (EditText) findViewById(R.id.et_logistics_dept_buy_plan_goods_detail_amount);
        etRemark = (EditText) findViewById(R.id.et_logistics_dept_buy_plan_goods_detail_remark);
        btnDelete = (Button) findViewById(R.id.btn_logistics_dept_buy_plan_goods_detail_delete);
        btnSave = (Button) findViewById(R.id.btn_logistics_dept_buy_plan_goods_detail_save);

        // Code 2 tells the caller to remove the row, so no Intent is needed.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf of the Editable gives its text, an empty string if nothing was
                // typed, and that text is stored in the row unchanged.
                String amount = String.valueOf(etAmount.getText());
                Intent intent = new Intent();
                intent.putExtra("amount", amount);
                // Code 1 with amount set is what the caller reads through getExtras. Leaving the
                // screen without pressing either button leaves the caller's row unchanged.
                setResult(1, intent);
                finish();
            }
        });
    }
}
