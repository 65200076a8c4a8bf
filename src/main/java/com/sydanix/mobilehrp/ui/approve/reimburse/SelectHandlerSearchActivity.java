/*
 * Collects handler search criteria and returns them to SelectHandlerActivity. The search button
 * copies the account, name and dept fields into a new Handler, puts it under PARAM_SEARCH_HANDLER
 * and finishes with RESULT_OK. Going back instead gives the default cancelled result, which the
 * list treats as clearing its search.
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
import com.sydanix.mobilehrp.bean.approve.Handler;

public class SelectHandlerSearchActivity extends BaseActivity {

    /**
     * SelectHandlerActivity reads the criteria from the result Intent under this key.
     */
    public static final String PARAM_SEARCH_HANDLER = "searchHandler";
    public static final int REQUEST_SEARCH_HANDLER = 1;

    private EditText accountET;
    private EditText nameET;
    private EditText deptET;

    private Button searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_handler_search);

        setLeftTitle(R.string.model_search_handler);

        initView();
    }

    private void initView() {
        accountET = (EditText) findViewById(R.id.search_handler_account_et);
        nameET = (EditText) findViewById(R.id.search_handler_name_et);
        deptET = (EditText) findViewById(R.id.search_handler_dept_et);

        searchButton = (Button) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                // An empty field is sent as an empty string, not null, and the id of the new
                // Handler stays unset.
                handler.setHandlerAccount(accountET.getText().toString());
                handler.setHandlerName(nameET.getText().toString());
                handler.setHandlerDept(deptET.getText().toString());

                Intent result = new Intent();
                result.putExtra(PARAM_SEARCH_HANDLER, handler);
                // RESULT_OK makes the list store these criteria and reload its first page.
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
