/*
 * Edits the bank accounts of a travel reimbursement, which arrive and leave under the intent extra
 * "banks". The list holds at least one Bank entry, and the add button adds only while there are
 * fewer than three. Each entry keeps a number that stays the same when other entries are removed.
 * A ListView backed by BankAdapter shows each entry's payee, bank, account and amount, and a strip
 * of chips in llDetail lets the user delete entries. Tapping payee, bank or account opens
 * ReimburseTravelBankListActivity for the row recorded in mPosition, and onActivityResult copies
 * the chosen Bank into that row. Commit returns the list with RESULT_OK only when every entry has
 * a payee and a non-zero amount.
 */
package com.sydanix.mobilehrp.ui.reimburse.travel;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.paySubmit.Bank;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ReimburseTravelBankActivity extends BaseActivity {
    private Button btnCommit;
    private Button btnContinue;
    private ListView mLv;
    private ArrayList<Bank> bankList;
    private BankAdapter bankAdapter;
    /**
     * Index of the row whose picker was opened last; onActivityResult writes the result into that
     * row.
     */
    private int mPosition;
    /**
     * New entries take bankNumber after it has been raised. loadView's delete handler finds an
     * entry by this number, not by its position.
     */
    private int bankNumber;          //最后添加的银行账户编号
    private LinearLayout llDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse_travel_bank);
        setLeftTitle(R.string.title_activity_reimburse_travel_bank);
        // The caller must supply a "banks" ArrayList, which may be empty; init reads its size
        // straight away.
        bankList = (ArrayList<Bank>) getIntent().getSerializableExtra("banks");

        // init must run first, because it creates bankAdapter and makes sure there is at least one
        // entry, and loadView relies on both.
        init();
        loadView();
    }

    private void init() {
        mLv = (ListView) findViewById(R.id.lv_reimburse_travel_bank);
        btnContinue = (Button) findViewById(R.id.btn_reimburse_travel_bank_add);
        btnCommit = (Button) findViewById(R.id.btn_reimburse_travel_bank_commit);
        llDetail = (LinearLayout) findViewById(R.id.ll_reimburse_travel_bank);


        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with two accounts a third is added; with three, the toast is shown and
                // nothing changes.
                if (bankList.size()<3){

                    // The number is raised before addBank reads it, so the new entry is numbered
                    // one above the previous bankNumber.
                    bankNumber++;
                    addBank();
                    // Redraws the chips so the new entry gets its own chip.
                    loadView();
                }else{
                    ToastUtil.toast(ReimburseTravelBankActivity.this,"已达到最大添加数！");
                }

            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean flag = true;
                // Stops at the first entry with an empty payee or a zero amount. An amount such as
                // "0.00" counts as zero because the BigDecimal is compared by value.
                for (int i = 0; i < bankList.size(); i++) {
                    if ("".equals(bankList.get(i).getName())) {
                        flag = false;
                        break;
                    }
                    BigDecimal money = new BigDecimal(bankList.get(i).getMoney());
                    if (money.doubleValue() == 0) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    Intent intent = new Intent();
                    // The edited list goes back under the same "banks" key it arrived on.
                    intent.putExtra("banks", bankList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.toast(ReimburseTravelBankActivity.this, "银行账户信息不完整！");
                }
            }
        });

        //初始化数据
        if (bankList.size() == 0) {
            // An empty list gets one blank entry, numbered 1 with amount "0", so there is a row to
            // fill.
            bankNumber = 1;
            Bank bank = new Bank();
            bank.setName("");
            bank.setBankAccount("");
            bank.setBank("");
            bank.setMoney("0");
            bank.setNumber(bankNumber);
            bankList.add(bank);
        } else {
            // Otherwise numbering continues from the last entry's number.
            bankNumber = bankList.get(bankList.size() - 1).getNumber();
        }
        // The adapter holds this same list object, so adds, removals and edits to bankList appear
        // after notifyDataSetChanged.
        bankAdapter = new BankAdapter(bankList);
        mLv.setAdapter(bankAdapter);
    }


    private void loadView() {
        // Rebuilds the chip strip on every call, one chip per entry, each labelled by its
        // position. Labels therefore renumber after a deletion: removing 账户1 of two turns the old
        // 账户2 into 账户1.
        llDetail.removeAllViews();
        for (int i = 0; i < bankList.size(); i++) {
            // The chip captures the entry's number, not its index, because removing an entry
            // shifts the indexes of later entries.
            final int number = bankList.get(i).getNumber();
            LinearLayout.LayoutParams mLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);//设置子控件布局
            mLinearParams.setMargins(this.getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0, 0, 0);
            LinearLayout.LayoutParams mLinearParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams mLinearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mLinearParams2.setMargins(this.getResources().getDimensionPixelOffset(R.dimen.distance_2dp), 0, 0, 0);

            LinearLayout mFileNameLinearLayout = new LinearLayout(this);
            mFileNameLinearLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.shape_add_pay_submit_file_affix));
            mFileNameLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
            mFileNameLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            mFileNameLinearLayout.setPadding(this.getResources().getDimensionPixelOffset(R.dimen.distance_10dp), this.getResources().getDimensionPixelOffset(R.dimen.distance_2dp), this.getResources().getDimensionPixelOffset(R.dimen.distance_5dp), this.getResources().getDimensionPixelOffset(R.dimen.distance_2dp));
            mFileNameLinearLayout.setLayoutParams(mLinearParams);
            // 点击删除该账户，至少保留一个
            mFileNameLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last remaining entry is never removed; tapping its chip does nothing.
                    if (bankList.size() !=1){
                            for (int i = 0; i < bankList.size(); i++) {
                                if (bankList.get(i).getNumber() == number){
                                    bankList.remove(i);
                                    break;
                                }
                            }
                            // Both views are refreshed: the list through its adapter, and the
                            // chips by rebuilding the strip.
                            bankAdapter.notifyDataSetChanged();
                            loadView();

                    }

                }
            });


            TextView mFileName = new TextView(this);
            mFileName.setText("账户" + (i + 1));
            mFileName.setTextColor(getResources().getColor(R.color.main_text));
            mFileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_28px));
            mFileName.setLayoutParams(mLinearParams1);
            mFileNameLinearLayout.addView(mFileName);
            ImageView mFileDelete = new ImageView(this);
            mFileDelete.setBackgroundResource(R.mipmap.ic_performance_record_detail_close);//删除图标
            mFileDelete.setLayoutParams(mLinearParams2);
            mFileNameLinearLayout.addView(mFileDelete);

            llDetail.addView(mFileNameLinearLayout);
        }
    }

    /**
     * Appends a blank entry with the current bankNumber and amount "0", then refreshes the list;
     * redrawing the chips is left to the caller.
     */
    private void addBank() {
        Bank bank = new Bank();
        bank.setName("");
        bank.setBankAccount("");
        bank.setBank("");
        bank.setMoney("0");
        bank.setNumber(bankNumber);
        bankList.add(bank);
        bankAdapter.notifyDataSetChanged();
    }

    private class BankAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Bank> list;

        private BankAdapter(ArrayList<Bank> data) {
            list = data;
            mInflater = LayoutInflater.from(ReimburseTravelBankActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Bank getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so each EditText carries exactly one watcher,
            // the one added below, and it writes back to this row's position.
            convertView = mInflater.inflate(R.layout.listitem_reimburse_travel_bank, null);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_item_reimburse_travel_bank_name);
            TextView tvBank = (TextView) convertView.findViewById(R.id.tv_item_reimburse_travel_bank_bank);
            TextView tvAccount = (TextView) convertView.findViewById(R.id.tv_item_reimburse_travel_bank_account);
            final EditText etMoney = (EditText) convertView.findViewById(R.id.et_item_reimburse_travel_bank_money);

            final Bank item = getItem(position);

            tvName.setText(item.getName());
            tvBank.setText(item.getBank());
            tvAccount.setText(item.getBankAccount());
            etMoney.setText(item.getMoney());

            // All three fields open the same picker with request code 0; mPosition records which
            // row the result belongs to.
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPosition = position;
                    Intent intent = new Intent();
                    intent.setClass(ReimburseTravelBankActivity.this, ReimburseTravelBankListActivity.class);
                    startActivityForResult(intent, 0);
                }
            });
            tvBank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPosition = position;
                    Intent intent = new Intent();
                    intent.setClass(ReimburseTravelBankActivity.this, ReimburseTravelBankListActivity.class);
                    startActivityForResult(intent, 0);
                }
            });
            tvAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPosition = position;
                    Intent intent = new Intent();
                    intent.setClass(ReimburseTravelBankActivity.this, ReimburseTravelBankListActivity.class);
                    startActivityForResult(intent, 0);
                }
            });

            etMoney.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String money = String.valueOf(s);

                    //对EditText的输入作限制
                    if ("".equals(money)) {
                        // Each setText here fires this watcher again on the new text, so the rules
                        // repeat until the text is stable. For example, "" becomes "0", "007"
                        // becomes "07" and then "7", and ".5" becomes "0.5". Text that starts with
                        // a zero and contains a point, such as "0.5", is left as it is.
                        etMoney.setText("0");
                    } else if (money.startsWith("0") && money.length() > 1) {
                        if (!money.contains(".")) {
                            String last = money.substring(1);
                            etMoney.setText(last);
                        }
                    } else if (money.startsWith(".")) {
                        String last = "0" + money;
                        etMoney.setText(last);
                    }

                    // Read again from the field because a nested call may have replaced the text,
                    // so the outer call stores the final value.
                    money = String.valueOf(etMoney.getText());

                    //EditText光标置于文字最后
                    etMoney.setSelection(money.length());

                    // The amount is kept as text; commit later parses it with BigDecimal.
                    bankList.get(position).setMoney(money);
                }
            });

            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 0 with RESULT_OK are used, and data is expected to carry a
        // Bank under "bank". Only payee, bank and account are copied; the row's amount and number
        // stay as they were.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Bank bank = (Bank) data.getSerializableExtra("bank");
            bankList.get(mPosition).setName(bank.getName());
            bankList.get(mPosition).setBank(bank.getBank());
            bankList.get(mPosition).setBankAccount(bank.getBankAccount());
            bankAdapter.notifyDataSetChanged();
        }
    }
}
