/*
 * Collects up to five expense detail rows, each a fee amount and a description, and returns them
 * to the calling activity as a PaySubDetail result. The layout holds five fixed rows, and only the
 * first is visible at start. addNum counts how many rows are showing. Each tap on the add text
 * reveals the next hidden row. The confirm button copies the text of the visible rows into the
 * result and finishes the activity.
 */
package com.sydanix.mobilehrp.ui.paySubmit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.data.PaySubDetail;

public class AddPaySubmitDetailActivity extends BaseActivity{
    private EditText tv_detail0,tv_detail1,tv_detail2,tv_detail3,tv_detail4;
    private EditText tv_fee0,tv_fee1,tv_fee2,tv_fee3,tv_fee4;
    private LinearLayout layout0,layout1,layout2,layout3,layout4;
    private Button mComfirm;
    /**
     * Number of rows currently visible, from 1 to 5; the add handler reveals the row whose index
     * equals addNum, and the confirm handler copies rows 0 to addNum - 1.
     */
    private int addNum = 1;
    private TextView tvAdd;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_pay_submit_detail);
        setLeftTitle("报销单明细");
        init();
    }

    private void init() {
        tv_fee0 = (EditText) findViewById(R.id.tv_fee0);
        tv_fee1 = (EditText) findViewById(R.id.tv_fee1);
        tv_fee2 = (EditText) findViewById(R.id.tv_fee2);
        tv_fee3 = (EditText) findViewById(R.id.tv_fee3);
        tv_fee4 = (EditText) findViewById(R.id.tv_fee4);

        tv_detail0 = (EditText) findViewById(R.id.tv_detail0);
        tv_detail1 = (EditText) findViewById(R.id.tv_detail1);
        tv_detail2 = (EditText) findViewById(R.id.tv_detail2);
        tv_detail3 = (EditText) findViewById(R.id.tv_detail3);
        tv_detail4 = (EditText) findViewById(R.id.tv_detail4);
        // The input type only shapes the keyboard to digits with a decimal point; the text still
        // reaches PaySubDetail as an unparsed string, which may be empty.
        tv_fee0.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//设置为输入数字类型
        tv_fee1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//设置为输入数字类型
        tv_fee2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//设置为输入数字类型
        tv_fee3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//设置为输入数字类型
        tv_fee4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//设置为输入数字类型
        
        layout0 = (LinearLayout) findViewById(R.id.layout0);
        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        layout3 = (LinearLayout) findViewById(R.id.layout3);
        layout4 = (LinearLayout) findViewById(R.id.layout4);
        
        // Rows 1 to 4 start hidden to match the initial addNum of 1.
        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        layout3.setVisibility(View.GONE);
        layout4.setVisibility(View.GONE);
        
        tvAdd = (TextView) findViewById(R.id.tv_add);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Reveals the row at index addNum and then advances the count; once all five rows
                // are visible addNum is 5, so every later tap only shows the limit toast.
                switch (addNum) {
                case 1:
                    layout1.setVisibility(View.VISIBLE);
                    addNum += 1;
                    break;
                case 2:
                    layout2.setVisibility(View.VISIBLE);
                    addNum += 1;
                    break;
                case 3:
                    layout3.setVisibility(View.VISIBLE);
                    addNum += 1;
                    break;
                case 4:
                    layout4.setVisibility(View.VISIBLE);
                    addNum += 1;
                    break;
                default:
                    Toast.makeText(AddPaySubmitDetailActivity.this, "一次最多只能添加5条报销明细", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        });
        mComfirm = (Button) findViewById(R.id.confirm);
        mComfirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PaySubDetail detail = new PaySubDetail();
                // Only revealed rows are copied, each at the index of its position. For example,
                // after two taps on add addNum is 3, so rows 0, 1 and 2 are stored and setFeeNum
                // receives 3.
                if(addNum >= 1) {
                    detail.setSingleDetailNum(tv_fee0.getText().toString(), 0);
                    detail.setSingleDetailWords(tv_detail0.getText().toString(),  0);
                }
                if(addNum >= 2) {
                    detail.setSingleDetailNum(tv_fee1.getText().toString(), 1);
                    detail.setSingleDetailWords(tv_detail1.getText().toString(), 1);
                }
                if(addNum >= 3) {
                    detail.setSingleDetailNum(tv_fee2.getText().toString(), 2);
                    detail.setSingleDetailWords(tv_detail2.getText().toString(), 2);
                }
                if(addNum >= 4) {
                    detail.setSingleDetailNum(tv_fee3.getText().toString(), 3);
                    detail.setSingleDetailWords(tv_detail3.getText().toString(), 3);
                }
                if(addNum >= 5) {
                    detail.setSingleDetailNum(tv_fee4.getText().toString(), 4);
                    detail.setSingleDetailWords(tv_detail4.getText().toString(), 4);
                }
                detail.setFeeNum(addNum);
                Intent intent = new Intent();
                // The result travels as an intent extra under the key detail, so PaySubDetail must
                // be Serializable or Parcelable for this putExtra overload to apply; setResult
                // then finish delivers RESULT_OK to whoever started this activity for a result.
                intent.putExtra("detail", detail);
                AddPaySubmitDetailActivity.this.setResult(Activity.RESULT_OK, intent);
                AddPaySubmitDetailActivity.this.finish();
            }
        });
    }

}
