/*
 * Shows the second page of a meeting summary: the three suppliers and their bid prices.
 * onViewCreated binds the six text views in initView and then fills them in initData from the
 * SummaryDetail that SummaryDetailActivity passes in the fragment's arguments, the same bundle the
 * first page receives.
 */
package com.sydanix.mobilehrp.ui.approve.summary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.summary.SummaryDetail;
import com.sydanix.mobilehrp.util.MoneyUtil;

/**
 * SummaryBidInfoFragment
 * 会议纪要详情页面2页
 */

public class SummaryBidInfoFragment extends Fragment {
    private TextView firstProviderTV; // 第一供应商
    private TextView secondProviderTV; // 第二供应商
    private TextView thirdProviderTV; // 第三供应商
    private TextView firstBidPrice; // 第一投标报价
    private TextView secondBidPrice; // 第二投标报价
    private TextView thirdBidPrice; // 第三投标报价

    private SummaryDetail summaryDetail;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_summary_bid_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding comes first because initData writes into each bound view.
        initView(view);
        initData();
    }

    private void initView(View view) {
        firstProviderTV = view.findViewById(R.id.first_provider_tv);
        secondProviderTV = view.findViewById(R.id.second_provider_tv);
        thirdProviderTV = view.findViewById(R.id.third_provider_tv);
        firstBidPrice = view.findViewById(R.id.first_bid_price_tv);
        secondBidPrice = view.findViewById(R.id.second_bid_price_tv);
        thirdBidPrice = view.findViewById(R.id.third_bid_price_tv);
    }

    private void initData() {
        // Same precondition as the first page: the arguments must hold the SummaryDetail under
        // SummaryDetailActivity.SUMMARY_DETAIL.
        summaryDetail = (SummaryDetail) getArguments().getSerializable(SummaryDetailActivity.SUMMARY_DETAIL);

        // Supplier names are set as received; each supplier shares its rank, first to third, with
        // the price shown below it.
        firstProviderTV.setText(summaryDetail.getFirstProvider());
        secondProviderTV.setText(summaryDetail.getSecondProvider());
        thirdProviderTV.setText(summaryDetail.getThirdProvider());
        // Prices are held as doubles, parsed with getDouble in the activity, and turned into text
        // by MoneyUtil.getMoneyWith2Decimal rather than shown raw.
        firstBidPrice.setText(MoneyUtil.getMoneyWith2Decimal(summaryDetail.getFirstBidPrice()));
        secondBidPrice.setText(MoneyUtil.getMoneyWith2Decimal(summaryDetail.getSecondBidPrice()));
        thirdBidPrice.setText(MoneyUtil.getMoneyWith2Decimal(summaryDetail.getThirdBidPrice()));
    }
}
