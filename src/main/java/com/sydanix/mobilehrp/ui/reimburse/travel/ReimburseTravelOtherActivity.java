/*
 * Edits one travel fee entry passed in as a "fee" extra and returns the same object as "fee" with
 * RESULT_OK. Each input's TextWatcher normalises its own text, writes the value into detail, and
 * for person, day and standard recomputes the standard total. The fee field is capped by that
 * total when it is non-zero. A header button opens ReimburseTravelDeptBillActivity with the fee
 * and the identifiers received from the caller, but only when the fee is above zero.
 */
package com.sydanix.mobilehrp.ui.reimburse.travel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDetail;

import java.math.BigDecimal;

public class ReimburseTravelOtherActivity extends BaseActivity {

    /**
     * The single model that every watcher writes into and that the commit button returns.
     */
    private PaySubDetail detail;
    private String deptId,deptName;
    private String bxdId, traveller;

	private TextView tvStandardTotal;
    private EditText etPerson, etDay, etStandard, etPages, etFee;
    private Button btnCommit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reimburse_travel_other);
		detail = (PaySubDetail) getIntent().getSerializableExtra("fee");
        deptId = getIntent().getStringExtra("deptId");
        deptName = getIntent().getStringExtra("deptName");
        bxdId = getIntent().getStringExtra("bxdId");
        traveller = getIntent().getStringExtra("traveller");
		// The caller must supply the "fee" extra; the header title comes from it.
		setLeftTitle(detail.getTitle());
		init();
	}
	
	private void init() {
		tvStandardTotal = (TextView)findViewById(R.id.tv_reimburse_travel_other_standard_total);
		etPerson = (EditText)findViewById(R.id.et_reimburse_travel_other_person);
        etDay = (EditText)findViewById(R.id.et_reimburse_travel_other_day);
		etStandard = (EditText)findViewById(R.id.et_reimburse_travel_other_standard);
        etPages = (EditText)findViewById(R.id.et_reimburse_travel_other_pages);
		etFee = (EditText)findViewById(R.id.et_reimburse_travel_other_fee);
		btnCommit = (Button)findViewById(R.id.btn_reimburse_travel_other_commit);

        // The fields are filled before any watcher is attached, so these initial setText calls do
        // not trigger normalisation or recalculation.
        tvStandardTotal.setText(detail.getStandardTotal());
        etDay.setText(String.valueOf(detail.getDay()));
        etPerson.setText(String.valueOf(detail.getPerson()));
        etStandard.setText(detail.getStandard());
        etPages.setText(String.valueOf(detail.getPages()));
		etFee.setText(detail.getFee());

        etFee.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = String.valueOf(s);

                // Calling setText inside afterTextChanged fires this watcher again on the new
                // text. An empty field becomes "0", and the nested pass then stores "0".
                if("".equals(temp)) {
                    etFee.setText("0");
                }else {
                    // A leading zero is dropped only for whole numbers, so "05" becomes "5" while
                    // "0.5" is kept.
                    if(temp.startsWith("0") && temp.length()>1){
                        if (!temp.contains(".")){
                            etFee.setText(temp.substring(1));
                        }
                    }else if(temp.startsWith(".")) {
                        etFee.setText("0" + temp);
                    } else if(Double.valueOf(temp) > Double.valueOf(detail.getStandardTotal()) && Double.valueOf(detail.getStandardTotal()) != 0) {
                        etFee.setText(detail.getStandardTotal());
                    }
                }

                // The text is re-read because a nested setText above may have replaced it. The
                // cursor is then put at the end.
                temp = String.valueOf(etFee.getText());
                etFee.setSelection(temp.length());

                detail.setFee(temp);
            }
        });
        etStandard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = String.valueOf(s);

                if("".equals(temp)) {
                    etStandard.setText("0");
                }else {
                    // Same normalisation as the fee field but with no cap. The new standard then
                    // feeds the total.
                    if(temp.startsWith("0") && temp.length()>1){
                        if (!temp.contains(".")){
                            etStandard.setText(temp.substring(1));
                        }
                    }else if(temp.startsWith(".")) {
                        etStandard.setText("0" + temp);
                    }
                }

                temp = String.valueOf(etStandard.getText());
                etStandard.setSelection(temp.length());

                detail.setStandard(temp);
                calStandardTotal();
            }
        });
        etPerson.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = String.valueOf(s);

                if("".equals(temp)) {
                    etPerson.setText("0");
                }else {
                    // Person is a whole number, so any leading zero is dropped: "07" becomes "7".
                    if(temp.startsWith("0") && temp.length()>1){
                        etPerson.setText(temp.substring(1));
                    }
                }

                // Parsed from the field's current text, after any rewrite above, rather than from
                // s.
                int person = Integer.valueOf(String.valueOf(etPerson.getText()));
                etPerson.setSelection(String.valueOf(etPerson.getText()).length());

                detail.setPerson(person);
                // The total is recomputed on each person change. The fee cap uses the new total
                // only when the fee text next changes.
                calStandardTotal();
            }
        });
        etDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = String.valueOf(s);

                if("".equals(temp)) {
                    etDay.setText("0");
                }else {
                    if(temp.startsWith("0") && temp.length()>1){
                        etDay.setText(temp.substring(1));
                    }
                }

                int day = Integer.valueOf(String.valueOf(etDay.getText()));
                etDay.setSelection(String.valueOf(etDay.getText()).length());

                detail.setDay(day);
                calStandardTotal();
            }
        });
        // Pages are stored but take no part in the total.
        etPages.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = String.valueOf(s);

                if("".equals(temp)) {
                    etPages.setText("0");
                }else {
                    if(temp.startsWith("0") && temp.length()>1){
                        etPages.setText(temp.substring(1));
                    }
                }

                int pages = Integer.valueOf(String.valueOf(etPages.getText()));
                etPages.setSelection(String.valueOf(etPages.getText()).length());

                detail.setPages(pages);
            }
        });
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                int person = detail.getPerson();
                int day = detail.getDay();

                // Commit requires non-zero person and day; standard and fee are not checked.
                if(person == 0|| day == 0) {
                    ToastUtil.toast(ReimburseTravelOtherActivity.this, "费用信息不完整！");
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("fee", detail);
                    setResult(RESULT_OK, intent);
                    finish();
                }
			}
		});

        setOnHeaderRightTextClickListener("部门账", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a positive fee opens the department bill screen. The amount is passed as
                // the BigDecimal's string form.
                BigDecimal total = new BigDecimal(detail.getFee());

                if(total.doubleValue() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(ReimburseTravelOtherActivity.this, ReimburseTravelDeptBillActivity.class);
                    intent.putExtra("total", String.valueOf(total));
                    intent.putExtra("type", detail.getType());
                    intent.putExtra("deptId", deptId);
                    intent.putExtra("deptName", deptName);
                    intent.putExtra("bxdId", bxdId);
                    // code is passed as a string, converted with String.valueOf.
                    intent.putExtra("code", String.valueOf(detail.getCode()));
                    intent.putExtra("traveller", traveller);

                    ReimburseTravelOtherActivity.this.startActivity(intent);
                }else {
                    ToastUtil.toast(ReimburseTravelOtherActivity.this, "没有费用无需填写部门账！");
                }
            }
        });
	}

    /**
     * Multiplies person × day × standard with BigDecimal, and the result keeps standard's decimal
     * places. For example, 2 persons × 3 days × "150.5" gives "903.0", which is stored in detail
     * and shown.
     */
    private void calStandardTotal() {
        BigDecimal person = new BigDecimal(detail.getPerson());
        BigDecimal day = new BigDecimal(detail.getDay());
        BigDecimal standard = new BigDecimal(detail.getStandard());
        detail.setStandardTotal(String.valueOf(person.multiply(day).multiply(standard)));
        tvStandardTotal.setText(detail.getStandardTotal());
    }
}
