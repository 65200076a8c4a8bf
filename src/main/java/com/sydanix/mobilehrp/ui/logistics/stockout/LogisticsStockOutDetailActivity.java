/*
 * Shows one outbound stock record on a detail screen. onCreate reads ten string extras from the
 * launching intent into fields. init then looks up the matching text views and copies each field
 * into its view. The extras are the ones the list screen puts from a row's map, where "num"
 * carries the row's batch number (ph) and price and amount are already formatted.
 */
package com.sydanix.mobilehrp.ui.logistics.stockout;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

public class LogisticsStockOutDetailActivity extends BaseActivity {

    // 控件
    private TextView tvId;
    private TextView tvDate;
    private TextView tvDept;
    private TextView tvName;
    private TextView tvSize;
    private TextView tvUnit;
    private TextView tvNum;
    private TextView tvPrice;
    private TextView tvQuantity;
    private TextView tvAmount;

    // 变量
    private String code;
    private String date;
    private String dept;
    private String name;
    private String size;
    private String unit;
    private String num;
    private String price;
    private String quantity;
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, because window features
        // cannot be changed once the content is set, and Android throws if this is called later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_stock_out_detail);

        setLeftTitle("出库单详情");

        // Every extra is read as a String, and the list screen wraps each value with
        // String.valueOf, so numbers arrive as text.
        code = getIntent().getStringExtra("code");
        date = getIntent().getStringExtra("date");
        dept = getIntent().getStringExtra("dept");
        name = getIntent().getStringExtra("name");
        size = getIntent().getStringExtra("size");
        unit = getIntent().getStringExtra("unit");
        num = getIntent().getStringExtra("num");
        price = getIntent().getStringExtra("price");
        quantity = getIntent().getStringExtra("quantity");
        amount = getIntent().getStringExtra("amount");

        // init runs after the extras are read, because it writes the fields straight into the
        // views.
        init();
    }

    private void init() {
        tvId = (TextView) findViewById(R.id.tv_logistics_stock_out_detail_id);
        tvDate = (TextView) findViewById(R.id.tv_logistics_stock_out_detail_date);
        tvDept = (TextView) findViewById(R.id.tv_logistics_stock_out_detail_dept);
        tvName = (TextView) findViewById(R.id.tv_logistics_stock_out_detail_name);
        tvSize = (TextView) findViewById(R.id.tv_logistics_stock_out_detail_size);
        tvUnit = (TextView) findViewById(R.id.tv_logistics_stock_out_detail_unit);
        tvNum = (TextView) findViewById(R.id.tv_logistics_stock_out_detail_num);
        tvPrice = (TextView) findViewById(R.id.tv_logistics_stock_out_detail_price);
        tvQuantity = (TextView) findViewById(R.id.tv_logistics_stock_out_detail_quantity);
        tvAmount = (TextView) findViewById(R.id.tv_logistics_stock_out_detail_amount);

        tvId.setText(code);
        tvDate.setText(date);
        tvDept.setText(dept);
        tvName.setText(name);
        tvSize.setText(size);
        tvUnit.setText(unit);
        tvNum.setText(num);
        tvPrice.setText(price);
        tvQuantity.setText(quantity);
        tvAmount.setText(amount);
    }
}
