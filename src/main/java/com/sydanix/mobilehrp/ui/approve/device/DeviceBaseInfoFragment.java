/*
 * Fills a read-only summary screen for a device approval document from a DeviceDetail passed in
 * the fragment arguments. onViewCreated first looks up each TextView and the opinion container,
 * then copies the document fields into them in a single pass. The approval opinion section is
 * hidden when the document's status equals DocumentsListActivity.STATUS_DONE.
 */
package com.sydanix.mobilehrp.ui.approve.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.device.DeviceDetail;
import com.sydanix.mobilehrp.ui.approve.DocumentsListActivity;

public class DeviceBaseInfoFragment extends Fragment {
    
    private TextView applyTimeTV; // 申请时间
    private TextView applyNumTV; // 申请编号
    private TextView applyDeptTV; // 申请部门
    private TextView documentsMakerTV; // 单据制表人
    private TextView handlerTV; // 经办人
    private TextView incomeOrgTV; // 所属财务机构
    private TextView applyReasonTV; // 申请理由
    private TextView payMoneyTV; // 实际支付（小写）
    private TextView payMoneyCapitalTV; // 实际支付（大写） 
    private LinearLayout opinionLL; // 意见列表
    
    /**
     * Read once from the arguments in initData; no other method touches it.
     */
    private DeviceDetail deviceDetail;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_base_info, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before initData writes to them, so this order is required.
        initView(view);
        initData();
    }
    
    private void initView(View view){
        applyTimeTV = (TextView) view.findViewById(R.id.apply_time_tv);
        applyNumTV = (TextView) view.findViewById(R.id.apply_num_tv);
        applyDeptTV = (TextView) view.findViewById(R.id.apply_dept_tv);
        documentsMakerTV = (TextView) view.findViewById(R.id.documents_maker_tv);
        handlerTV = (TextView) view.findViewById(R.id.handler_tv);
        incomeOrgTV = (TextView) view.findViewById(R.id.income_org_tv);
        applyReasonTV = (TextView) view.findViewById(R.id.apply_reason_tv);
        payMoneyTV = (TextView) view.findViewById(R.id.pay_money_tv);
        payMoneyCapitalTV = (TextView) view.findViewById(R.id.pay_money_capital_tv);
        opinionLL = (LinearLayout) view.findViewById(R.id.approve_opinion_ll);
    }
    
    private void initData(){
        // Expects a DeviceDetail under "deviceDetail" in the arguments; without it the setText
        // calls below throw.
        deviceDetail = (DeviceDetail) getArguments().getSerializable("deviceDetail");
        applyTimeTV.setText(deviceDetail.getApplyTime());
        applyNumTV.setText(deviceDetail.getApplyNum());
        applyDeptTV.setText(deviceDetail.getApplyDept());
        documentsMakerTV.setText(deviceDetail.getDocumentMaker());
        handlerTV.setText(deviceDetail.getHandler());
        incomeOrgTV.setText(deviceDetail.getIncomeOrg());
        applyReasonTV.setText(deviceDetail.getApplyReason());
        // Both pay amounts have toString() called on them, so DeviceDetail must supply non-null
        // values for the capital and lowercase forms.
        payMoneyCapitalTV.setText(deviceDetail.getPayMoneyCapital().toString());
        payMoneyTV.setText(deviceDetail.getPayMoneyLowercase().toString());
        // For any other status the opinion list keeps the visibility set in the layout, since
        // nothing here makes it visible again.
        if(deviceDetail.getStatus() == DocumentsListActivity.STATUS_DONE){
            opinionLL.setVisibility(View.GONE);
        }
    }
}
