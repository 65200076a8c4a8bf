/*
 * Shows a form of item and request fields plus an editable send-amount field; init only binds each
 * view by id and none of the text views is filled here. The save button finishes with result code
 * 1 without reading etSendAmount, so the caller gets no amount back.
 */
package com.sydanix.mobilehrp.ui.logistics.apply;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

/**
 * 物流配送-配送单-添加物品-填写发货数量页面
 *
 */
public class LogisticsApplySendGoodsDetailActivity extends BaseActivity {

    private TextView tvName;//物品名称
    private TextView tvSize;//规格型号
    private TextView tvDept;//科室名称
    private TextView tvApplyAmount;//申领数量
    private TextView tvStock;//库存数量
    private TextView tvId;//编号
    private TextView tvTime;//申请日期
    private TextView tvType;//申请类型
    private TextView tvCode;//申请单号
    private TextView tvDate;//申请时间
    private EditText etSendAmount;//发货数量
    private Button btnSave;//保存按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logistics_apply_send_goods_detail);
        setLeftTitle("物品详情");

        // init depends on the layout already being inflated.
        init();
    }

    /**
     * 变量初始化
     */
    private void init(){
        // Each lookup uses an id from the layout set in onCreate. An id not found in that layout
        // would leave the field null.
        tvName = (TextView)findViewById(R.id.tv_logistics_apply_send_goods_detail_name);//初始化物品名称
        tvSize = (TextView)findViewById(R.id.tv_logistics_apply_send_goods_detail_size);//初始化规格型号
        tvDept = (TextView)findViewById(R.id.tv_logistics_apply_send_goods_detail_dept);//初始化科室名称
        tvApplyAmount = (TextView)findViewById(R.id.tv_logistics_apply_send_goods_detail_apply_amount);//初始化申领数量
        tvStock = (TextView)findViewById(R.id.tv_logistics_apply_send_goods_detail_stock);//初始化库存数量
        tvId = (TextView)findViewById(R.id.tv_logistics_apply_send_goods_detail_id);//初始化编号
        tvTime = (TextView)findViewById(R.id.tv_logistics_apply_send_goods_detail_time);//初始化申请日期
        tvType = (TextView)findViewById(R.id.tv_logistics_apply_send_goods_detail_type);//初始化申请类型
        tvCode = (TextView)findViewById(R.id.tv_logistics_apply_send_goods_detail_code);//初始化申请单号
        tvDate = (TextView)findViewById(R.id.tv_logistics_apply_send_goods_detail_date);//初始化申请时间
        etSendAmount = (EditText)findViewById(R.id.et_logistics_apply_send_goods_detail_send_amount);//初始化发货数量
        btnSave = (Button)findViewById(R.id.btn_logistics_apply_send_goods_detail_save);//初始化保存按钮
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Code 1 with no Intent data; a caller can tell only that save was pressed.
                setResult(1);
                finish();
            }
        });

    }
}
