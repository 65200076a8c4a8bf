/*
 * Shows one goods item's eight fields, received as string extras from the goods list screen, in
 * read-only text views. onCreate reads every extra first and init then binds each one to its view,
 * so the extras have to be read before init runs.
 */
package com.sydanix.mobilehrp.ui.logistics.dept;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

public class LogisticsDeptBuyPlanGoodsListDetailActivity extends BaseActivity {
  private TextView tvName;
  private TextView tvSize;
  private TextView tvUnit;
  private TextView tvPrice;
  private TextView tvCompany;
  private TextView tvNeedQuantity;
  private TextView tvFinalQuantity;
  private TextView tvRemark;
  private String name;
  private String size;
  private String unit;
  private String price;
  private String company;
  private String needQuantity;
  private String finalQuantity;
  private String summary;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The no-title feature must be requested before setContentView adds content.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_logistics_dept_buy_plan_goods_list_detail);
    setLeftTitle("物品详情");

    // These keys match the extras put by the list screen's tap handler. That screen sends "" for
    // empty fields, while getStringExtra gives null for any key that is absent, for example when
    // the screen is opened from elsewhere.
    name = getIntent().getStringExtra("name");
    size = getIntent().getStringExtra("size");
    unit = getIntent().getStringExtra("unit");
    price = getIntent().getStringExtra("price");
    company = getIntent().getStringExtra("company");
    needQuantity = getIntent().getStringExtra("needQuantity");
    finalQuantity = getIntent().getStringExtra("finalQuantity");
    summary = getIntent().getStringExtra("summary");

    init();
  }

  private void init() {
    tvName = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_list_detail_name);
    tvSize = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_list_detail_size);
    tvUnit = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_list_detail_unit);
    tvPrice = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_list_detail_price);
    tvCompany = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_list_detail_company);
    tvNeedQuantity = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_list_detail_need_quantity);
    tvFinalQuantity = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_list_detail_fianl_quantity);
    tvRemark = (TextView) findViewById(R.id.tv_logistics_dept_buy_plan_goods_list_detail_remark);

    tvName.setText(name);
    tvSize.setText(size);
    tvUnit.setText(unit);
    tvPrice.setText(price);
    tvCompany.setText(company);
    tvNeedQuantity.setText(needQuantity);
    tvFinalQuantity.setText(finalQuantity);
    // The remark view shows the item's summary field, which the list screen passes under the key
    // summary.
    tvRemark.setText(summary);
  }
}
