/*
 * Binds approval-history records to list rows. Each row shows the check date and time, the
 * checker's name, an avatar and a status line. Rows are recycled through convertView, and every
 * field is rebound on each call so a reused row never keeps stale text.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.FlowRecord;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ApproveFlowAdapter extends BaseAdapter {

    /**
     * Values of FlowRecord.checkResult. 2 and 3 both display as 退回.
     */
    public static final int CHECK_RESULT_REJECT = 0;
    public static final int CHECK_RESULT_PASS = 1;
    public static final int CHECK_RETURN = 2;//退回
    public static final int CHECK_RETURN_SOMEONE = 3;//退回指定人

    private Context mContext;
    private List<FlowRecord> records;
    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mDisplayImageOptions;

    public ApproveFlowAdapter(Context context, List<FlowRecord> checkRecords) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Avatars are drawn through CircleDisplayer. An empty URL or a failed load shows
        // ic_mine_head.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_mine_head)
                // 空URI的时候显示的图片
                .showImageOnFail(R.mipmap.ic_mine_head)
                        // 不是图片文件 显示图片
                .cacheOnDisk(true).displayer(new CircleDisplayer()).build();
        records = checkRecords;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public FlowRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_flow_record, parent, false);
        }

        FlowRecord record = getItem(position);
        ImageView imgvCircle = (ImageView) convertView.findViewById(R.id.imgv_item_flow_record_circle);
        TextView tvYm = (TextView) convertView.findViewById(R.id.ym_tv);
        TextView tvHm = (TextView) convertView.findViewById(R.id.hm_tv);
        // A record with no checkTime counts as pending. The date fields show the format patterns
        // themselves as placeholder text, and the circle uses the undo shape.
        if (record.getCheckTime() == null) {
            tvYm.setText("yy/MM/dd");
            tvHm.setText("HH:mm:ss");
            imgvCircle.setBackgroundResource(R.drawable.shape_approval_records_circle_undo);
        } else {
            tvYm.setText(DateUtil.getDateStr(record.getCheckTime(), "yy/MM/dd"));
            tvHm.setText(DateUtil.getDateStr(record.getCheckTime(), "HH:mm:ss"));
            imgvCircle.setBackgroundResource(R.drawable.shape_approval_records_circle);
        }

        TextView tvChecker = (TextView) convertView.findViewById(R.id.tv_checker);
        TextView tvSuggest = (TextView) convertView.findViewById(R.id.tv_suggest);
        tvChecker.setText(record.getChecker());
        // Row 0 always reads 发起申请, whatever its result or suggestion, so the adapter treats the
        // first record as the submission itself.
        if (position == 0) {
            tvSuggest.setText("发起申请");
        } else {
            if (record.getCheckTime() == null) {
                tvSuggest.setText("审批中");
            } else {
                // With no suggestion text, the result code picks the wording: 0 gives 终止, 1 gives
                // 通过, and 2 or 3 give 退回. A null or unknown code, such as 5, keeps the default 通过.
                if (record.getCheckSuggest() == null || "".equals(record.getCheckSuggest())) {
                    String suggestStr = "通过";
                    if (record.getCheckResult() != null) {
                        if (CHECK_RESULT_REJECT == record.getCheckResult()) {//0-驳回
                            suggestStr = "终止";
                        } else if (CHECK_RESULT_PASS == record.getCheckResult()) {//1-通过
                            suggestStr = "通过";
                        } else if (CHECK_RETURN == record.getCheckResult()) {//2-退回
                            suggestStr = "退回";
                        } else if (CHECK_RETURN_SOMEONE == record.getCheckResult()) {//3-退回指定人
                            suggestStr = "退回";
                        }
                    }

                    tvSuggest.setText("审批意见：" + suggestStr);
                } else {
                    tvSuggest.setText("审批意见：" + record.getCheckSuggest());
                }
            }
        }
        ImageView iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);
        // The avatar is loaded on every bind, so a recycled row's image is replaced. A null URL
        // falls back to the default icon.
        mImageLoader.displayImage(record.getCheckerIconUrl(), iconIv, mDisplayImageOptions);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable if the records list changes.
        return position;
    }



}
