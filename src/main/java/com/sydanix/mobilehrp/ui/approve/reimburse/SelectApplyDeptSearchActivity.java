/*
 * Collects department search criteria and returns them to SelectApplyDeptActivity. The search
 * button copies the code, name and mnemonic fields into a new ApplyDept, puts it under
 * PARAM_SEARCH_DEPT and finishes with RESULT_OK. Leaving with back gives the default cancelled
 * result, which the list treats as clearing its search.
 */
package com.sydanix.mobilehrp.ui.approve.reimburse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.ApplyDept;

public class SelectApplyDeptSearchActivity extends BaseActivity {

    /**
     * SelectApplyDeptActivity reads the criteria back from the result Intent under this key.
     */
    public static final String PARAM_SEARCH_DEPT = "searchDept";
    public static final int REQUEST_SEARCH_APPLY_DEPT = 1;

    private EditText deptCodeET;
    private EditText deptNameET;
    private EditText deptMnemonicCodeET;

    private Button searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_apply_dept_search);

        setLeftTitle(R.string.model_search_apply_dept);

        initView();
    }

    private void initView() {
        deptCodeET = (EditText) findViewById(R.id.search_dept_code_et);
        deptNameET = (EditText) findViewById(R.id.search_dept_name_et);
        deptMnemonicCodeET = (EditText) findViewById(R.id.search_dept_mnemonic_code_et);

        searchButton = (Button) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyDept dept = new ApplyDept();
                // An empty field is passed on as an empty string, not null, and the id of the new
                // ApplyDept is left unset.
                dept.setDeptCode(deptCodeET.getText().toString());
                dept.setDeptName(deptNameET.getText().toString());
                dept.setMnemonicCode(deptMnemonicCodeET.getText().toString());

                Intent result = new Intent();
                result.putExtra(PARAM_SEARCH_DEPT, dept);
                // RESULT_OK makes the list store these criteria and reload from the first page.
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
