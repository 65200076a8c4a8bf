/*
 * Shows the read-only base information of a business application inside a fragment. The layout is
 * inflated first; once the view exists, the text views are looked up and then filled from an
 * ApplyDetail passed in the fragment arguments. The host activity's status decides whether the
 * opinion section stays visible.
 */
package com.sydanix.mobilehrp.ui.approve.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.apply.ApplyDetail;
import com.sydanix.mobilehrp.ui.approve.DocumentsListActivity;

public class BusinessApplyBaseInfoFragment extends Fragment {

    /**
     * Cast from the host activity in initView, so this fragment must be hosted by
     * BusinessApplyDetailActivity or the cast throws.
     */
    private BusinessApplyDetailActivity mActivity;
    private ApplyDetail applyDetail;
    private TextView applyTimeTV;
    private TextView applyNumTV;
    private TextView applyDeptTV;
    private TextView documentsMakerTV;
    private TextView handlerTV;
    private TextView moneyAmountTV;
    private TextView applyReasonTV;
    private TextView functionDeptTV;
    /**
     * Opinion section, kept visible only when the host status is the to-do state.
     */
    private LinearLayout llOpinion;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_business_apply_base_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData writes into the text views that initView
        // finds.
        initView(view);
        initData();
    }

    private void initView(View view) {
        mActivity = (BusinessApplyDetailActivity) getActivity();
        applyTimeTV = (TextView) view.findViewById(R.id.apply_time_tv);
        applyNumTV = (TextView) view.findViewById(R.id.apply_num_tv);
        applyDeptTV = (TextView) view.findViewById(R.id.apply_dept_tv);
        documentsMakerTV = (TextView) view.findViewById(R.id.documents_maker_tv);
        handlerTV = (TextView) view.findViewById(R.id.handler_tv);
        moneyAmountTV = (TextView) view.findViewById(R.id.money_amount_tv);
        applyReasonTV = (TextView) view.findViewById(R.id.apply_reason_tv);
        functionDeptTV = (TextView) view.findViewById(R.id.function_dept_tv);
        llOpinion = (LinearLayout) view.findViewById(R.id.ll_reimburse_opinion);
        // Any status other than STATUS_TODO hides the opinion block; GONE also frees its layout
        // space.
        if (mActivity.status != DocumentsListActivity.STATUS_TODO) {
            llOpinion.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // The caller must set arguments holding a Serializable ApplyDetail under the key
        // "applyDetail" before the view is created.
        applyDetail = (ApplyDetail) getArguments().getSerializable("applyDetail");
        applyTimeTV.setText(applyDetail.getApplyTime());
        applyNumTV.setText(applyDetail.getApplyNum());
        applyDeptTV.setText(applyDetail.getApplyDeptName());
        documentsMakerTV.setText(applyDetail.getDocumentMaker());
        handlerTV.setText(applyDetail.getHandler());
        // Concatenating with an empty string turns the amount into its text form, so setText gets
        // a String.
        moneyAmountTV.setText(applyDetail.getMoneyAmount() + "");
        applyReasonTV.setText(applyDetail.getApplyReason());
        functionDeptTV.setText(applyDetail.getFunctionDept());
    }
}
