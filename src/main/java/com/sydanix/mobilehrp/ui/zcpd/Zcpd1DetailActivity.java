/*
 * Shows one asset record handed over by the launching screen, lets the user edit its name, size,
 * storage place and remark, and posts the record to the server. onCreate reads the intent extras
 * first, init fills the fields from them, and initCunfddWindow then builds a searchable place
 * picker over a sorted copy of the supplied list. The "mode" extra decides which buttons appear
 * and which endpoint a save goes to. Save and delete share one response listener, which shows a
 * loading dialog, reports the server's message, and on success sets a result code and finishes.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.Zcpd1DeptAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.zcpd.AssetsDetail;
import com.sydanix.mobilehrp.bean.zcpd.DeptDetail;
import com.sydanix.mobilehrp.util.DeptChineseCharComp;
import com.sydanix.mobilehrp.util.ListviewUtility;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Zcpd1DetailActivity extends BaseActivity {
    // widget
    private Button btnSave, btnUnsave, btnDelete;
    /**
     * Filled from assetsDetail in init. Save copies back only name, size, place and remark, so
     * money, dept, time and status are sent exactly as they were loaded.
     */
    private EditText etCode, etName, etSize, etMoney, etDept, etTime, etRemark, etStatus, etPlace;
    private CheckBox cbRemark;
    /**
     * Created once in initCunfddWindow and reopened each time etPlace is tapped, so the search
     * text and input keep their state between openings.
     */
    private PopupWindow myCunfdd;

    /**
     * Holds the same cunfddList instance that the search watcher clears and refills, so
     * notifyDataSetChanged is enough to refresh the list.
     */
    private Zcpd1DeptAdapter deptAdapter;

    // custom
    private String mode, planGuid;
    private AssetsDetail assetsDetail;
    /**
     * tempCunfddList is the full list from the intent and is never modified here. cunfddList is
     * the sorted, possibly filtered copy that is displayed, and it is always rebuilt from
     * tempCunfddList.
     */
    private ArrayList<DeptDetail> cunfddList, tempCunfddList;
    private DeptChineseCharComp comp = new DeptChineseCharComp();

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView adds content, so this comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcpd_detail);

        setLeftTitle("资产详情");

        // intent
        mode = getIntent().getStringExtra("mode");
        assetsDetail = (AssetsDetail) getIntent().getSerializableExtra("detail");
        // The launcher must supply "detail" and "deptList". If either is missing, init throws on
        // addAll or getName.
        tempCunfddList = (ArrayList<DeptDetail>) getIntent().getSerializableExtra("deptList");
        planGuid = getIntent().getStringExtra("planGuid");

        // init must run first because initCunfddWindow uses cunfddList and etPlace, which init
        // creates.
        init();
        initCunfddWindow();
    }

    private void init(){
        loadingDialog = new LoadingDialog(this);
        cunfddList = new ArrayList<>( );
        // The list is copied so that filtering can clear the displayed list without losing the
        // source entries.
        cunfddList.addAll(tempCunfddList);
        Collections.sort(cunfddList, comp);

        etName = (EditText) findViewById(R.id.et_zcpd_detail_name);
        etSize = (EditText) findViewById(R.id.et_zcpd_detail_size);
        etMoney = (EditText) findViewById(R.id.et_zcpd_detail_money);
        etDept = (EditText) findViewById(R.id.et_zcpd_detail_dept);
        etTime = (EditText) findViewById(R.id.et_zcpd_detail_time);
        etRemark = (EditText) findViewById(R.id.et_zcpd_detail_remark);
        etStatus = (EditText) findViewById(R.id.et_zcpd_detail_status);
        etPlace = (EditText) findViewById(R.id.et_zcpd_detail_place);
        etCode = (EditText) findViewById(R.id.et_zcpd_detail_code);
        cbRemark = (CheckBox) findViewById(R.id.cb_zcpd_detail_remark);
        btnSave = (Button) findViewById(R.id.btn_zcpd_detail_save);
        btnUnsave = (Button) findViewById(R.id.btn_zcpd_detail_unsave);
        btnDelete = (Button) findViewById(R.id.btn_zcpd_detail_delete);

        if ("edit".equals(mode)) {
            btnUnsave.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.GONE);
        } else {
            btnUnsave.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
        }

        etName.setText(assetsDetail.getName());
        etSize.setText(assetsDetail.getSize());
        etMoney.setText(assetsDetail.getMoney());
        etDept.setText(assetsDetail.getDept());
        etTime.setText(assetsDetail.getTime());
        etRemark.setText(assetsDetail.getRemark());
        etStatus.setText(assetsDetail.getStatus());
        etPlace.setText(assetsDetail.getPlace());
        // For this one org number the code field shows the asset's code; for every other org it
        // shows the asset's id.
        if("fjslyy".equals(LoginMessage.getOrgNo())){
            etCode.setText(assetsDetail.getCode());
        }else{
            etCode.setText(assetsDetail.getId());
        }

        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending "" turns the Editable into a String. The asset object is updated in
                // place before handle() serializes it.
                assetsDetail.setName(etName.getText() + "");
                assetsDetail.setSize(etSize.getText() + "");
                assetsDetail.setPlace(etPlace.getText() + "");
                assetsDetail.setRemark(etRemark.getText() + "");
                handle();
            }
        });

        btnUnsave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A delete is only reachable outside edit mode, because the button is hidden
                // there. It sends the plan and card identifiers plus the login credentials, and a
                // successful response therefore sets result 2.
                Map<String, Object> params = new HashMap<>();
                params.put("planGuid", planGuid);
                params.put("cardGuid", assetsDetail.getCardGuid());
                params.put("zicmc", assetsDetail.getName());
                params.put("zicbh", assetsDetail.getId());
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());

                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ZCPD_PLAN_DELETE,
                        params, new handleResponseListener()));
            }
        });

        cbRemark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box copies the checkbox's own label into the remark. Unchecking
                // clears the remark completely, including anything the user typed.
                String remark = cbRemark.getText() + "";
                if (isChecked) {
                    etRemark.setText(remark);
                } else {
                    etRemark.setText("");
                }
                // Moves the cursor to the end of the new text; setText alone would leave it at the
                // start.
                etRemark.setSelection((etRemark.getText() + "").length());
            }
        });
    }

    private void initCunfddWindow(){
        View view = getLayoutInflater().inflate(R.layout.zcpd_cunfdd, null);
        final EditText etSearch = (EditText) view.findViewById(R.id.et_zcpd_cunfdd_search);
        final EditText etInput = (EditText) view.findViewById(R.id.et_zcpd_cunfdd_input);
        TextView commitView = (TextView) view.findViewById(R.id.tv_zcpd_cunfdd_commit);
        ListView listView = (ListView) view.findViewById(R.id.lv_zcpd_cunfdd);

        deptAdapter = new Zcpd1DeptAdapter(this, cunfddList, true);
        listView.setAdapter(deptAdapter);

        ListviewUtility.setListViewHeight(listView, 6);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered cunfddList, which is the list the adapter shows,
                // not tempCunfddList.
                String text = cunfddList.get(position).getName();
                // Tapping an item only fills the input box. Because the user can also type into it
                // freely, the place may be text that is not in the list.
                etInput.setText(text);
            }
        });

        commitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The place changes only when commit is tapped. Closing the popup any other way
                // leaves etPlace unchanged.
                etPlace.setText(etInput.getText() + "");
                myCunfdd.dismiss();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String search = etSearch.getText() + "";
                // An empty search restores the full, sorted list.
                if (search.equals("")) {
                    cunfddList.clear();
                    cunfddList.addAll(tempCunfddList);
                    Collections.sort(cunfddList, comp);
                    deptAdapter.notifyDataSetChanged();
                } else {
                    // Filtering rebuilds the display list from tempCunfddList on every keystroke,
                    // so deleting characters widens the results again.
                    ArrayList<DeptDetail> tempList = new ArrayList<DeptDetail>();
                    for (int i = 0; i < tempCunfddList.size(); i++) {
                        DeptDetail detail = new DeptDetail();
                        String name = tempCunfddList.get(i).getName();
                        String id = tempCunfddList.get(i).getId();
                        String code = tempCunfddList.get(i).getCode();
                        // The match is a case-insensitive substring test on name, id or code. For
                        // example, "ab" matches a name "Lab". Each of the three values must be
                        // non-null, or toLowerCase throws.
                        if (name.toLowerCase().contains(search.toLowerCase()) || id.toLowerCase().contains(search.toLowerCase()) || code.toLowerCase().contains(search.toLowerCase())) {
                            // Matched entries are new objects with only name and id set. Nothing
                            // beyond the name is read from them in this class.
                            detail.setName(name);
                            detail.setId(id);

                            tempList.add(detail);
                        }
                    }
                    cunfddList.clear();
                    cunfddList.addAll(tempList);
                    Collections.sort(cunfddList, comp);
                    deptAdapter.notifyDataSetChanged();
                }
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup takes four fifths of the screen width; for example, 1080 px becomes 864 px
        // through integer arithmetic.
        int width = dm.widthPixels * 4 / 5;

        // The popup is focusable so its two edit texts can receive keyboard input.
        myCunfdd = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        myCunfdd.setBackgroundDrawable(new BitmapDrawable());
        myCunfdd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the activity window to full opacity when the popup closes.
                backgroundAlpha(1f);
            }
        });

        etPlace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myCunfdd.showAtLocation(etPlace, Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * Sends the record as a one-element JSON array under "gridData", with card_count fixed at "1".
     * In edit mode it refuses to send when dept is empty, null or the text "null". Other modes
     * skip that check and post to the update endpoint.
     */
    private void handle() {
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        object.addProperty("card_guid", assetsDetail.getCardGuid());
        object.addProperty("plan_guid", planGuid);
        object.addProperty("plan_detail_guid", assetsDetail.getPlanDetailGuid());
        object.addProperty("zicbh", assetsDetail.getId());
        object.addProperty("zicmc", assetsDetail.getName());
        object.addProperty("zicgg", assetsDetail.getSize());
        object.addProperty("deptidname", assetsDetail.getDept());
        object.addProperty("card_count", "1");
        object.addProperty("luzdate", assetsDetail.getTime());
        object.addProperty("zicjz", assetsDetail.getMoney());
        object.addProperty("shiystate_name", assetsDetail.getStatus());
        object.addProperty("theyear", assetsDetail.getTheYear());
        object.addProperty("themonth", assetsDetail.getTheMonth());
        object.addProperty("zhangmian_count", assetsDetail.getZhangmianCount());
        object.addProperty("card_cunfdd", assetsDetail.getPlace());
        object.addProperty("card_remark", assetsDetail.getRemark());
        array.add(object);

        Map<String, Object> params = new HashMap<>();
        params.put("planGuid", planGuid);
        // Appending "" serializes the JsonArray to its JSON text through toString.
        params.put("gridData", array + "");
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());

        if ("edit".equals(mode)) {
            // "".equals is null-safe, so the empty check can run before the null check without
            // throwing.
            if ("".equals(assetsDetail.getDept()) || assetsDetail.getDept() == null || "null".equals(assetsDetail.getDept())) {
                ToastUtil.toast(this, "科室为空，无法提交");
            } else {
                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ZCPD_PLAN_HANDLE,
                        params, new handleResponseListener()));
            }
        } else {
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ZCPD_PLAN_UPDATE,
                    params, new handleResponseListener()));
        }
    }

    /** =========================================================== 工具方法 ==================================================== */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window; 1f is fully opaque and lower values dim it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a touch reaches the activity itself and some view has focus, the soft keyboard is
        // hidden.
        if (this.getCurrentFocus() != null
                && this.getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus()
                            .getApplicationWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press finishes without calling setResult, so the caller gets the default
        // result. Held-key repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /** =========================================================== 请求接口 ==================================================== */
    private class handleResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown before the request runs and dismissed in onFinish, so the dialog covers both
            // the success and error paths.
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
                // The response is read at two levels: top-level success and msg, then data.flag
                // and data.message. A missing key or wrong type throws, and the catch below shows
                // "数据异常".
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject dataObj = response.getJSONObject("data");
                    Boolean flag = dataObj.getBoolean("flag");
                    String message = dataObj.getString("message");
                    if (flag) {
                        ToastUtil.toast(Zcpd1DetailActivity.this, "操作成功");
                        if ("edit".equals(mode)) {
                            // The caller tells the outcome apart by these codes: 3 after an
                            // edit-mode save, 2 after an update or delete.
                            setResult(3);
                        } else {
                            setResult(2);
                        }
                        finish();
                    } else {
                        // The server accepted the request but refused the change, so its own
                        // message is shown and the screen stays open.
                        ToastUtil.toast(Zcpd1DetailActivity.this, message);
                    }
                } else {
                    ToastUtil.toast(Zcpd1DetailActivity.this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.toast(Zcpd1DetailActivity.this, "数据异常");
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Timeouts and server errors get their own messages; every other NetroidError gets the
            // generic failure text.
            if (error instanceof TimeoutError) {
                Toast.makeText(Zcpd1DetailActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(Zcpd1DetailActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Zcpd1DetailActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
