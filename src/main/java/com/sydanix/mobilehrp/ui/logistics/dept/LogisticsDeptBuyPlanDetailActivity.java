/*
 * Read-only detail screen for one purchase plan document. onCreate copies nine string extras from
 * the launching Intent into fields, and init puts each into its own text view. The goods button
 * passes only the document code on to the goods list screen.
 */
package com.sydanix.mobilehrp.ui.logistics.dept;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

public class LogisticsDeptBuyPlanDetailActivity extends BaseActivity {
    private TextView tvId;
    private TextView tvStorage;
    private TextView tvDept;
    private TextView tvDate;
    private TextView tvFlag;
    private TextView tvName;
    private TextView tvStatus;
    private TextView tvQuantity;
    private TextView tvAmount;
    private Button btnGoods;

    private String code;
    private String storage;
    private String dept;
    private String date;
    private String flag;
    private String name;
    private String status;
    private String quantity;
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logistics_dept_buy_plan_detail);

        setLeftTitle("单据详情");

        // Extras are read before init because init writes them straight into the views. A missing
        // extra reads as null.
        code = getIntent().getStringExtra("code");
        storage = getIntent().getStringExtra("storage");
        dept = getIntent().getStringExtra("dept");
        date = getIntent().getStringExtra("date");
        flag = getIntent().getStringExtra("flag");
        name = getIntent().getStringExtra("name");
        status = getIntent().getStringExtra("status");
        quantity = getIntent().getStringExtra("quantity");
        amount = getIntent().getStringExtra("amount");

        init();
    }

    private void init() {
        tvId = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_detail_id);
        tvStorage = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_detail_storage);
        tvDept = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_detail_dept);
        tvDate = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_detail_date);
        tvFlag = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_detail_flag);
        tvName = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_detail_name);
        tvStatus = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_detail_status);
        tvQuantity = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_detail_quantity);
        tvAmount = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_detail_amount);

        tvId.setText(code);
        tvStorage.setText(storage);
        tvDept.setText(dept);
        tvDate.setText(date);
        tvFlag.setText(flag);
        tvName.setText(name);
        tvStatus.setText(status);
        tvQuantity.setText(quantity);
        tvAmount.setText(amount);

        btnGoods = (Button) findViewById(R.id.btn_logistics_dept_buy_plan_detail_goods);
        // Only the document code travels with this Intent, under the key code, and the other
        // header fields are not forwarded. It uses plain startActivity, so no result returns to
        // this screen.
        btnGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goodsListIntent = new Intent();
                goodsListIntent.setClass(
                        LogisticsDeptBuyPlanDetailActivity.this,
                        LogisticsDeptBuyPlanGoodsListActivity.class);
                goodsListIntent.putExtra("code", code);
                startActivity(goodsListIntent);
            }
        });
    }
}
