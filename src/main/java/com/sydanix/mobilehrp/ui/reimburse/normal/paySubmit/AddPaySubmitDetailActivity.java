/*
 * Lets the user edit a list of fee entries and return it to the calling activity. The list arrives
 * in the feeList intent extra. FeeAdapter shows it as editable rows, and initView shows it as a
 * strip of removable chips; both read the same ArrayList, so edits and deletions appear in either
 * view after a refresh. Each entry carries a number that identifies it for deletion, while chip
 * labels go by position. Commit checks every entry for an empty fee or remark; if none is found,
 * it returns the list with RESULT_OK.
 */
package com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDetail;

import java.util.ArrayList;

/**
 * 添加费用页面
 */
public class AddPaySubmitDetailActivity extends BaseActivity {

    private ListView mLv;
    private LinearLayout llDetail;
    private Button btnContinue;
    private Button btnCommit;

    private FeeAdapter feeAdapter;
    /**
     * Shared by the adapter, the chips and the result intent. It must be supplied as the feeList
     * extra, because init reads its size directly.
     */
    private ArrayList<PaySubDetail> feeList;

    /**
     * Number given to the most recently added fee; it starts from the last entry's number and only
     * grows.
     */
    private int feeNumber;

    /**
     * Fund sources shown in each row's spinner. An entry stores its source as a 1-based index
     * string, so "1" means the first item and "5" the last.
     */
    private String[] feeFrom = {"自筹资金", "财政拨款", "科研经费", "学科建设", "其他"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_pay_submit_detail);
        setLeftTitle("添加费用");

        feeList = (ArrayList<PaySubDetail>) getIntent().getSerializableExtra("feeList");

        // init must run before initView, because init guarantees at least one entry and creates
        // the adapter that the chips' delete handler refreshes.
        init();
        initView();
    }

    private void init() {
        mLv = (ListView) findViewById(R.id.lv_add_pay_submit_detail);
        btnContinue = (Button) findViewById(R.id.btn_add_pay_submit_detail_add);
        btnCommit = (Button) findViewById(R.id.btn_add_pay_submit_detail_commit);

        llDetail = (LinearLayout) findViewById(R.id.ll_add_pay_submit_detail);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is incremented first, so the new entry gets the next value (3 becomes
                // 4); initView then rebuilds the chips to include it.
                feeNumber++;
                addFee();
                initView();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isPass = true;
                String mRemark;
                String mFee;
                // Any entry whose remark or fee equals the empty string blocks the commit, and the
                // loop stops at the first such entry.
                for (int i = 0; i < feeList.size(); i++) {
                    mRemark = feeList.get(i).getRemark();
                    mFee = feeList.get(i).getFee();
                    if ("".equals(mRemark) || "".equals(mFee)) {
                        isPass = false;
                        break;
                    }
                }
                if (isPass) {
                    Intent intent = new Intent();
                    // The whole list, including edits written by the rows' text watchers and
                    // spinners, goes back under the same feeList key it arrived with.
                    intent.putExtra("feeList", feeList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.toast(AddPaySubmitDetailActivity.this, "费用信息不完整！");
                }
            }
        });

        // An empty list gets one blank entry numbered 1 with source "1", so the screen always
        // starts with at least one fee.
        if (feeList.size() == 0) {
            feeNumber = 1;
            PaySubDetail feeDetail = new PaySubDetail();
            feeDetail.setFee("");
            feeDetail.setRemark("");
            feeDetail.setNumber(feeNumber);
            feeDetail.setFeeFrom("1");
            feeList.add(feeDetail);
        } else {
            // Numbering continues from the last entry: a list ending with number 3 makes the next
            // added fee number 4.
            feeNumber = feeList.get(feeList.size() - 1).getNumber();
        }
        feeAdapter = new FeeAdapter(feeList);
        mLv.setAdapter(feeAdapter);

    }

    private void initView() {
        // Chips are rebuilt from scratch whenever the list changes, so their labels always match
        // the current order.
        llDetail.removeAllViews();
        for (int i = 0; i < feeList.size(); i++) {
            // The entry's number, not its index, identifies it for deletion, because indexes shift
            // once earlier entries are removed.
            int mNumber = feeList.get(i).getNumber();
            LinearLayout.LayoutParams affixParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            affixParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0, 0, 0);

            LinearLayout.LayoutParams affixNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams affixCloseParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            affixCloseParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_2dp), 0, 0, 0);

            LinearLayout affix = new LinearLayout(this);
            affix.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_add_pay_submit_file_affix));
            affix.setGravity(Gravity.CENTER_VERTICAL);
            affix.setOrientation(LinearLayout.HORIZONTAL);
            affix.setPadding(getResources().getDimensionPixelOffset(R.dimen.distance_10dp),
                    getResources().getDimensionPixelOffset(R.dimen.distance_2dp),
                    getResources().getDimensionPixelOffset(R.dimen.distance_5dp),
                    getResources().getDimensionPixelOffset(R.dimen.distance_2dp));
            affix.setLayoutParams(affixParams);
            // 点击删除该费用，至少保留一条
            affix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is ignored when only one entry is left, so this handler never empties
                    // the list. Example: with numbers 1, 2 and 3, tapping the chip for 2 removes
                    // that entry, refreshes the rows, and relabels the other chips 费用1 and 费用2,
                    // while their numbers stay 1 and 3.
                    if (feeList.size() != 1) {
                        for (int i = 0; i < feeList.size(); i++) {
                            if (feeList.get(i).getNumber() == mNumber) {
                                feeList.remove(i);
                                break;
                            }
                        }
                        feeAdapter.notifyDataSetChanged();
                        initView();
                    }
                }
            });

            TextView affixName = new TextView(this);
            // Labels count position plus one, so they read 1, 2, 3 even after deletions leave gaps
            // in the numbers.
            affixName.setText("费用" + (i + 1));
            affixName.setTextColor(getResources().getColor(R.color.main_text));
            affixName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_28px));
            affixName.setLayoutParams(affixNameParams);
            affix.addView(affixName);

            ImageView affixClose = new ImageView(this);
            affixClose.setBackgroundResource(R.mipmap.ic_performance_record_detail_close);
            affixClose.setLayoutParams(affixCloseParams);
            affix.addView(affixClose);
            llDetail.addView(affix);
        }
    }

    private void addFee() {
        // New entries start blank with the first fund source, like the entry init creates for an
        // empty list.
        PaySubDetail feeDetail = new PaySubDetail();
        feeDetail.setFee("");
        feeDetail.setRemark("");
        feeDetail.setNumber(feeNumber);
        feeDetail.setFeeFrom("1");
        feeList.add(feeDetail);
        feeAdapter.notifyDataSetChanged();
    }

    /**
     * Binds each fee entry to a row with fee and remark fields and a fund-source spinner, and
     * writes edits straight back into the entry at that row's position.
     */
    private class FeeAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<PaySubDetail> list;

        private FeeAdapter(ArrayList<PaySubDetail> list) {
            this.list = list;
            mInflater = LayoutInflater.from(AddPaySubmitDetailActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PaySubDetail getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holder for the row being bound; getView reassigns it on every call before using it.
         */
        private ViewHolder holder = null;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view has its widgets looked up once and stored in its tag,
            // and a recycled view reuses them.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_add_pay_submit_detail, null);
                holder.etFee = (EditText) convertView.findViewById(R.id.et_item_add_pay_submit_detail_fee);
                holder.etRemark = (EditText) convertView.findViewById(R.id.et_item_add_pay_submit_detail_remark);
                holder.spFrom = (Spinner) convertView.findViewById(R.id.sp_item_add_pay_submit_detail_from);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final String mFee = list.get(position).getFee();
            final String mRemark = list.get(position).getRemark();
            final String feeFrom = list.get(position).getFeeFrom();

            // The previous binding's watchers are removed before setText; otherwise filling in
            // this row's values would write them into whichever entry the view showed before.
            holder.etFee.removeTextChangedListener(holder.feeWatcher);
            holder.etRemark.removeTextChangedListener(holder.remarkWatcher);
            holder.etFee.setText(mFee);
            holder.etRemark.setText(mRemark);
            holder.feeWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String mNow = String.valueOf(s);
                    // Writes only when the text differs from the fee bound in this call, so
                    // unchanged text is not written back to the entry.
                    if (!mNow.equals(mFee)) {
                        feeList.get(position).setFee(mNow);
                    }
                }
            };
            holder.etFee.addTextChangedListener(holder.feeWatcher);

            holder.remarkWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String mNow = String.valueOf(s);
                    if (!mNow.equals(mRemark)) {
                        feeList.get(position).setRemark(mNow);
                    }
                }
            };
            holder.etRemark.addTextChangedListener(holder.remarkWatcher);

            ArrayAdapter adapter = new ArrayAdapter(AddPaySubmitDetailActivity.this, R.layout.sp_repair_apply_add_gdzc_type, AddPaySubmitDetailActivity.this.feeFrom);
            adapter.setDropDownViewResource(R.layout.sp_repair_apply_add_gdzc_type);
            holder.spFrom.setAdapter(adapter);
            // The stored 1-based source becomes a 0-based spinner index: "3" selects 科研经费 at index
            // 2. onItemSelected converts back by adding one.
            holder.spFrom.setSelection(Integer.valueOf(feeFrom) - 1);
            holder.spFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position1, long id) {
                    // position is the row being bound, and position1 is the spinner item that was
                    // chosen.
                    feeList.get(position).setFeeFrom(String.valueOf(position1 + 1));

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            return convertView;
        }

        class ViewHolder {
            private EditText etFee;
            private EditText etRemark;
            private Spinner spFrom;
            private TextWatcher feeWatcher;
            private TextWatcher remarkWatcher;
        }
    }
}
