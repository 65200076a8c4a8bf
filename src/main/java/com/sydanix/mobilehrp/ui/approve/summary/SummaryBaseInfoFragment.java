/*
 * Shows the first page of a meeting summary: the meeting details, its maker, the attendees, the
 * approver and an editable opinion box. Once the view exists, onViewCreated binds the widgets in
 * initView and then fills them in initData from the SummaryDetail that SummaryDetailActivity puts
 * into the fragment's arguments. The activity's submit reads approve_opinion_et from this page's
 * view to get the opinion it sends. For a document whose status is done, the opinion area is
 * hidden.
 */
package com.sydanix.mobilehrp.ui.approve.summary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.summary.SummaryDetail;
import com.sydanix.mobilehrp.ui.approve.DocumentsListActivity;

/**
 * SummaryBaseInfoFragment
 * 会议纪要详情页面1页
 */

public class SummaryBaseInfoFragment extends Fragment {
    private TextView meetingHostTV; // 会议主持人
    private TextView bidItemTV; // 收取项目
    private TextView meetingPlaceTV; //会议地点
    private TextView meetingTimeTV; // 会议时间
    private TextView documentMakerTV; // 文档制作人
    private TextView makeTimeTV; // 制作时间
    private TextView meetingSummaryTV; // 会议纪要
    private TextView approverTV; // 审批人
    private TextView approveTimeTV; // 审批时间
    private TextView attendDeptTV; // 参会单位
    private TextView attendPeopleTV; // 参会人
    private TextView meetingNumTV; // 会议代码
    private TextView purchasingAssetsTV; // 采购标的物
    private EditText approveOpinionET; // 审批意见
    private LinearLayout approveOpinionLL; // 审批意见布局

    /**
     * Document read from the arguments in initData; this page only reads from it.
     */
    private SummaryDetail summaryDetail;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_summary_base_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to come first because initData writes into every one of these views.
        initView(view);
        initData();
    }

    private void initView(View view) {
        meetingHostTV = view.findViewById(R.id.meeting_host_tv);
        bidItemTV = view.findViewById(R.id.bid_item_tv);
        meetingPlaceTV = view.findViewById(R.id.meeting_place_tv);
        meetingTimeTV = view.findViewById(R.id.meeting_time_tv);
        documentMakerTV = view.findViewById(R.id.documents_maker_tv);
        makeTimeTV = view.findViewById(R.id.make_time_tv);
        purchasingAssetsTV = view.findViewById(R.id.purchasing_assets_tv);
        attendDeptTV = view.findViewById(R.id.attend_dept_tv);
        attendPeopleTV = view.findViewById(R.id.attend_people_tv);
        meetingSummaryTV = view.findViewById(R.id.meeting_summary_tv);
        meetingNumTV = view.findViewById(R.id.meeting_num_tv);
        approverTV = view.findViewById(R.id.approver_tv);
        approveTimeTV = view.findViewById(R.id.approve_time_tv);
        approveOpinionET = view.findViewById(R.id.approve_opinion_et);
        approveOpinionLL = view.findViewById(R.id.approve_opinion_ll);
    }

    private void initData() {
        // Requires arguments that hold a SummaryDetail under SummaryDetailActivity.SUMMARY_DETAIL,
        // as the activity's page bundle supplies; without them this line throws and the page
        // cannot be shown.
        summaryDetail = (SummaryDetail) getArguments().getSerializable(SummaryDetailActivity.SUMMARY_DETAIL);

        meetingHostTV.setText(summaryDetail.getMeetingHost());
        bidItemTV.setText(summaryDetail.getBidItem());
        meetingPlaceTV.setText(summaryDetail.getMeetingPlace());
        meetingTimeTV.setText(summaryDetail.getMeetingTime());
        documentMakerTV.setText(summaryDetail.getDocumentMaker());
        makeTimeTV.setText(summaryDetail.getMakeTime());
        purchasingAssetsTV.setText(summaryDetail.getPurchasingAssets());
        attendDeptTV.setText(summaryDetail.getAttendDept());
        attendPeopleTV.setText(summaryDetail.getAttendPeople());
        meetingSummaryTV.setText(summaryDetail.getMeetingSummary());
        meetingNumTV.setText(summaryDetail.getMeetingNum());
        approverTV.setText(summaryDetail.getApprover());
        approveTimeTV.setText(summaryDetail.getApproveTime());
        // Prefilled with any opinion already on the document; whatever this box holds when the
        // user taps pass or stop is what the activity sends as the suggestion.
        approveOpinionET.setText(summaryDetail.getApproveOpinion());

        if (summaryDetail.getStatus() == DocumentsListActivity.STATUS_DONE) {
            approveOpinionLL.setVisibility(View.GONE);
        }
    }
}
