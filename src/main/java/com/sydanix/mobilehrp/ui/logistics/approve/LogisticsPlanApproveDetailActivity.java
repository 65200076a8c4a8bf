/*
 * Shows the line items of one logistics plan for approval, lets a permitted user change each
 * item's quantity, then saves or submits the plan. onCreate reads the plan id, status and input
 * name from the intent, and initData posts a detail request whose listener fills detailList with
 * one string map per item and binds it to DetailAdapter. Tapping a row opens modifyDialog, which
 * rewrites that map's quantity and amount in place. The Save and Commit buttons set type and call
 * commit, which turns status and type into auditType and posts all ids and quantities.
 * handleResponseListener then reports the result and closes the screen with result code 1.
 */
package com.sydanix.mobilehrp.ui.logistics.approve;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.KeyBoardHandleUtil;
import com.sydanix.mobilehrp.util.MoneyUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物流计划审批明细
 */

public class LogisticsPlanApproveDetailActivity extends BaseActivity {

    /**
     * Zero-based month from Calendar, so January is 0; getMonth turns it into the padded text in
     * mMonth.
     */
    private int month;
    private Calendar calendar;
    private LoadingView mLoadingView;
    private String yshzzbGuid;
    private ListView lvDetail;
    /**
     * One map per plan item with keys bmysmxId, code, name, dept, size, unit, price, needQuantity,
     * quantity and amount, all strings. The adapter, the edit dialog and commit all share this
     * same list instance.
     */
    private ArrayList<Map<String,String>> detailList;
    private LinearLayout llHandle;
    private DetailAdapter detailAdapter;
    private String mMonth;
    private String mYear;
    private Button btnCommit;
    private String inputName;
    private Button btnSave;
    private LoadingDialog loadingDialog;
    /**
     * Read by commit to pick the even (save) or odd (submit) auditType, and by the success handler
     * to pick its toast.
     */
    private int type;//0保存,1提交
    /**
     * Parsed from the intent's status extra; it decides editing rights, which quantity and amount
     * fields are shown, and the auditType sent.
     */
    private int status;
    private String mStatus;
    /**
     * Set only inside commit from status and type; if status matches none of commit's branches, it
     * keeps its previous value, 0 at first.
     */
    private int auditType;
    /**
     * Index of the tapped row, kept so the dialog's confirm button knows which map to update.
     */
    private int position;
    /**
     * Quantity text of the row being edited: prefilled into the dialog, then replaced by what the
     * user typed.
     */
    private String alterQuantity = "";
    private String alterPrice = "";
    private int year;
    /**
     * Comma-joined item ids built by commit, in the same order as quantitys so the two lists pair
     * up by index.
     */
    private String bmysmxId = "";
    private String quantitys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_plan_approve_detail);
        setLeftTitle("计划明细");
        yshzzbGuid = getIntent().getStringExtra("yshzzbGuid");
        mStatus = getIntent().getStringExtra("status");
        inputName = getIntent().getStringExtra("inputName");
        // A missing or non-numeric status extra makes Integer.valueOf throw here, so callers must
        // pass a whole number as text.
        status = Integer.valueOf(mStatus);
        // init must run before initData because the detail listener uses lvDetail and
        // mLoadingView, and initDate must run before it because mYear and mMonth go into the
        // request.
        init();
        initDate();
        initData();
    }

    private void init(){
        loadingDialog = new LoadingDialog(this);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // Both retry paths rerun initData, which replaces detailList and the adapter, so any
        // unsaved quantity edits are dropped.
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        btnCommit = (Button) findViewById(R.id.btn_logistics_plan_approve_detail_commit);
        btnSave = (Button) findViewById(R.id.btn_logistics_plan_approve_detail_save);
        llHandle = (LinearLayout) findViewById(R.id.ll_logistics_plan_approve_detail_handle);
        lvDetail = (ListView) findViewById(R.id.lv_logistics_plan_approve_detail);
        // While the list has no adapter or no rows, the ListView shows mLoadingView in its place.
        lvDetail.setEmptyView(mLoadingView);
        lvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Editing is allowed only when the user's approval right matches the plan's stage:
                // right 1 for status 0, right 2 for status 1–2, right 3 for status 3–4, right 4
                // for status 5–6. Any other status, such as 7, is read-only.
                if((LoginMessage.getLogisticsPlanApprove1() && status == 0)
                        || (LoginMessage.getLogisticsPlanApprove2() && (status == 1 || status == 2))
                        || (LoginMessage.getLogisticsPlanApprove3() && (status == 3 || status == 4))
                        || (LoginMessage.getLogisticsPlanApprove4() && (status == 5 || status == 6))){
                    LogisticsPlanApproveDetailActivity.this.position = position;
                    // Prices here are the already-formatted values stored by the loader, so the
                    // dialog multiplies by that text.
                    alterQuantity = String.valueOf(detailList.get(position).get("quantity"));
                    alterPrice = String.valueOf(detailList.get(position).get("price"));
                    modifyDialog();
                }
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                commit();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 0;
                commit();
            }
        });
        // The same stage check as for row taps decides whether the Save and Commit buttons appear,
        // so read-only users can neither edit nor send.
        if((LoginMessage.getLogisticsPlanApprove1() && status == 0)
                || (LoginMessage.getLogisticsPlanApprove2() && (status == 1 || status == 2))
                || (LoginMessage.getLogisticsPlanApprove3() && (status == 3 || status == 4))
                || (LoginMessage.getLogisticsPlanApprove4() && (status == 5 || status == 6))){
            llHandle.setVisibility(View.VISIBLE);
        }else{
            llHandle.setVisibility(View.GONE);
        }
    }

    /**
     * Year and month come from the device clock when the screen is created and are not refreshed
     * afterwards.
     */
    private void initDate(){
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        mYear = String.valueOf(year);
        mMonth = getMonth(month);
    }

    /**
     * Converts the zero-based month to a two-digit, one-based string: 0 gives "01", 8 gives "09",
     * 9 gives "10" and 11 gives "12".
     */
    private String getMonth(int month){
        return month < 9 ? "0" + (month + 1) : String.valueOf(month + 1);
    }

    /**
     * Each call starts a fresh empty list and adapter, so a retry rebuilds the rows from the
     * server instead of appending to old ones.
     */
    private void initData(){
        detailList = new ArrayList<>();
        detailAdapter = new DetailAdapter(detailList);
        // 请求参数
        Map<String, Object> params = new HashMap<>();
        params.put("hbdwbh", LoginMessage.getHbdwbh());
        params.put("yshzzbGuid", yshzzbGuid);
        params.put("userGuid", LoginMessage.getUserGuid());
        params.put("theYear", mYear);
        params.put("theMonth", mMonth);
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        // The request is asynchronous; rows appear only when getDetailResponseListener handles the
        // reply.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_LOGISTICS_PLAN_APPROVE_DETAIL, params, new getDetailResponseListener()));
    }

    /**
     * Lets the user type a new approved quantity for the row at position. Confirming recomputes
     * the amount from the row's price and updates the shared list without contacting the server;
     * nothing is sent until Save or Commit.
     */
    private void modifyDialog(){
        final EditText editText = new EditText(this);
        editText.setText(alterQuantity);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true); // 设置EditText是否可以触摸
        editText.setSelectAllOnFocus(true);
        // Number input with the decimal flag but no sign flag, so the keyboard offers digits and a
        // decimal point but no minus sign.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入审核数量");
        builder.setView(editText);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alterQuantity = String.valueOf(editText.getText());
                // Empty input is rejected with a toast, and the row is left unchanged.
                if("".equals(alterQuantity)){
                    ToastUtil.toast(LogisticsPlanApproveDetailActivity.this, "请输入正确的数量！");
                }else{
                    dialog.dismiss();
                    double _quantity;
                    try {
                        // Input that cannot be parsed, such as a lone ".", shows the same toast
                        // and leaves the row unchanged.
                        _quantity = Double.valueOf(alterQuantity);
                    } catch (NumberFormatException e) {
                        ToastUtil.toast(LogisticsPlanApproveDetailActivity.this, "请输入正确的数量！");
                        return;
                    }
                    String _amount = "";
                    try {
                        // For example, price "12.50" and quantity 4 give "50.0". This amount is
                        // plain Double text and is not passed through MoneyUtil as loaded amounts
                        // are.
                        _amount = String.valueOf(Double.valueOf(alterPrice) * _quantity);
                    } catch (NumberFormatException e) {
                        // The price is not a number, so the amount is left empty.
                    }
                    // The row keeps the quantity exactly as typed, not the parsed double, and
                    // commit later sends that text.
                    detailList.get(position).put("quantity", alterQuantity);
                    detailList.get(position).put("amount", _amount);
                    detailAdapter.notifyDataSetChanged();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        KeyBoardHandleUtil.handle(editText, 1);//打开软键盘
    }

    /**
     * Sends every row's current quantity, edited or not, together with an audit code for the
     * plan's stage and the chosen action. No check is made that rows were changed.
     */
    private void commit(){
        // Save gives an even code and submit the odd one after it: status 0 gives 0 or 1, status
        // 1–2 gives 2 or 3, status 3–4 gives 4 or 5, and status 5–6 gives 6 or 7. For example,
        // status 3 with Commit sends 5.
        if(status == 0){
            if(type == 0){
                auditType = 0;
            }else{
                auditType = 1;
            }
        }else if(status == 1 || status == 2){
            if(type == 0){
                auditType = 2;
            }else{
                auditType = 3;
            }
        }else if(status == 3 || status == 4){
            if(type == 0){
                auditType = 4;
            }else{
                auditType = 5;
            }
        }else if(status == 5 || status == 6){
            if(type == 0){
                auditType = 6;
            }else{
                auditType = 7;
            }
        }
        // Builds two parallel comma lists: ids "a","b","c" with quantities "4","","2" become
        // "a,b,c" and "4,,2". Restarting at i == 0 means repeated commits do not pile onto earlier
        // strings. With an empty list the loop does nothing, so both fields keep their earlier
        // values.
        for(int i = 0; i < detailList.size(); i++){
            String _bmysmxId = String.valueOf(detailList.get(i).get("bmysmxId"));
            String _quantitys = String.valueOf(detailList.get(i).get("quantity"));
            if(i == 0){
                bmysmxId = _bmysmxId;
                quantitys = _quantitys;
            }else{
                bmysmxId = bmysmxId + "," +_bmysmxId;
                quantitys = quantitys + "," +_quantitys;
            }
        }
        // 请求参数
        Map<String, Object> params = new HashMap<>();
        params.put("hbdwbh", LoginMessage.getHbdwbh());
        params.put("hbdwbhName", "");
        params.put("yshzzbGuid", yshzzbGuid);
        params.put("userGuid", LoginMessage.getUserGuid());
        params.put("inputName", inputName);
        params.put("auditType", auditType);
        params.put("bmysmxId", bmysmxId);
        params.put("quantitys", quantitys);
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        // The reply goes to handleResponseListener, which shows a blocking loading dialog while
        // the request runs.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LOGISTICS_PLAN_APPROVE_HANDLE, params, new handleResponseListener()));
    }

    /**
     * Holds the same list object as detailList, so in-place edits appear after
     * notifyDataSetChanged without a new adapter.
     */
    private class DetailAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Map<String, String>> list;
        /**
         * Reassigned on every getView call, so it is only meaningful within the current call.
         */
        private DetailAdapter.ViewHolder holder = null;

        public DetailAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(LogisticsPlanApproveDetailActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are inflated once and then recycled; the holder stored in the tag avoids
            // repeated view lookups.
            if (convertView == null) {
                holder = new DetailAdapter.ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_logistics_plan_approve_detail, null);
                holder.tvCode = (TextView) convertView.findViewById(R.id.tv_item_logistics_plan_approve_detail_code);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_logistics_plan_approve_detail_name);
                holder.tvDept = (TextView) convertView.findViewById(R.id.tv_item_logistics_plan_approve_detail_dept);
                holder.tvSize = (TextView) convertView.findViewById(R.id.tv_item_logistics_plan_approve_detail_size);
                holder.tvUnit = (TextView) convertView.findViewById(R.id.tv_item_logistics_plan_approve_detail_unit);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_item_logistics_plan_approve_detail_price);
                holder.tvNeedQuantity = (TextView) convertView.findViewById(R.id.tv_item_logistics_plan_approve_detail_need_quantity);
                holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_item_logistics_plan_approve_detail_amount);
                holder.tvQuantity = (TextView) convertView.findViewById(R.id.tv_item_logistics_plan_approve_detail_quantity);
                convertView.setTag(holder);
            } else {
                holder = (DetailAdapter.ViewHolder) convertView.getTag();
            }
            // Every field is re-set on each call because a recycled view still shows the previous
            // row's text.
            holder.tvCode.setText(String.valueOf(list.get(position).get("code")));
            holder.tvName.setText(String.valueOf(list.get(position).get("name")));
            holder.tvDept.setText(String.valueOf(list.get(position).get("dept")));
            holder.tvSize.setText(String.valueOf(list.get(position).get("size")));
            holder.tvUnit.setText(String.valueOf(list.get(position).get("unit")));
            holder.tvPrice.setText(String.valueOf(list.get(position).get("price")));
            holder.tvNeedQuantity.setText(String.valueOf(list.get(position).get("needQuantity")));
            holder.tvAmount.setText(String.valueOf(list.get(position).get("amount")));
            holder.tvQuantity.setText(String.valueOf(list.get(position).get("quantity")));
            return convertView;
        }

        class ViewHolder {
            public TextView tvCode;
            public TextView tvName;
            public TextView tvDept;
            public TextView tvSize;
            public TextView tvUnit;
            public TextView tvPrice;
            public TextView tvNeedQuantity;
            public TextView tvAmount;
            public TextView tvQuantity;
        }
    }

    /**
     * Handles the save or submit reply. The loading dialog is shown in onPreExecute and dismissed
     * in onFinish.
     */
    private class handleResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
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
                // A missing success, msg, data or flag key throws JSONException; the catch only
                // prints it, so the user sees no message.
                Boolean flag = response.getBoolean("success");
                String msg = response.getString("msg");
                // Only success true together with data.flag true counts as done. success true with
                // flag false gives a generic failure toast, and success false shows the server's
                // msg.
                if(flag){
                    JSONObject data = response.getJSONObject("data");
                    boolean _flag = data.getBoolean("flag");
                    if(_flag){
                        if(type == 0){
                            ToastUtil.toast(LogisticsPlanApproveDetailActivity.this, "保存成功！");
                        }else{
                            ToastUtil.toast(LogisticsPlanApproveDetailActivity.this, "提交成功！");
                        }
                        // Result code 1 is returned to whatever started this activity for a result
                        // before the screen closes.
                        setResult(1);
                        LogisticsPlanApproveDetailActivity.this.finish();
                    }else{
                        ToastUtil.toast(LogisticsPlanApproveDetailActivity.this, "接口调用失败！");
                    }
                }else{
                    Toast.makeText(LogisticsPlanApproveDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only the failure is reported; the screen stays open so the user can press Save or Commit
         * again.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(LogisticsPlanApproveDetailActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(LogisticsPlanApproveDetailActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LogisticsPlanApproveDetailActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns the detail reply into rows. No loading dialog is used here; progress and failure are
     * shown through mLoadingView.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean flag = response.getBoolean("success");
                String msg = response.getString("msg");
                if(flag){
                    JSONArray jsonArray = response.getJSONArray("data");
                    // detailList was replaced with an empty list in initData just before the
                    // request, so this branch normally depends on whether the server returned any
                    // items.
                    if(jsonArray.length() > 0 || detailList.size() > 0){
                        Map<String, String> _map;
                        JSONObject jsonObject;
                        String _bmysmxId;
                        String _code;
                        String _name;
                        String _dept;
                        String _size;
                        String _unit;
                        String _price;
                        String _needQuantity;
                        String _quantity = "";
                        String _amount = "";
                        // _quantity and _amount are cleared for each item so a status outside 0–7
                        // shows blanks rather than the previous item's values.
                        for(int i = 0; i < jsonArray.length(); i++){
                            _quantity = "";
                            _amount = "";
                            jsonObject = jsonArray.getJSONObject(i);
                            // A field becomes "" when it is absent, JSON null, or the literal text
                            // "null". So {"bmysmxId":null} and {"bmysmxId":"null"} both give "".
                            _bmysmxId = jsonObject.isNull("bmysmxId") || "null".equals(jsonObject.getString("bmysmxId")) ? "" : jsonObject.getString("bmysmxId");
                            _code = jsonObject.isNull("goodsCode") || "null".equals(jsonObject.getString("goodsCode")) ? "" : jsonObject.getString("goodsCode");
                            _name = jsonObject.isNull("goods_name") || "null".equals(jsonObject.getString("goods_name")) ? "" : jsonObject.getString("goods_name");
                            _dept = jsonObject.isNull("bm_name") || "null".equals(jsonObject.getString("bm_name")) ? "" : jsonObject.getString("bm_name");
                            _size = jsonObject.isNull("wpgg") || "null".equals(jsonObject.getString("wpgg")) ? "" : jsonObject.getString("wpgg");
                            _unit = jsonObject.isNull("unit3") || "null".equals(jsonObject.getString("unit3")) ? "" : jsonObject.getString("unit3");
                            _price = jsonObject.isNull("price") || "null".equals(jsonObject.getString("price")) ? "" : jsonObject.getString("price");
                            _needQuantity = jsonObject.isNull("needQuantity") || "null".equals(jsonObject.getString("needQuantity")) ? "" : jsonObject.getString("needQuantity");
                            // Which quantity and amount columns are shown depends on status: 0–1
                            // use ckHzQuantity and amount1, 2–3 use cgHzQuantity and amount2, 4–5
                            // use zgHzQuantity and amount3, and 6–7 use finalQuantity and amount4.
                            if(status == 0 || status == 1){
                                _quantity = jsonObject.isNull("ckHzQuantity") || "null".equals(jsonObject.getString("ckHzQuantity")) ? "" : jsonObject.getString("ckHzQuantity");
                                _amount = jsonObject.isNull("amount1") || "null".equals(jsonObject.getString("amount1")) ? "" : jsonObject.getString("amount1");
                            }else if(status == 2 || status == 3){
                                _quantity = jsonObject.isNull("cgHzQuantity") || "null".equals(jsonObject.getString("cgHzQuantity")) ? "" : jsonObject.getString("cgHzQuantity");
                                _amount = jsonObject.isNull("amount2") || "null".equals(jsonObject.getString("amount2")) ? "" : jsonObject.getString("amount2");
                            }else if(status == 4 || status == 5){
                                _quantity = jsonObject.isNull("zgHzQuantity") || "null".equals(jsonObject.getString("zgHzQuantity")) ? "" : jsonObject.getString("zgHzQuantity");
                                _amount = jsonObject.isNull("amount3") || "null".equals(jsonObject.getString("amount3")) ? "" : jsonObject.getString("amount3");
                            }else if(status == 6 || status == 7){
                                _quantity = jsonObject.isNull("finalQuantity") || "null".equals(jsonObject.getString("finalQuantity")) ? "" : jsonObject.getString("finalQuantity");
                                _amount = jsonObject.isNull("amount4") || "null".equals(jsonObject.getString("amount4")) ? "" : jsonObject.getString("amount4");
                            }
                            _map = new HashMap<>();
                            _map.put("bmysmxId", _bmysmxId);
                            _map.put("code", _code);
                            _map.put("name", _name);
                            _map.put("dept", _dept);
                            _map.put("size", _size);
                            _map.put("unit", _unit);
                            // Price and amount go through MoneyUtil.getMoneyWith2Decimal, while
                            // needQuantity and quantity are stored exactly as received.
                            _map.put("price", MoneyUtil.getMoneyWith2Decimal(_price));
                            _map.put("needQuantity", _needQuantity);
                            _map.put("quantity", _quantity);
                            _map.put("amount", MoneyUtil.getMoneyWith2Decimal(_amount));
                            detailList.add(_map);
                        }
                        // The adapter is attached only after the list is filled, so the first draw
                        // already has every row.
                        lvDetail.setAdapter(detailAdapter);
                    }else{
                        // An empty result hides the list and shows the empty state, whose click
                        // reruns initData.
                        lvDetail.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    }
                }else{
                    Toast.makeText(LogisticsPlanApproveDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    lvDetail.setVisibility(View.GONE);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A malformed reply is treated like a failed load, so the user gets the retry
                // state instead of a blank list.
                lvDetail.setVisibility(View.GONE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(LogisticsPlanApproveDetailActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(LogisticsPlanApproveDetailActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LogisticsPlanApproveDetailActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            // Unlike the save handler, a load error also switches to the failure state, whose
            // click retries the request through initData.
            lvDetail.setVisibility(View.GONE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }
}
