/*
 * Lets the user edit and resend an approval request that was returned to them. The base activity
 * fetches the request detail by its id, and onLoadFinish then inflates the layout. It builds one
 * FormInput row per template element into mContainer, fills each row with its stored item value,
 * and appends the approval history newest first. For one org number the form also gets a photo
 * grid: server photos from photosList come first, then local files listed from uploadPhotosUri,
 * which the camera and album flows fill with compressed copies. The resubmit button validates the
 * rows, serialises them through getFormJsonData and posts them with the local files as one
 * multipart request.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.FileDetail;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.upload.AssetUploadImageActivity;
import com.sydanix.mobilehrp.util.BitmapCompressor;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.PictureUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.FlowRecord;
import com.sydanix.mobileoffice.data.FormTplEle;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInput;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInputBuilder;
import com.sydanix.mobileoffice.ui.office.approval.form.write.WriteInput;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getLoadConfig reads mDetailId and mTitle, so it depends on onPreLoad having run before it, and
 * every view field is only set once onLoadFinish has run.
 */
public class ApplyInputReturnAlterActivity extends LoadingBaseActivity {

    /**
     * Intent extra keys the launching screen must fill: the id of the returned request and the
     * title shown in the header and sent back on submit.
     */
    public static final String EXTRA_DETAIL_ID = "detail_id";
    public static final String EXTRA_TITLE = "title";

    // data
    private String mDetailId;
    private String mTitle;
    /**
     * Template id, code and sys type all come from the fetched template and are echoed unchanged
     * into formJsonData on submit.
     */
    private String mTplId;
    private String mCode;
    private int mSys;

    // view
    private LinearLayout mContainer;
    private LoadingDialog mLoadingDialog;
    private DisplayImageOptions mDisplayImageOptions;
    private ViewStub mResubmitOptPanel;
    private View mResubmitView;
    private Button mResubmitBtn;
    /**
     * Assigned only for the org number checked in initFormViewWithDetail when a photo element is
     * present; initPicView and loadPhotos are the only code that uses it.
     */
    private GridView gvPic;

    /**
     * Filled once from the response's photos array; MyAdapter is handed this same list object, not
     * a copy.
     */
    private List<FileDetail> photosList = new ArrayList<FileDetail>();
    /**
     * Local photos found in uploadPhotosUri at the last loadPhotos call; it starts empty, so a
     * form without a photo grid submits no files and an empty fileNames.
     */
    private File[] files = new File[0];
    private MyAdapter myAdapter;
    /**
     * Folder holding the compressed copies that are uploaded; onDestroy empties it.
     */
    private String uploadPhotosUri = FileUtil.getFilesRootUri() + "/MobileOffice/ApprovalPhotos";
    /**
     * Folder for the full-size capture or the album copy, before compressImage writes the smaller
     * version into uploadPhotosUri.
     */
    private String photoPath = FileUtil.getFilesRootUri() + "/MobileOffice/Photos";
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Both are set as a side effect of getFormJsonData from two fixed element ids, so they stay
     * empty until the first submit attempt.
     */
    private String mType = "";
    private String mReason = "";

    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);

        // Read from the launching intent; either is null if the caller left the extra out.
        mDetailId = getIntent().getStringExtra(EXTRA_DETAIL_ID);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        setLeftTitle(mTitle);
    }

    @Override
    protected LoadConfig getLoadConfig() {
        Map<String, Object> params = new HashMap<String, Object>();
        // An empty fileType and the approval mode are sent with the detail id and the user's org
        // number.
        params.put("detailId", mDetailId);
        params.put("fileType", "");
        params.put("mode", "approval");
        params.put("orgNo", LoginMessage.getOrgNo());
        // The loading title is the request title followed by a fixed suffix.
        return new LoadConfig(mTitle + "申请", "", AppConfig.NetWork.URI_FETCH_ORG_FROM_DETAIL, params);
    }

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject resultMsg) throws Exception {
        // The layout is only set after the load succeeds, so every findViewById below depends on
        // this call coming first.
        setContentView(R.layout.activity_approval_input);
        setLeftTitle(mTitle);

        mLoadingDialog = new LoadingDialog(this);
        mContainer = (LinearLayout) findViewById(R.id.container);
        // Server photos that are missing or fail to decode show the default head image; downloads
        // are cached on disk.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_list_head_default) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.ic_list_head_default) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new SimpleBitmapDisplayer()).build();

        intFormPanelWithDetail();
        initFormViewWithDetail(resultMsg);
    }

    private void intFormPanelWithDetail() {
        mResubmitOptPanel = (ViewStub) findViewById(R.id.resubmit_opt_panel);
        // A ViewStub can be inflated only once, so this method must run only once per created
        // layout.
        mResubmitOptPanel.inflate();
        mResubmitView = findViewById(R.id.resubmit_btns);
        mResubmitBtn = (Button) mResubmitView.findViewById(R.id.btn_resubmit);
        mResubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateForm shows its own toast or shake, so a failed check just stops here.
                if (!validateForm()) {
                    return;
                }

                // The first submit always sends an empty skip value.
                submit("");
            }
        });
    }

    // 我的申请(被退回)再次提交
    private void submit(String skip) {
        String formJsonData;
        try {
            // getFormJsonData also refreshes mType and mReason, so the reason check below must
            // come after this call.
            formJsonData = getFormJsonData();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.toast(this, R.string.process_form_fail);
            return;
        }
        // When the type element holds this fixed value, an empty reason blocks the submit before
        // any request is made.
        if ("\u79bb\u6cc9\u3001\u79bb\u95fd".equals(mType) && StringUtils.isNull(mReason)) {
            ToastUtil.toast(this, "请填写请假原因");
            return;
        }

        String fileNames = "";

        // Joins local file names with commas, e.g. a.jpg and b.jpg give "a.jpg,b.jpg"; with no
        // files the value stays "".
        for (File file : files) {
            if ("".equals(fileNames)) {
                fileNames = file.getName();
            } else {
                fileNames += "," + file.getName();
            }
        }

        MultipartRequestParams newParams = new MultipartRequestParams();
        newParams.put("photos", files);
        newParams.put("fileNames", fileNames);
        newParams.put("mode", "approval");
        newParams.put("skip", skip);
        newParams.put("orgNo", LoginMessage.getOrgNo());
        newParams.put("employeeId", LoginMessage.getEmployeeId());
        newParams.put("userPhone", LoginMessage.getUserPhone());
        newParams.put("formJsonData", formJsonData);
        // The listener below drives the loading dialog and the result handling for this one
        // request.
        Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_RESUBMIT_APPROVAL,
                newParams, new ResubmitApprovalResponseListener());
        // A 60 second timeout with zero retries, so a slow resubmit is not sent a second time by
        // the library.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
        Netroid.addRequest(request);
    }

    // 再次提交结果监听
    private class ResubmitApprovalResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Shown before the request starts and dismissed in onFinish.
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

            ToastUtil.toast(ApplyInputReturnAlterActivity.this, R.string.warn_request_fail);
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // On success it opens the success screen with ymd 0; otherwise the server's msg is
                // toasted. A missing success or msg key lands in the catch and shows the generic
                // failure toast.
                if (response.getBoolean("success")) {
                    Intent intent = new Intent(ApplyInputReturnAlterActivity.this, ApprovalSubmitSuccessActivity.class);
                    intent.putExtra("title", mTitle);
                    intent.putExtra("ymd", 0);
                    startActivity(intent);
                } else {
                    String msg = response.getString("msg");
                    ToastUtil.toast(ApplyInputReturnAlterActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(ApplyInputReturnAlterActivity.this, R.string.warn_request_fail);
            }
        }
    }

    private void initFormViewWithDetail(JSONObject resultMsg) {
        try {
            // Expects data.tpl, data.detail and data.photos; any missing key throws JSONException,
            // which the catch at the end only prints, leaving the form built only up to that
            // point.
            JSONObject data = resultMsg.getJSONObject("data");
            JSONObject tpl = data.getJSONObject("tpl");
            mTplId = tpl.getString("opId");
            mCode = tpl.getString("code");
            mSys = tpl.getInt("sys");
            JSONObject detail = data.getJSONObject("detail");
            //解析照片
            JSONArray photosJsonArray = data.getJSONArray("photos");
            // Each photo record becomes a FileDetail whose localRelativePath is later used as the
            // image URL by the adapter and by the edit screen.
            for(int i=0; i<photosJsonArray.length(); i++){
                JSONObject jsonObject = photosJsonArray.getJSONObject(i);
                String opId = jsonObject.getString("opId");
                String localRelativePath = jsonObject.getString("localRelativePath");
                FileDetail fileDetail = new FileDetail();
                fileDetail.setOpId(opId);
                fileDetail.setLocalRelativePath(localRelativePath);
                photosList.add(fileDetail);
            }

            List<FormTplEle> eles = JsonUtil.toBeanList(tpl.getJSONArray("eles"), FormTplEle.class);
            // Clearing first means a repeated call does not stack duplicate rows.
            mContainer.removeAllViews();

            for (int i = 0; i < eles.size(); i++) {
                FormTplEle ele = eles.get(i);

                // An element with cut set to 1 gets a 10dp blank spacer added above it.
                if (ele.getCut() == 1) {
                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.distance_10dp));
                    View view = new View(ApplyInputReturnAlterActivity.this);
                    view.setBackgroundResource(R.color.none);
                    view.setLayoutParams(lParams);
                    mContainer.addView(view);
                }

                // For this org number three elements are made optional, one is forced visible, and
                // the two photo elements are built and wired to the grid; for any other org those
                // two photo elements are not built at all.
                if("qzrmyy".equals(LoginMessage.getOrgNo())) {
                    if("0239ad5d33df4762aa0e78c8475eb2a7".equals(ele.getOpId()) || "9abea3535bc34679a86e581a56a08973".equals(ele.getOpId()) ||
                            "ff313a48aecc4f74be0f5254fbf55ddf".equals(ele.getOpId())) {
                        ele.setRequired(false);
                    }
                    if("4ffe90f7d61943b0b361d9cb9f180d4e".equals(ele.getOpId())) {
                        ele.setShow(true);
                    }

                    FormInput input = FormInputBuilder.build(this, ele);
                    // Hidden rows are still added to the container, so getFormJsonData still
                    // collects their values.
                    if(!input.getFormTplEle().isShow()) {
                        input.getFormInputView().setVisibility(View.GONE);
                    }
                    mContainer.addView(input.getFormInputView());
                    if("9b3d851d79594288ab5bfb05213ce158".equals(input.getFormTplEle().getOpId()) ||
                            "165bdfbd5f504fa488241e5647e3514d".equals(input.getFormTplEle().getOpId())) {
                        // The grid inside the photo input becomes gvPic, and initPicView then
                        // attaches listeners and loads the adapter.
                        gvPic = input.getPicEle();
                        initPicView();
                    }
                } else if (!"9b3d851d79594288ab5bfb05213ce158".equals(ele.getOpId()) && !"165bdfbd5f504fa488241e5647e3514d".equals(ele.getOpId())) {
                    FormInput input = FormInputBuilder.build(this, ele);
                    if(!input.getFormTplEle().isShow()) {
                        input.getFormInputView().setVisibility(View.GONE);
                    }
                    mContainer.addView(input.getFormInputView());
                }
            }

            // Each stored item is matched to a row by formElementId; only the first matching row
            // is filled, and items with no matching row are ignored.
            JSONArray items = detail.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);

                for (int j = 0; j < mContainer.getChildCount(); j++) {
                    // Only form rows carry the input tag; spacers and other children return null
                    // and are skipped.
                    FormInput input = (FormInput) mContainer.getChildAt(j).getTag(R.id.input);

                    if (input != null && input.getFormTplEle().getOpId().equals(item.getString("formElementId"))) {
                        String value = item.getString("value");
                        input.setValue(value);
                        break;
                    }
                }
            }

            // 审批记录，倒序显示
            JSONArray flowNodeRecords = detail.getJSONArray("flowNodeRecords");

            List<FlowRecord> records = new ArrayList<>();
            for (int i = flowNodeRecords.length() - 1; i >= 0; i--) {
                JSONObject item = flowNodeRecords.getJSONObject(i);
                Long checkTime = null;
                // checkTime stays null when the key is JSON null or an empty string; any other
                // value must parse as a long or the whole load stops in the catch.
                if (!item.isNull("checkTime")) {
                    if ("".equals(item.getString("checkTime"))) {
                        checkTime = null;
                    } else {
                        checkTime = item.getLong("checkTime");
                    }
                }
                Integer checkResult = null;
                // Same rule as checkTime: null or empty leaves checkResult null, otherwise it must
                // be an int.
                if (!item.isNull("checkResult") && !"".equals(item.getString("checkResult"))) {
                    checkResult = item.getInt("checkResult");
                }
                String checker = null;
                if (!item.isNull("checker")) {
                    checker = item.getString("checker");
                }
                String checkerIconUrl = null;
                if (!item.isNull("checkerIconUrl")) {
                    checkerIconUrl = item.getString("checkerIconUrl");
                }
                String checkSuggest = null;
                if (!item.isNull("checkSuggest")) {
                    checkSuggest = item.getString("checkSuggest");
                }
                FlowRecord fr = new FlowRecord();
                fr.setCheckTime(checkTime);
                fr.setCheckResult(checkResult);
                fr.setChecker(checker);
                fr.setCheckerIconUrl(checkerIconUrl);
                fr.setCheckSuggest(checkSuggest);
                records.add(fr);
            }

            // The history block is only added when there is at least one record, and it sits after
            // all form rows.
            if (!records.isEmpty()) {
                View recoedView = FormInputBuilder.buildFlowNodeView(this, records);
                mContainer.addView(recoedView);
            }

            logger.debug("eles==" + eles);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the validation of each WriteInput row in order and stops at the first invalid one. It
     * then rejects the form if the end time is before the start time.
     */
    private boolean validateForm() {
        String startTime = "";
        String endTime = "";
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            FormInput input = (FormInput) mContainer.getChildAt(i).getTag(R.id.input);

            if (input != null && input instanceof WriteInput) {
                WriteInput writeInput = (WriteInput) input;

                if (!writeInput.validate()) {
                    ToastUtil.shakeAndToast(this, writeInput.getInvalidShakeView(),
                            writeInput.getInvalidMsg());
                    return false;
                }
                //判断开始时间与结束时间
                if(input.getFormTplEle().getTitle().contains("开始时间")) {
                    startTime = input.getValue();
                }
                if(input.getFormTplEle().getTitle().contains("结束时间")) {
                    endTime = input.getValue();
                }
            }
        }
        //判断开始时间与结束时间
        if(!"".equals(startTime)) {
            boolean isBefore = DateUtil.isBeforeTime(DateUtil.toDate(endTime, "yyyy-MM-dd HH:mm:ss"),
                    DateUtil.toDate(startTime, "yyyy-MM-dd HH:mm:ss"));
            if (isBefore) {
                ToastUtil.toast(this, "结束时间不能小于开始时间！");
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the resubmit payload: header fields from the template and user info, then one item
     * per tagged row in container order, holding element id, value and title.
     */
    private String getFormJsonData() throws Exception {
        JSONObject data = new JSONObject();

        try {
            data.put("detailId", mDetailId);
            data.put("orgId", UserInfo.getOrgId());
            data.put("formType", mSys);
            data.put("formTemplateId", mTplId);
            data.put("formCode", mCode);
            data.put("title", mTitle);
            data.put("proposer", UserInfo.getUserInfo().getName());
            data.put("proposerEmployeeId", UserInfo.getEmployeeId());

            JSONArray items = new JSONArray();
            data.put("items", items);

            for (int i = 0; i < mContainer.getChildCount(); i++) {
                FormInput input = (FormInput) mContainer.getChildAt(i).getTag(R.id.input);

                if (input != null) {
                    JSONObject item = new JSONObject();
                    item.put("formElementId", input.getFormTplEle().getOpId());
                    item.put("value", input.getValue());
                    item.put("title", input.getFormTplEle().getTitle());
                    items.put(item);

                    // These two fixed element ids feed mType and mReason, which submit checks
                    // right after this method returns.
                    if("b04e25cd83ee4e7f8da769a257f10694".equals(input.getFormTplEle().getOpId())) {
                        mType = input.getValue();
                    }
                    if("ff313a48aecc4f74be0f5254fbf55ddf".equals(input.getFormTplEle().getOpId())) {
                        mReason = input.getValue();
                    }
                }
            }
        } catch (Exception e) {
            // Rethrown so submit can show the form-processing toast and abort.
            throw e;
        }

        return data.toString();
    }

    /**
     * The last grid cell is always the add button. For example, with two server photos and one
     * local file the count is 4: position 3 adds, positions 0 and 1 open server photos, and
     * position 2 opens files[0].
     */
    private void initPicView() {
        gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == parent.getCount() - 1) {
                    // 新增
                    choosePhotoTypeDialog();
                } else {
                    // 修改
                    Intent intent = new Intent();
                    intent.setClass(ApplyInputReturnAlterActivity.this, AssetUploadImageActivity.class);
                    if (position < photosList.size()) { // 网络图片
                        intent.putExtra("file", "");
                        intent.putExtra("fileUrl", photosList.get(position).getLocalRelativePath());
                    } else {
                        int index = position - photosList.size();
                        intent.putExtra("file", files[index].getPath());
                        intent.putExtra("fileUrl", "");
                    }
                    intent.putExtra("edit", "1");
                    // Only a RESULT_CANCELED return from this request reloads the grid in
                    // onActivityResult.
                    startActivityForResult(intent, 3002);
                }
            }
        });
        // Long press on any cell but the add button asks to delete; returning true consumes the
        // event so the click handler does not also fire.
        gvPic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != parent.getCount() - 1) {
                    deleteDialog(position);
                }
                return true;
            }
        });
        loadPhotos();
    }

    private void loadPhotos(){
        // listFiles gives null when the folder does not exist, which is replaced by an empty array
        // so count and indexing still work.
        files = new File(uploadPhotosUri).listFiles();
        if (files == null) {
            files = new File[0];
        }
        // A new adapter is built on every reload, so it always sees the current files array.
        myAdapter = new MyAdapter(photosList, files);
        gvPic.setAdapter(myAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //删除缓存图片
        FileUtil.clearFolderAndFile(new File(uploadPhotosUri));
    }

    /**
     * Maps grid positions to server photos first, then local files, then the add cell, using the
     * list and array handed to it at construction.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<FileDetail> photosList;
        private File[] files;

        private MyAdapter(List<FileDetail> photosList, File[] files) {
            this.photosList = photosList;
            this.files = files;
            inflater = LayoutInflater.from(ApplyInputReturnAlterActivity.this);
        }

        @Override
        public int getCount() {
            int count = photosList.size() + files.length;
            // Adds one cell for the add button: no photos gives 1, three photos give 4.
            return count == 0 ? 1 : 1 + count;
        }

        @Override
        public Object getItem(int position) {
            if (position < photosList.size()) { // 网络图片
                return photosList.get(position);
            }
            // Positions past the server photos index the local files, e.g. with two server photos
            // position 3 maps to files[1].
            return files[position - photosList.size()];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_asset_upload, parent, false);
            }
            ImageView imgv = (ImageView) convertView.findViewById(R.id.imgv_item_asset_upload);
            if (position < photosList.size()) { // 网络图片
                // The server photo path is handed straight to the image loader as its URL.
                String imageUrl = photosList.get(position).getLocalRelativePath();
                mImageLoader.displayImage(imageUrl, imgv, mDisplayImageOptions);
            } else { // File
                int index = position - photosList.size();
                // index equal to files.length is the trailing add cell.
                if (index < files.length) {
                    imgv.setImageURI(Uri.fromFile(files[index]));
                } else {
                    imgv.setImageResource(R.mipmap.ic_members_add);
                }
            }
            return convertView;
        }
    }

    // 压缩图片
    private File compressImage(String image) {
        File file = null;
        try {
            Bitmap bitmap = PictureUtil.getSmallBitmap(image);
            File f = new File(image);
            String name = f.getName();
            file = new File(uploadPhotosUri, name);
            if (!file.exists()) {
                file.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 200, file);
            PictureUtil.galleryAddPic(this, file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * Local files sit after the server photos, so the index is shifted by photosList.size(); for a
     * server photo it is negative and nothing is deleted, but the grid is still reloaded.
     */
    public void deleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("是否删除该照片");
        builder.setTitle("提示！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 本地图片排在网络图片之后
                int index = position - photosList.size();
                if (index >= 0 && index < files.length) {
                    files[index].delete();
                }
                loadPhotos();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //选择相册还是拍照
    private void choosePhotoTypeDialog(){
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(layout);
        builder.setTitle("选择方式");
        final AlertDialog dialog = builder.create();

        TextView capture = (TextView) layout.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView album = (TextView) layout.findViewById(R.id.tv_dialog_asset_upload_type_album);
        // 拍照
        capture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUrl = photoPath + "/" + System.currentTimeMillis() + ".jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // From Android N on, the camera gets a content URI from the FileProvider authority
                // with read permission; older versions get a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ApplyInputReturnAlterActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(mUrl)));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mUrl)));
                }
                startActivityForResult(intent, 3001);
                dialog.dismiss();
            }
        });
        // 相册
        album.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUrl = photoPath + "/" + System.currentTimeMillis() + ".jpg";
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The album result is copied to mUrl before compressing, so both flows compress
                // from the same kind of path.
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Target path shared between the photo dialog and onActivityResult; it only has a value after
     * one of the two choices was tapped.
     */
    private String mUrl;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3001 is the camera: the image was written to mUrl, so it is compressed and the grid
        // reloaded, or a toast is shown if no file came out.
        if (requestCode == 3001 && resultCode == RESULT_OK) { // 拍照
            File file = compressImage(mUrl);
            if (file == null || !file.exists()) {
                ToastUtil.toast(this, "文件不存在");
                return;
            }else{
                loadPhotos();
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) { // 相册
            // 3003 is the album: the picked URI is resolved to a file path, copied to mUrl, then
            // compressed like a camera shot.
            String path = FileUtil.getRealPathFromUri(this, data.getData());
            FileUtil.CopySdcardFile(path, mUrl);
            File file = compressImage(mUrl);
            if (file == null || !file.exists()) {
                ToastUtil.toast(this, "文件不存在");
                return;
            }else{
                loadPhotos();
            }
        }else if(requestCode == 3002 && resultCode == RESULT_CANCELED){
            loadPhotos();
        }
    }
}
