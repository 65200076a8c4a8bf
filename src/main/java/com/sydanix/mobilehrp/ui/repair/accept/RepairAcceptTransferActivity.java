/*
 * Lets the user move a repair order to another repair person, with a reason. onPreLoad reads the
 * order's identifiers from the launching intent. getLoadConfig builds the request for the transfer
 * details, and onLoadFinish inflates the layout, wires the views and fills them from the reply.
 * initData and the spinner listener write the operate* fields, and the commit button reads them to
 * build the save request. commitResponseListener shows a loading dialog while that request runs,
 * and on a confirmed save it returns result code 3 and closes the screen.
 */
package com.sydanix.mobilehrp.ui.repair.accept;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairAcceptTransferActivity extends LoadingBaseActivity {

    private TextView tvId, tvName, tvRepairTime, tvTime;
    private EditText etReason;
    private Spinner spPerson;
    private Button btnCommit;
    private ScrollView sv;

    /**
     * Taken from the "mode" extra, defaulting to 0. It is sent as inGroup on both the load and the
     * commit, and when it equals 1 the commit also carries changeUserGuid.
     */
    private int mode;
    /**
     * repairGuid keys the detail request, while repairCode, zicmc and startTime are only
     * displayed. operatePerson and operateReason come from user input, and operateRepairGuid and
     * operateChangeTime come from the loaded details.
     */
    private String repairGuid, repairCode, zicmc, startTime,
            operatePerson, operateReason,
            operateRepairGuid, operateChangeTime;
    /**
     * Index-aligned with the names array shown in the spinner, so a spinner position maps straight
     * to the entry holding that user's "code" (user_guid).
     */
    private ArrayList<Map<String, String>> personList;
    private LoadingDialog loadingDialog;

    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);

        // These extras are read before any view exists; getLoadConfig uses mode and repairGuid
        // from here.
        mode = getIntent().getIntExtra("mode", 0);
        repairGuid = getIntent().getStringExtra("repairGuid");
        repairCode = getIntent().getStringExtra("repairCode");
        zicmc = getIntent().getStringExtra("zicmc");
        startTime = getIntent().getStringExtra("startTime");
    }

    @Override
    protected LoadConfig getLoadConfig() {
        // Both branches send the same credential and order fields. Type 2 posts them directly to
        // the transfer-detail URI; any other type posts them to the generic code-block URI, naming
        // the server routine "repair_getChange".
        if (LoginMessage.getOrgInterfaceType() == 2){
            Map<String, Object> params = new HashMap<>();
            params.put("inGroup", mode);
            params.put("isPhone", "1");
            params.put("totalRepairGuid", repairGuid);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            return new LoadConfig(getString(R.string.title_activity_repair_accept_transfer),
                    "", AppConfig.NetWork.URI_REPAIR_ACCEPT_TRANSFER_DETAIL, params);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("inGroup", mode);
            params.put("isPhone", "1");
            params.put("totalRepairGuid", repairGuid);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            params.put("context", "ygt");
            params.put("codeBlockName", "repair_getChange");
            // The JSON snapshot is taken before "params" is put, so the nested JSON holds every
            // field, including context and codeBlockName, but not itself.
            JSONObject jsonParams = new JSONObject(params);
            params.put("params", jsonParams.toString());

            return new LoadConfig(getString(R.string.title_activity_repair_accept_transfer),
                    "", AppConfig.NetWork.URI_CODE_BLOCK, params);
        }
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject response) {
        // The layout is inflated and init runs before the reply is checked, so the screen and the
        // commit button exist even when the load reports failure.
        setContentView(R.layout.activity_repair_accept_transfer);
        setLeftTitle(R.string.title_activity_repair_accept_transfer);

        init();

        try {
            // If "success" or "msg" is missing, the JSONException is caught below and initData
            // never runs, which leaves operatePerson null.
            Boolean success = response.getBoolean("success");
            String msg = response.getString("msg");
            if (success) {
                JSONObject data = response.getJSONObject("data");
                initData(data);
            } else {
                // On a server-reported failure only msg is shown; the fields stay empty and a
                // commit is refused with the choose-person prompt.
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init(){
        // Fresh dialog and person list on each call, so the list starts empty before initData
        // appends to it.
        loadingDialog = new LoadingDialog(this);
        personList = new ArrayList<>();
        tvId = (TextView) findViewById(R.id.tv_repair_accept_transfer_id);
        tvName = (TextView) findViewById(R.id.tv_repair_accept_transfer_name);
        tvRepairTime = (TextView) findViewById(R.id.tv_repair_accept_transfer_repair_time);
        tvTime = (TextView) findViewById(R.id.tv_repair_accept_transfer_time);
        etReason = (EditText) findViewById(R.id.et_repair_accept_transfer_reason);
        spPerson = (Spinner) findViewById(R.id.sp_repair_accept_transfer_person);
        btnCommit = (Button) findViewById(R.id.btn_repair_accept_transfer_commit);

        sv = (ScrollView) findViewById(R.id.sv_repair_accept_transfer);
        // Returning false hides the soft keyboard on touch without consuming the event, so the
        // ScrollView still scrolls.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                }
                return false;
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blanks are stripped from the typed reason first, so input made only of
                // whitespace becomes "" and fails the reason check.
                operateReason = StringUtils.replaceBlank(String.valueOf(etReason.getText()));
                // operatePerson is "" when the server returned no users and null when the load
                // failed. Otherwise it holds a user_guid from personList.
                if (operatePerson == null || "".equals(operatePerson)) {
                    ToastUtil.toast(RepairAcceptTransferActivity.this, "请选择维修人员");
                } else if ("".equals(operateReason)) {
                    ToastUtil.toast(RepairAcceptTransferActivity.this, "请填写转移原因");
                } else {
                    // The two branches mirror getLoadConfig. Type 2 posts to the transfer-commit
                    // URI, and other types post to the code-block URI with routine
                    // "repair_transferSave".
                    if (LoginMessage.getOrgInterfaceType() == 2){
                        Map<String, Object> params = new HashMap<>();
                        params.put("inGroup", mode);
                        if (mode == 1) {
                            // In mode 1 the chosen user is sent twice, as changeUserGuid and as
                            // newFenpeiUserGuid.
                            params.put("changeUserGuid", operatePerson);
                        }
                        // operateRepairGuid and operateChangeTime come from the load reply, not
                        // from the intent, so they are null if initData stopped early.
                        params.put("totalRepairGuid", operateRepairGuid);
                        params.put("changeTime", operateChangeTime);
                        params.put("newFenpeiUserGuid", operatePerson);
                        params.put("changeRemark", operateReason);
                        params.put("hrpId", LoginMessage.getUserId());
                        params.put("hrpPwd", LoginMessage.getUserPwd());
                        params.put("hrpUnitId", LoginMessage.getUserUnitId());
                        params.put("authDate", getDate());
                        params.put("orgNo", LoginMessage.getOrgNo());
                        // The request is queued asynchronously; commitResponseListener handles the
                        // dialog and the outcome on the listener callbacks.
                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_ACCEPT_TRANSFER_COMMIT,
                                params, new commitResponseListener()));
                    } else {
                        Map<String, Object> params = new HashMap<>();
                        params.put("inGroup", mode);
                        if (mode == 1) {
                            params.put("changeUserGuid", operatePerson);
                        }
                        params.put("totalRepairGuid", operateRepairGuid);
                        params.put("changeTime", operateChangeTime);
                        params.put("newFenpeiUserGuid", operatePerson);
                        params.put("changeRemark", operateReason);
                        params.put("hrpId", LoginMessage.getUserId());
                        params.put("hrpPwd", LoginMessage.getUserPwd());
                        params.put("hrpUnitId", LoginMessage.getUserUnitId());
                        params.put("authDate", getDate());
                        params.put("orgNo", LoginMessage.getOrgNo());

                        params.put("context", "ygt");
                        params.put("codeBlockName", "repair_transferSave");
                        // As in getLoadConfig, the JSON copy is made before the "params" key is
                        // added.
                        JSONObject jsonParams = new JSONObject(params);
                        params.put("params", jsonParams.toString());

                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK,
                                params, new commitResponseListener()));
                    }
                }
            }
        });
    }

    /**
     * Fills the display and the transfer state from the "data" object. Any JSONException stops
     * filling at that point and is only logged.
     */
    private void initData(JSONObject data){
        try {
            tvId.setText(repairCode);
            tvName.setText(zicmc);
            tvRepairTime.setText(startTime);

            String changeTime = data.getString("change_time");
            tvTime.setText(changeTime);

            JSONArray repairList = data.getJSONArray("repairList");

            // If repairList is empty, getJSONObject(0) throws. The catch below then leaves the
            // spinner empty and operatePerson, operateRepairGuid and operateChangeTime null.
            String fenpeiUserGuid = repairList.getJSONObject(0).getString("fenpei_user_guid");
            JSONArray userList = data.getJSONArray("userList");
            if (userList.length() > 0) {
                // Both checks run for every user, so the last matching index wins. For example,
                // with users [A(g1), B(g2)], fenpei_user_guid g1 and the logged-in user B,
                // selection becomes 0 at A and then 1 at B, so the current user is preselected.
                int selection = 0;
                String[] names = new String[userList.length()];
                for (int i = 0; i < userList.length(); i++) {
                    JSONObject user = userList.getJSONObject(i);
                    String truename = user.getString("truename");
                    String userGuid = user.getString("user_guid");

                    names[i] = truename;

                    Map<String, String> item = new HashMap<>();
                    item.put("name", truename);
                    item.put("code", userGuid);
                    personList.add(item);

                    if (userGuid.equals(fenpeiUserGuid)) {
                        selection = i;
                    }
                    // Preselecting the logged-in user needs both the display name and the guid to
                    // match.
                    if (truename.equals(LoginMessage.getUserName()) &&
                            userGuid.equals(LoginMessage.getUserGuid())) {
                        selection = i;
                    }
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                        R.layout.sp_repair_accept_transfer_person, names);
                adapter.setDropDownViewResource(R.layout.sp_repair_accept_transfer_person);
                spPerson.setAdapter(adapter);

                // operatePerson is set right here rather than left only to the listener, so a
                // commit without touching the spinner still has a user.
                spPerson.setSelection(selection);
                operatePerson = String.valueOf(personList.get(selection).get("code"));
                spPerson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The position indexes personList directly, which relies on it staying
                        // aligned with the names array given to the adapter.
                        operatePerson = String.valueOf(personList.get(i).get("code"));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) { }
                });
            } else {
                // An empty user list sets "" rather than leaving null; either value makes the
                // commit show the choose-person prompt.
                operatePerson = "";
            }

            // These are read after the spinner setup, so a missing key here still leaves the
            // spinner filled but both values null.
            operateRepairGuid = data.getString("total_repair_guid");
            operateChangeTime = data.getString("change_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, outside views that consume them, hide the soft keyboard
        // before the default handling.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event finishes the screen with no result set; repeated events
        // from a held key go to the default handling.
        if (keyCode== KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the asynchronous commit. The dialog is shown in onPreExecute and dismissed in
     * onFinish, around the success or error callback.
     */
    private class commitResponseListener extends BasicResponseListener<JSONObject> {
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
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                // Two levels must both succeed. "success" means the request was processed, and
                // data.flag means the transfer itself was accepted; each failure shows its own
                // message.
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean result = data.getBoolean("flag");
                    // A JSON null "message" becomes "", so the toast is empty rather than showing
                    // the text "null".
                    String message = data.isNull("message") ? "" : data.getString("message");
                    if (result) {
                        Toast.makeText(RepairAcceptTransferActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("type", 0);
                        // The caller receives result code 3 with extra type 0, then this screen
                        // closes.
                        setResult(3, intent);
                        finish();
                    } else {
                        Toast.makeText(RepairAcceptTransferActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RepairAcceptTransferActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // The error class selects one of three toasts: timeout, server error, or any other
            // failure.
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairAcceptTransferActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            }else if (error instanceof ServerError) {
                Toast.makeText(RepairAcceptTransferActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(RepairAcceptTransferActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
