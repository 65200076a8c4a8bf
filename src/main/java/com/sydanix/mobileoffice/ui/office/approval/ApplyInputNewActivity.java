/*
 * Builds a new approval application from a server form template and lets the user either save it
 * as a draft or go on to choose the approval flow. Loading runs through LoadingBaseActivity:
 * onPreLoad reads the intent extras, getLoadConfig turns them into the template-detail request,
 * and onLoadFinish sets the layout and builds one input view per template element. Each built view
 * carries its FormInput as a tag under R.id.input. validateForm and getFormJsonData both walk the
 * container's children by that tag, so only tagged views count. mDetailId ties repeated draft
 * saves to the draft the server returned.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.FormTplEle;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInput;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInputBuilder;
import com.sydanix.mobileoffice.ui.office.approval.form.write.WriteInput;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 新建申请：按表单模板构建表单，保存草稿或下一步选择审批人
 *
 */
public class ApplyInputNewActivity extends LoadingBaseActivity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_SYS = "sys";
    /**
     * Intent keys read in onPreLoad; EXTRA_YMD is read as a long that defaults to 0.
     */
    public static final String EXTRA_YMD = "ymd";

    private String mTitle;
    private String mCode;
    /**
     * Sent as sys in the template request and again as formType in the form JSON.
     */
    private int mSys;
    /**
     * Passed to every FormInputBuilder.build call and forwarded to the flow screen.
     */
    private long mYmd; // 补卡日期，0 表示没有

    /**
     * Taken from opId in the loaded template data and sent as formTemplateId; it is null until
     * onLoadFinish runs.
     */
    private String mTplId;
    /**
     * Sent as detailId in every form JSON. After a successful draft save, later saves and the Next
     * step carry the returned id.
     */
    private String mDetailId = ""; // 保存草稿后得到的草稿id

    private LoadingDialog mLoadingDialog;
    private ViewStub mDraftOptPanel;
    private Button mSaveDraftBtn, mNextBtn;

    private LinearLayout mContainer;

    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);
        // getLoadConfig reads mCode, mSys and mTitle to build its request, so these fields must be
        // set before it is called.
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mCode = getIntent().getStringExtra(EXTRA_CODE);
        mSys = getIntent().getIntExtra(EXTRA_SYS, 0);
        mYmd = getIntent().getLongExtra(EXTRA_YMD, 0);
    }

    @Override
    protected LoadConfig getLoadConfig() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("code", mCode);
        params.put("sys", mSys);
        params.put("orgId", UserInfo.getOrgId());
        params.put("orgNo", LoginMessage.getOrgNo());
        // The screen title is mTitle followed by 申请; the request carries the code, sys and the
        // user's org id and org number.
        return new LoadConfig(mTitle + "申请", "", AppConfig.NetWork.URI_FETCH_FROM_TPL_DETAIL, params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject response) throws Exception {
        // The layout is set only after the template has loaded, so every view lookup in this
        // activity must happen from here on.
        setContentView(R.layout.activity_approval_input);
        setLeftTitle(mTitle);
        // Created before the buttons are wired, so SaveDraftResponseListener always finds a dialog
        // to show and dismiss.
        mLoadingDialog = new LoadingDialog(this);

        mContainer = (LinearLayout) findViewById(R.id.container);
        initFormPanel();
        initFormView(response);
    }

    /**
     * 补卡提交成功后，成功页以 CLEAR_TOP 回到本页：把结果交回考勤页并关闭
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // RESULT_OK reaches the calling page only if that page started this activity for a result.
        setResult(RESULT_OK);
        finish();
    }

    private void initFormPanel() {
        mDraftOptPanel = (ViewStub) findViewById(R.id.draft_opt_panel);
        // A ViewStub can be inflated only once, so initFormPanel must run only once per content
        // view.
        mDraftOptPanel.inflate();

        mSaveDraftBtn = (Button) findViewById(R.id.btn_save_draft);
        mSaveDraftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drafts pass the same validation as the Next step, so a draft with an invalid
                // field is never sent.
                if (!validateForm()) {
                    return;
                }
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    // Building the JSON can throw; the catch below shows a generic toast and sends
                    // nothing.
                    params.put("formJsonData", getFormJsonData());
                    JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_SAVE_DRAFT, params,
                            new SaveDraftResponseListener());
                    // The request is queued asynchronously, and its outcome is handled in
                    // SaveDraftResponseListener.
                    Netroid.addRequest(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.toast(ApplyInputNewActivity.this, "表单处理异常！");
                }
            }
        });

        mNextBtn = (Button) findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateForm()) {
                    return;
                }
                String formJsonData = null;
                try {
                    // The JSON is built before the Intent, so a failure stops here with
                    // process_form_fail and no screen is started.
                    formJsonData = getFormJsonData();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.toast(ApplyInputNewActivity.this, R.string.process_form_fail);
                    return;
                }
                Intent nextIntent = new Intent(ApplyInputNewActivity.this, ApprovalChooseFlowActivity.class);
                nextIntent.putExtra(ApprovalChooseFlowActivity.EXTRA_APPROVAL_TYPE, mTitle);
                nextIntent.putExtra(ApprovalChooseFlowActivity.EXTRA_FORM_DATA, formJsonData);
                // Forwarded under the literal key ymd, which the flow screen must read under the
                // same name.
                nextIntent.putExtra("ymd", mYmd);
                startActivity(nextIntent);
            }
        });
    }

    /**
     * 按模板元素构建表单
     */
    private void initFormView(JSONObject response) throws JSONException {
        // Expects data.opId and data.eles. A missing key throws JSONException, which propagates
        // out of onLoadFinish.
        JSONObject tplInfo = response.getJSONObject("data");
        mTplId = tplInfo.getString("opId");
        JSONArray elesArr = tplInfo.getJSONArray("eles");
        List<FormTplEle> eles = JsonUtil.toBeanList(elesArr, FormTplEle.class);
        // Cleared first so that building the form again does not duplicate inputs.
        mContainer.removeAllViews();
        for (int i = 0; i < eles.size(); i++) {
            FormTplEle ele = eles.get(i);

            // 表单空行
            if (ele.getCut() == 1) {
                // The spacer gets no R.id.input tag, so validation and JSON building both pass
                // over it.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelOffset(R.dimen.distance_10dp));
                View shim = new View(ApplyInputNewActivity.this);
                shim.setBackgroundResource(R.color.none);
                shim.setLayoutParams(lp);
                mContainer.addView(shim);
            }

            // 跳过照片墙元素
            if ("9b3d851d79594288ab5bfb05213ce158".equals(ele.getOpId()) ||
                    "165bdfbd5f504fa488241e5647e3514d".equals(ele.getOpId())) {
                // These two elements are skipped before building, so they get no view, no
                // validation and no entry in the JSON items. Any spacer requested for them by cut
                // has already been added.
                continue;
            }

            // Both form walks find this input only through the R.id.input tag on its view, so the
            // built view must carry that tag.
            FormInput input = FormInputBuilder.build(this, ele, mYmd, mContainer);
            // A hidden input stays in the container, so it is still validated and still submitted.
            if (!input.getFormTplEle().isShow()) {
                input.getFormInputView().setVisibility(View.GONE);
            }
            mContainer.addView(input.getFormInputView());
        }
    }

    /**
     * @Title: validateForm
     * @Description: 验证表单元素合法性
     */
    private boolean validateForm() {
        // An empty start time means no start field was found; the range check below runs only when
        // one was.
        String startTime = "";
        String endTime = "";
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            // Children without the tag, such as spacers, yield null and are skipped.
            FormInput tag = (FormInput) mContainer.getChildAt(i).getTag(R.id.input);
            if (tag != null && tag instanceof WriteInput) {
                WriteInput writeInput = (WriteInput) tag;
                // Stops at the first invalid input, shaking its view and toasting its message, so
                // only one error shows at a time.
                if (!writeInput.validate()) {
                    ToastUtil.shakeAndToast(this, writeInput.getInvalidShakeView(), writeInput.getInvalidMsg());
                    return false;
                }
                // Fields are matched by title substring. The last title containing 开始时间 or 结束时间
                // wins, and a single title can match both.
                if (tag.getFormTplEle().getTitle().contains("开始时间")) {
                    startTime = tag.getValue();
                }
                if (tag.getFormTplEle().getTitle().contains("结束时间")) {
                    endTime = tag.getValue();
                }
            }
        }
        if (!"".equals(startTime)) {
            // Both values are parsed as yyyy-MM-dd HH:mm:ss, and the form fails when the end comes
            // before the start. For example, an end of 09:00 and a start of 10:00 on the same day
            // are rejected.
            if (DateUtil.isBeforeTime(DateUtil.toDate(endTime, "yyyy-MM-dd HH:mm:ss"),
                    DateUtil.toDate(startTime, "yyyy-MM-dd HH:mm:ss"))) {
                ToastUtil.toast(this, "结束时间不能小于开始时间！");
                return false;
            }
        }
        return true;
    }

    /**
     * @Title: getFormJsonData
     * @Description: 将表单数据转化为json数据传递到服务端
     */
    private String getFormJsonData() throws Exception {
        JSONObject jsonObj = new JSONObject();
        // detailId stays empty until a draft save succeeds; after that it holds the returned draft
        // id.
        jsonObj.put("detailId", mDetailId);
        jsonObj.put("orgId", UserInfo.getOrgId());
        jsonObj.put("formType", mSys);
        jsonObj.put("formTemplateId", mTplId);
        jsonObj.put("formCode", mCode);
        jsonObj.put("title", mTitle);
        // The applicant's name and employee id come from the shared UserInfo.
        jsonObj.put("proposer", UserInfo.getUserInfo().getName());
        jsonObj.put("proposerEmployeeId", UserInfo.getEmployeeId());// 申请人
        JSONArray jsonItemsArr = new JSONArray();
        // The array is attached before it is filled. JSONObject keeps the reference, so items
        // added later still appear in the output.
        jsonObj.put("items", jsonItemsArr);
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            // Every tagged child is sent in view order, hidden ones included. Each item carries
            // formElementId, value and title.
            FormInput input = (FormInput) mContainer.getChildAt(i).getTag(R.id.input);
            if (input != null) {
                JSONObject item = new JSONObject();
                item.put("formElementId", input.getFormTplEle().getOpId());
                item.put("value", input.getValue());
                item.put("title", input.getFormTplEle().getTitle());
                jsonItemsArr.put(item);
            }
        }
        return jsonObj.toString();
    }

    /**
     * Shows the loading dialog for the duration of the draft request and reports the result by
     * toast. On success, it stores the returned id in mDetailId.
     */
    private class SaveDraftResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mLoadingDialog.dismiss();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            ToastUtil.toast(ApplyInputNewActivity.this, R.string.warn_request_fail);
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // Expects success, and then data or msg. If a key is missing, the JSONException is
                // only printed and the user sees no toast.
                if (response.getBoolean("success")) {
                    // 保存成功，再次保存时更新同一草稿
                    mDetailId = response.getString("data");
                    ToastUtil.toast(ApplyInputNewActivity.this, "保存草稿成功！");
                } else {
                    ToastUtil.toast(ApplyInputNewActivity.this, response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
