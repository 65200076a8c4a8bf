/*
 * Shows the "other fees" section of a travel reimbursement as an editable list and keeps the
 * shared ReimburseTravelDetail in step with what the user types. onViewCreated reads the detail
 * from the fragment arguments, builds the department, bill id and traveller values, and hands the
 * detail's others list to FeeAdapter. Each row's watchers write person, day, standard, pages and
 * fee straight into that list and recompute the row's standard total; fee and pages edits also
 * push the whole detail to the host activity. A department-bill link opens another activity for
 * rows with a positive fee, and a result with request code 0 and result code 4 swaps in a new
 * detail.
 */
package com.sydanix.mobilehrp.ui.approve.travel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.travel.ReimburseTravelDetail;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDepartment;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDetail;
import com.sydanix.mobilehrp.ui.reimburse.travel.ReimburseTravelDeptBillActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 差旅报销——其它费用碎片
 */

public class ReimburseTravelOtherFragment extends Fragment {
    private ListView mLv;
    private ReimburseTravelDetailActivity mActivity;
    private ReimburseTravelDetail reimburseTravelDetail;
    private FeeAdapter feeAdapter;
    private int feeNumber;
    private String deptId;
    private String deptName;
    private String bxdId;
    /**
     * Comma-joined "id_name" entries for every person on the detail, sent to the department-bill
     * screen; stays null when the persons list is empty.
     */
    private String traveller;
    /**
     * Same list object as FeeAdapter.list; the row watchers write through this field, so both must
     * be reassigned together, as onActivityResult does.
     */
    private ArrayList<PaySubDetail> otherList;//其它费用集合

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reimburse_travel_other, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because initData reads the detail and the ListView it sets.
        initView(view);
        initData();
    }

    private void initView(View view) {
        Bundle bundle=getArguments();
        // The argument key is spelled "reimuburseTravelDetail" and must match the caller; with no
        // arguments bundle this line throws a NullPointerException.
        reimburseTravelDetail = (ReimburseTravelDetail) bundle.getSerializable("reimuburseTravelDetail");
        // The host must be a ReimburseTravelDetailActivity, otherwise the cast throws
        // ClassCastException; updateActivity depends on it.
        mActivity= (ReimburseTravelDetailActivity) getActivity();
        mLv=(ListView)view.findViewById(R.id.lv_fragment_reimburse_travel_other);
    }

    private void initData() {
        //部门
        deptId = reimburseTravelDetail.getApplyDeptId();
        deptName = reimburseTravelDetail.getApplyDeptName();
        //报销单id
        bxdId=reimburseTravelDetail.getId();
        //出差人员数组
        for (int i = 0; i < reimburseTravelDetail.getPersons().size(); i++) {
            PaySubDepartment paySubDepartment = reimburseTravelDetail.getPersons().get(i);
            if (i == 0) {
                traveller = paySubDepartment.getId() + "_" + paySubDepartment.getName();
            } else {
                traveller += "," + paySubDepartment.getId() + "_" + paySubDepartment.getName();
            }
        }
        otherList = reimburseTravelDetail.getOthers();
        feeAdapter = new FeeAdapter(otherList);
        mLv.setAdapter(feeAdapter);
        setSharedElementEnterTransition(feeAdapter);
    }

    /**
     * 更新Activity
     */
    private void updateActivity(){
        // Hands the edited detail back to the activity and asks it to refresh with false; called
        // from the fee and pages watchers on every change.
        mActivity.updateReimburseDetail(reimburseTravelDetail);
        mActivity.refreshFragment(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with result code 4 is handled; data must then carry a serializable
        // "detail" extra, or the next lines throw.
        if (requestCode == 0 && resultCode == 4) {
            reimburseTravelDetail = (ReimburseTravelDetail) data.getSerializableExtra("detail");
            otherList = reimburseTravelDetail.getOthers();
            // The adapter's private list is reachable here because FeeAdapter is an inner class;
            // setting it keeps the adapter and the watchers on the same list.
            feeAdapter.list = otherList;
            feeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 差旅费用适配器
     */
    public class FeeAdapter extends BaseAdapter {
        /**
         * Rows read from this list, while the watchers write through the fragment's otherList;
         * both point to the same object.
         */
        private ArrayList<PaySubDetail> list;
        private LayoutInflater mInflater;

        private FeeAdapter(ArrayList<PaySubDetail> list) {
            this.list = list;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // The list must be non-null; an empty list shows no rows.
            return list.size();
        }

        @Override
        public PaySubDetail getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is ignored, so each call also
            // adds a fresh set of watchers to new views; with a null parent the row root's layout_
            // attributes are not applied.
            convertView = mInflater.inflate(R.layout.listitem_reimburse_travel_other, null);
            final TextView tvStandardTotal=(TextView)convertView.findViewById(R.id.tv_item_reimburse_travel_other_standard_total);
            final TextView tvTitle=(TextView) convertView.findViewById(R.id.tv_item_reimburse_travel_other_title);
            final TextView tvDeptBill=(TextView)convertView.findViewById(R.id.tv_item_reimburse_travel_other_dept_bill);
            final EditText etPerson=(EditText)convertView.findViewById(R.id.et_item_reimburse_travel_other_person);
            final EditText etDay=(EditText)convertView.findViewById(R.id.et_item_reimburse_travel_other_day);
            final EditText etStandard=(EditText)convertView.findViewById(R.id.et_item_reimburse_travel_other_standard);
            final EditText etPages=(EditText)convertView.findViewById(R.id.et_item_reimburse_travel_other_pages);
            final EditText etFee=(EditText)convertView.findViewById(R.id.et_item_reimburse_travel_other_fee);
            //费用金额文本框监听
            etFee.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Normalises the typed fee: "" becomes "0", "05" becomes "5" while "0.5" is
                    // kept, ".5" becomes "0.5", and a value above a nonzero standard total is cut
                    // to it, e.g. 350 against "300" becomes "300". Each setText fires this method
                    // again with the new text before the outer call continues.
                    String strFee = String.valueOf(s);
                    if ("".equals(strFee)) {
                        etFee.setText("0");
                    } else if (strFee.startsWith("0") && strFee.length() > 1) {
                        if (!strFee.contains(".")) {
                            etFee.setText(strFee.substring(1));
                        }
                    } else if (strFee.startsWith(".")) {
                        etFee.setText("0" + strFee);
                    } else if (Double.valueOf(strFee) > Double.valueOf(getItem(position).getStandardTotal()) && Double.valueOf(getItem(position).getStandardTotal()) != 0) {
                        etFee.setText(getItem(position).getStandardTotal());
                    }
                    // The text is read back after any rewrite, and the cursor is moved to the end
                    // because setText puts it at the start.
                    String changeStrFee = String.valueOf(etFee.getText());
                    etFee.setSelection(changeStrFee.length());
                    // The fee is stored as text, then the list is set on the detail and pushed to
                    // the activity on every keystroke.
                    otherList.get(position).setFee(changeStrFee);
                    reimburseTravelDetail.setOthers(otherList);
                    updateActivity();
                }
            });
            //标准文本框监听
            etStandard.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same normalising as the fee, without a cap; the standard stays text so
                    // calStandardTotal can parse it as a BigDecimal.
                    String strStandard = String.valueOf(s);
                    if ("".equals(strStandard)) {
                        etStandard.setText("0");
                    } else if (strStandard.startsWith("0") && strStandard.length() > 1) {
                        if (!strStandard.contains(".")) {
                            etStandard.setText(strStandard.substring(1));
                        }
                    } else if (strStandard.startsWith(".")) {
                        etStandard.setText("0" + strStandard);
                    }
                    String changeStrStandard = String.valueOf(etStandard.getText());
                    etStandard.setSelection(changeStrStandard.length());
                    otherList.get(position).setStandard(changeStrStandard);
                    // Unlike the fee and pages watchers, this one only recomputes and shows the
                    // total and does not call updateActivity.
                    calStandardTotal(position);
                    tvStandardTotal.setText(otherList.get(position).getStandardTotal());
                }
            });
            //人数文本框监听
            etPerson.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Leading zeros are stripped one at a time: "007" becomes "07", whose
                    // re-entrant call turns it into "7". There is no decimal case, since the count
                    // is parsed with Integer.valueOf.
                    String strPerson = String.valueOf(s);
                    if ("".equals(strPerson)) {
                        etPerson.setText("0");
                    } else if (strPerson.startsWith("0") && strPerson.length() > 1) {
                        etPerson.setText(strPerson.substring(1));
                    }
                    int changePerson = Integer.valueOf(String.valueOf(etPerson.getText()));
                    etPerson.setSelection(String.valueOf(etPerson.getText()).length());
                    otherList.get(position).setPerson(changePerson);
                    // Person and day both feed the standard total, so each edit recomputes it and
                    // shows the result in the row.
                    calStandardTotal(position);
                    tvStandardTotal.setText(otherList.get(position).getStandardTotal());
                }
            });
            //天数文本框监听
            etDay.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same zero handling as the person field, e.g. "" becomes "0" and "03" becomes
                    // "3".
                    String strDay = String.valueOf(s);
                    if ("".equals(strDay)) {
                        etDay.setText("0");
                    } else if (strDay.startsWith("0") && strDay.length() > 1) {
                        etDay.setText(strDay.substring(1));
                    }
                    int changeDay = Integer.valueOf(String.valueOf(etDay.getText()));
                    etDay.setSelection(String.valueOf(etDay.getText()).length());
                    otherList.get(position).setDay(changeDay);
                    calStandardTotal(position);
                    tvStandardTotal.setText(otherList.get(position).getStandardTotal());
                }
            });
            //页数文本框监听
            etPages.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String strPages = String.valueOf(s);
                    if ("".equals(strPages)) {
                        etPages.setText("0");
                    } else if (strPages.startsWith("0") && strPages.length() > 1) {
                        etPages.setText(strPages.substring(1));
                    }
                    int changePages = Integer.valueOf(String.valueOf(etPages.getText()));
                    etPages.setSelection(String.valueOf(etPages.getText()).length());
                    // No total depends on pages, but the detail is still pushed to the activity.
                    otherList.get(position).setPages(changePages);
                    reimburseTravelDetail.setOthers(otherList);
                    updateActivity();
                }
            });
            //部门账点击监听
            tvDeptBill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored fee must be a numeric string for BigDecimal; a fee of 0 or less
                    // shows a toast instead of opening the screen.
                    BigDecimal fee=new BigDecimal(otherList.get(position).getFee());
                    if(fee.doubleValue()>0) {
                        Intent it = new Intent();
                        it.setClass(mActivity, ReimburseTravelDeptBillActivity.class);
                        // BigDecimal keeps the written scale, so a fee of "120.50" is sent as
                        // "120.50". The activity is started without expecting a result.
                        it.putExtra("total", String.valueOf(fee));
                        it.putExtra("type", otherList.get(position).getType());
                        it.putExtra("deptId", deptId);
                        it.putExtra("deptName", deptName);
                        it.putExtra("bxdId", bxdId);
                        it.putExtra("code", String.valueOf(otherList.get(position).getCode()));
                        it.putExtra("traveller", traveller);
                        startActivity(it);
                    }else{
                        ToastUtil.toast(mActivity,"没有费用无需填写部门账！");
                    }
                }
            });
            // Binding runs after the watchers are attached, so each setText below fires its
            // watcher: the person, day and standard fields recompute the total, and the pages and
            // fee fields push the detail to the activity while the row is being built.
            final PaySubDetail paySubDetail = getItem(position);
            //填入数据

            tvStandardTotal.setText(paySubDetail.getStandardTotal());
            tvTitle.setText(paySubDetail.getTitle());
            etPerson.setText(String.valueOf(paySubDetail.getPerson()));
            etDay.setText(String.valueOf(paySubDetail.getDay()));
            etStandard.setText(paySubDetail.getStandard());
            etPages.setText(String.valueOf(paySubDetail.getPages()));
            // The fee is set last, after the standard total has been recomputed, so its cap check
            // uses the fresh total.
            etFee.setText(paySubDetail.getFee());
            return convertView;
        }

        /**
         * 计算标准总额
         *
         * @param position 位置
         *
         */
        private void calStandardTotal(int position) {
            // Standard total is person times day times standard in BigDecimal; e.g. 2 people, 3
            // days and a standard of "150.5" give "903.0", keeping the standard's scale. A
            // non-numeric standard throws NumberFormatException.
            BigDecimal paySubDetailPerson = new BigDecimal(otherList.get(position).getPerson());
            BigDecimal paySubDetailDay = new BigDecimal(otherList.get(position).getDay());
            BigDecimal paySubDetailStandard = new BigDecimal(otherList.get(position).getStandard());
            BigDecimal paySubDetailStandardTotal = paySubDetailPerson.multiply(paySubDetailDay).multiply(paySubDetailStandard);
            otherList.get(position).setStandardTotal(String.valueOf(paySubDetailStandardTotal));
        }
    }
}
