/*
 * Lets the user pick approvers for an approval form and submits the form with them to the server.
 * The form arrives as a JSON string in the launching intent. Approvers come back from
 * ApproverAddressBookActivity through onActivityResult, which replaces the chosen list and rebinds
 * the list view and the count text. On submit, the approvers are written into the form JSON as a
 * "flows" array, every file in the local photo directory is attached, and a multipart request is
 * queued through Netroid. The response listener shows a loading dialog while the request runs and,
 * when the success flag is set, opens ApprovalSubmitSuccessActivity.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.Approver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalChooseFlowActivity extends BaseActivity {
    public static final String EXTRA_APPROVAL_TYPE = "approval_type";
    public static final String EXTRA_FORM_DATA = "form_data";

    public static final int REQUEST_CODE_APPROVER = 1;

    /**
     * Every file found in this directory at submit time is uploaded as an attachment, whatever put
     * it there.
     */
    private String uploadPhotosUri = FileUtil.getFilesRootUri() + "/MobileOffice/ApprovalPhotos";

    private LoadingDialog mLoadingDialog;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;

    private String approvalType;
    /**
     * Passed unchanged to the success screen under the same "ymd" key; it is 0 when the launching
     * intent lacks it.
     */
    private long ymd;
    /**
     * Submit changes this object in place by adding the "flows" array before serialising it.
     */
    private JSONObject mDataJson;

    /**
     * 审批提交按钮
     */
    private Button mSubmitBtn;
    /**
     * 审批提交的上一步按钮
     */
    private Button mPreviousBtn;
    /**
     * 选择审批人的控件
     */
    private View mApproverChooser;
    /**
     * 已选的审批人列表
     */
    private ListView mApprovalList;
    /**
     * 显示已选审批人总数的控件
     */
    private TextView mCountTv;

    /**
     * 已选的审批人
     */
    private ArrayList<Approver> mChoosedApprovers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before parsing so the title can use it; it may be null, which the title logic
        // handles.
        approvalType = getIntent().getStringExtra(EXTRA_APPROVAL_TYPE);
        String formData = getIntent().getStringExtra(EXTRA_FORM_DATA);
        ymd = getIntent().getLongExtra("ymd", 0);
        try {
            mDataJson = new JSONObject(formData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the form string fails to parse, mDataJson stays null and the activity finishes before
        // any layout is set, so nothing is shown.
        if (null == mDataJson) {
            finish();
            return;
        }
        setContentView(R.layout.activity_approval_choose_flow);
        // A type of "Leave" gives the prefix "Leave-" before the flow title; an empty or missing
        // type gives no prefix.
        String title = (TextUtils.isEmpty(approvalType) ? "" : (approvalType + "-"));
        setLeftTitle(title + getString(R.string.title_choose_flow));

        initView();
    }

    /**
     * Must run before any row is rendered, because the adapter's getView reads mImageLoader and
     * mDisplayImageOptions set here.
     */
    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mImageLoader = ImageLoader.getInstance();
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_mine_head)
                .showImageOnFail(R.mipmap.ic_mine_head)
                .cacheOnDisk(true)
                .displayer(new CircleDisplayer())
                .build();
        mApproverChooser = findViewById(R.id.approver_chooser);
        mApproverChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApprovalChooseFlowActivity.this, ApproverAddressBookActivity.class);
                // Sends the current selection under "choosed_approver"; the returned list later
                // replaces it wholesale.
                intent.putParcelableArrayListExtra("choosed_approver", mChoosedApprovers);
                startActivityForResult(intent, REQUEST_CODE_APPROVER);
            }
        });
        mPreviousBtn = (Button) findViewById(R.id.btn_previous);
        mPreviousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSubmitBtn = (Button) findViewById(R.id.btn_submit);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one approver is required; with none, only a warning toast is shown and
                // nothing is sent.
                if (mChoosedApprovers.size() == 0) {
                    ToastUtil.toast(ApprovalChooseFlowActivity.this, R.string.warn_need_approver);
                    return;
                }
                submit("");
            }
        });
        mApprovalList = (ListView) findViewById(R.id.approver_list);
        mCountTv = (TextView) findViewById(R.id.count_tv);
    }

    private void submit(String skip) {
        try {
            JSONArray jArr = new JSONArray();
            // The array is attached before it is filled, and later puts still appear because the
            // object keeps the array reference. Putting "flows" again replaces the old array, so a
            // resubmit does not pile up earlier approvers.
            mDataJson.put("flows", jArr);
            for (Approver approver : mChoosedApprovers) {
                JSONObject obj = new JSONObject();
                obj.put("checker", approver.getName());
                obj.put("checkerEmployeeId", approver.getEmployeeId());
                jArr.put(obj);
            }
        } catch (Exception e) {
            ToastUtil.toast(this, R.string.process_form_fail);
            return;
        }
        File[] photos = new File(uploadPhotosUri).listFiles();
        // the photo directory may not exist yet
        if (photos == null) {
            photos = new File[0];
        }
        // Joins names in listFiles order, so "a.jpg" and "b.jpg" give "a.jpg,b.jpg"; an empty or
        // missing directory gives "".
        String fileNames = "";
        for (File photo : photos) {
            if ("".equals(fileNames)) fileNames = photo.getName();
            else fileNames += ("," + photo.getName());
        }
        MultipartRequestParams params = new MultipartRequestParams();
        params.put("photos", photos);
        params.put("fileNames", fileNames);
        params.put("mode", "approval");
        params.put("orgNo", LoginMessage.getOrgNo());
        params.put("employeeId", LoginMessage.getEmployeeId());
        params.put("userPhone", LoginMessage.getUserPhone());
        params.put("skip", skip);
        params.put("formJsonData", mDataJson.toString());

        Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_SUBMIT_APPROVAL, params, new SubmitApprovalResponseListener());
        // 60-second timeout with zero retries and a zero backoff multiplier, so a slow upload
        // fails once instead of being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0.0F));
        Netroid.addRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the current selection as it is.
        if (resultCode == RESULT_OK) {
            if (REQUEST_CODE_APPROVER == requestCode) {
                ArrayList<Approver> approvers = data.getParcelableArrayListExtra("data");
                // Clear then addAll replaces the selection while keeping the same list instance,
                // which the new adapter then shares.
                mChoosedApprovers.clear();
                mChoosedApprovers.addAll(approvers);
                // A fresh adapter is set on each result instead of notifying the old one.
                ApproverAdapter approverAdapter = new ApproverAdapter(this, mChoosedApprovers);
                mApprovalList.setAdapter(approverAdapter);
                // The count text shows the size after replacement, e.g. choosing three approvers
                // formats "3" into has_choose_person.
                mCountTv.setText(getString(R.string.has_choose_person, "" + mChoosedApprovers.size()));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapter over the shared selection list. Each row shows the wait_approval text formatted with
     * the approver's name, plus the approver's icon loaded with the activity's circular image
     * options.
     */
    private class ApproverAdapter extends BaseAdapter {
        private List<Approver> items;
        private LayoutInflater mLayoutInflater;

        public ApproverAdapter(Context context, List<Approver> approvers) {
            items = approvers;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Approver getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, since approvers carry no id used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one and inflates only when none is passed.
            if (null == convertView) {
                convertView = mLayoutInflater.inflate(R.layout.item_approver, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.text_tv);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.icon_iv);
            Approver model = getItem(position);
            textView.setText(getString(R.string.wait_approval, model.getName()));
            // An empty or failing icon URL falls back to the default head image set in initView.
            mImageLoader.displayImage(model.getIconUrl(), imageView, mDisplayImageOptions);

            return convertView;
        }
    }

    /**
     * Netroid calls onPreExecute and onFinish around the request, and they show and dismiss the
     * loading dialog. onError and onSuccess handle the outcome.
     */
    private class SubmitApprovalResponseListener extends BasicResponseListener<JSONObject> {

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
            ToastUtil.toast(ApprovalChooseFlowActivity.this, R.string.warn_request_fail);
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A missing "success" or "msg" key throws JSONException. It is only logged below,
                // with no toast and no navigation.
                if (response.getBoolean("success")) {
                    Intent intent = new Intent(ApprovalChooseFlowActivity.this, ApprovalSubmitSuccessActivity.class);
                    intent.putExtra("ymd", ymd);
                    intent.putExtra("title", approvalType);
                    // This activity stays open after the success screen starts.
                    startActivity(intent);
                } else {
                    String msg = response.getString("msg");
                    ToastUtil.toast(ApprovalChooseFlowActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
