/*
 * Shows a bonus breakdown for one record that the caller passes as JSON text in the "detail"
 * extra. onCreate reads that extra, init binds the container and loading dialog, and initData
 * posts the stored login fields to a server that returns the list of fields to display. The inner
 * listener shows the dialog around the call. For each returned field it looks up the value in the
 * detail record and appends one row built in code to the container; errors are reported through a
 * toast.
 */
package com.sydanix.mobilehrp.ui.performance.once;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 奖金明细
 */
public class PerformanceOnceMoneyDetailActivity extends BaseActivity {

    /**
     * Container that receives one generated row per field entry; rows are only appended, so each
     * successful response adds rows after any already present.
     */
    private LinearLayout ll;
    private LoadingDialog loadingDialog;
    /**
     * Raw JSON text of the record from the launching intent; it is parsed only when a successful
     * response arrives, so malformed or absent text surfaces as an exception inside onSuccess
     * rather than in onCreate.
     */
    private String detail;
    /**
     * Sent as the perOrDept request parameter; the shown code never changes it from "1".
     */
    private String perOrDept = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_once_money_detail);
        setLeftTitle("奖金明细");

        detail = getIntent().getStringExtra("detail");
        // init has to run before initData, because the listener queued there uses loadingDialog in
        // onPreExecute and adds rows to ll in onSuccess.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(PerformanceOnceMoneyDetailActivity.this);
        ll = (LinearLayout) findViewById(R.id.ll_performance_once_money_detail);
    }

    /**
     * Builds the POST parameters from the LoginMessage values, with authDate taken from
     * getLastMonth(), and queues the request; the reply is handled by getItemResponseListener.
     */
    private void initData() {
        Map<String, Object> params = new HashMap<>();
        params.put("perOrDept", perOrDept);
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getLastMonth());
        params.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_ONCE_MONEY_ITEM, params, new getItemResponseListener()));
    }


    /**
     * Handles the field-list reply; its callbacks run against this activity's ll, loadingDialog
     * and detail fields.
     */
    private class getItemResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown when the request starts and dismissed in onFinish, so it covers the time the
            // call is in flight.
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // msg is read even when success is true, so a reply missing either key jumps to
                // the catch and builds no rows.
                Boolean result = response.getBoolean("success");
                String msg = response.getString("msg");
                if (result) {
                    JSONObject detailObject = new JSONObject(detail);
                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("root");
                    // Each entry of data.root describes one row: key_word names the key read from
                    // the detail record, show_name is the label and hidden decides visibility.
                    // Rows are added in array order. A key_word absent from the detail record
                    // makes getString throw, which stops the loop and leaves the rows already
                    // built in place.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String keyWord = jsonObject.getString("key_word");
                        String isShow = jsonObject.getString("hidden");
                        String showName = jsonObject.getString("show_name");
                        String value = detailObject.getString(keyWord);

                        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams icLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        icLayoutParams.setMargins(0, 0, getResources().getDimensionPixelOffset(R.dimen.distance_5dp), 0);
                        LinearLayout.LayoutParams layout2LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams layout3LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Zero width with weight 1 lets the value text take all the space the
                        // label leaves, so the label sits at the row's right end.
                        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                        LinearLayout.LayoutParams realTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.distance_1dp));


                        LinearLayout mainLayout = new LinearLayout(PerformanceOnceMoneyDetailActivity.this);
                        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
                        mainLayout.setGravity(Gravity.CENTER_VERTICAL);
                        mainLayout.setLayoutParams(mainLayoutParams);
                        //根据显示属性判断当前布局显示和隐藏
                        if ("隐藏".equals(isShow)) {
                            mainLayout.setVisibility(View.GONE);//不显示
                        } else {
                            mainLayout.setVisibility(View.VISIBLE);//显示
                        }

                        ImageView imageView = new ImageView(PerformanceOnceMoneyDetailActivity.this);
                        // The first matching branch wins, so a label such as "编号名称" gets the code
                        // icon rather than the name icon; a label matching none of the branches
                        // falls back to the money icon.
                        if (showName.contains("编码") || showName.contains("编号")) {//编码||编号
                            imageView.setBackgroundResource(R.mipmap.ic_zcpd_code);
                        } else if (showName.contains("名称")) {//名称
                            imageView.setBackgroundResource(R.mipmap.ic_zcpd_name);
                        } else if (showName.contains("时间") || showName.contains("日期")) {//时间
                            imageView.setBackgroundResource(R.mipmap.ic_zcpd_time);
                        } else if (showName.contains("人数")) {//人数
                            imageView.setBackgroundResource(R.mipmap.ic_zcpd_size);
                        } else {//默认是金额
                            imageView.setBackgroundResource(R.mipmap.ic_zcpd_money);
                        }
                        imageView.setLayoutParams(icLayoutParams);
                        mainLayout.addView(imageView);

                        // Row structure: mainLayout holds the icon and layout2; layout2 stacks
                        // layout3 (value, then label) above a 1dp divider.
                        LinearLayout layout2 = new LinearLayout(PerformanceOnceMoneyDetailActivity.this);
                        layout2.setOrientation(LinearLayout.VERTICAL);
                        layout2.setLayoutParams(layout2LayoutParams);

                        LinearLayout layout3 = new LinearLayout(PerformanceOnceMoneyDetailActivity.this);
                        layout3.setOrientation(LinearLayout.HORIZONTAL);
                        layout3.setLayoutParams(layout3LayoutParams);

                        TextView textView = new TextView(PerformanceOnceMoneyDetailActivity.this);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        // The 16.5dp top and bottom padding sets the row height; single-line mode
                        // keeps long values from wrapping onto a second line.
                        textView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.distance_16_5dp), 0, getResources().getDimensionPixelOffset(R.dimen.distance_16_5dp));
                        textView.setSingleLine(true);
                        textView.setText(value);
                        textView.setTextColor(getResources().getColor(R.color.main_text));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_30px));
                        textView.setLayoutParams(textViewLayoutParams);
                        layout3.addView(textView);

                        TextView textView1 = new TextView(PerformanceOnceMoneyDetailActivity.this);
                        textView1.setText(showName);
                        textView1.setTextColor(getResources().getColor(R.color.zcpd_undo_search_text));
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_26px));
                        textView1.setLayoutParams(realTextViewLayoutParams);
                        layout3.addView(textView1);


                        layout2.addView(layout3);

                        // An ImageView whose background is the divider color acts as the separator
                        // line under each row.
                        ImageView dividerView = new ImageView(PerformanceOnceMoneyDetailActivity.this);
                        dividerView.setBackgroundResource(R.color.zcpd_list_divider);
                        dividerView.setLayoutParams(dividerLayoutParams);
                        layout2.addView(dividerView);
                        mainLayout.addView(layout2);
                        ll.addView(mainLayout);
                    }

                } else {
                    Toast.makeText(PerformanceOnceMoneyDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // TimeoutError is checked first and ServerError second; any other NetroidError gets
            // the generic failure text.
            if (error instanceof TimeoutError) {
                Toast.makeText(PerformanceOnceMoneyDetailActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PerformanceOnceMoneyDetailActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PerformanceOnceMoneyDetailActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
