/*
 * Reopens a saved approval draft as an editable form, with a photo grid, and lets the user save it
 * again or move on to choosing a flow. onPreLoad reads the draft id and title from the intent,
 * getLoadConfig turns them into the fetch request, and onLoadFinish receives the response,
 * inflates the layout, wires the buttons in initFormPanel and builds the form in
 * initFormViewWithDetail. Each form input is stored as the R.id.input tag of its view in
 * mContainer, and validateForm, getFormJsonData and the fill-in loop all find inputs through that
 * tag. The photo grid lists server photos first, then compressed local images from a staging
 * folder, then an add tile, and onDestroy empties that folder. Saving posts the form JSON and
 * keeps the returned id, while Next hands the same JSON to ApprovalChooseFlowActivity.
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

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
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
 *
 * 流程草稿加载打开
 * 
 */
public class ApplyInputLoadDraftWithdrawActivity extends LoadingBaseActivity {

    /**
     * The caller must supply both extras; the title is also used as the page header, as the form's
     * title field and as the approval type sent to the next screen.
     */
    public static final String EXTRA_DETAIL_ID = "detail_id"; // 待加载的草稿id
    public static final String EXTRA_TITLE = "title";

    /**
     * Starts as the intent value and is replaced by the id returned from a successful draft save,
     * so a second save and the Next data carry the new id.
     */
    private String mDetailId; // 加载的草稿的id

    private String mTitle;

    /**
     * mCode, mTplId and mSys come from the "tpl" object of the load response and are sent back
     * unchanged by getFormJsonData as formCode, formTemplateId and formType.
     */
    private String mCode;
    private String mTplId;
    private int mSys;

    private LoadingDialog mLoadingDialog;
    private ViewStub mDraftOptPanel;
    private Button mSaveDraftBtn, mNextBtn;

    private LinearLayout mContainer;

    /**
     * Set only when the org-specific branch of initFormViewWithDetail builds one of the two photo
     * elements; in every other case it stays null and initPicView is never called.
     */
    private GridView gvPic;// 照片墙
    /**
     * Adapter positions list photosList first and then files, so position minus photosList.size()
     * gives the index into files.
     */
    private List<FileDetail> photosList = new ArrayList<>();
    private File[] files = new File[0];

    /**
     * uploadPhotosUri is the staging folder that holds compressed images, re-listed by loadPhotos
     * and emptied in onDestroy; photoPath holds the raw camera or album copy before compression.
     */
    private String uploadPhotosUri = FileUtil.getFilesRootUri() + "/MobileOffice/ApprovalPhotos";
    private String photoPath = FileUtil.getFilesRootUri() + "/MobileOffice/Photos";

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mDisplayImageOptions;

    /**
     * Filled only as a side effect of getFormJsonData from two fixed element ids, so the Next
     * button reads them only after serialising the form.
     */
    private String mType = "";
    private String mReason = "";

    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);
        // Must be read before loading starts, because getLoadConfig sends this id as detailId.
        this.mDetailId = getIntent().getStringExtra(EXTRA_DETAIL_ID);
        this.mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        setLeftTitle(mTitle);

    }

    /**
     * The returned config carries the header text (title plus the apply suffix), the fetch URL,
     * and params with the draft id, an empty fileType, approval mode and the login org number.
     */
    @Override
    protected LoadConfig getLoadConfig() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("detailId", mDetailId);
        params.put("fileType", "");
        params.put("mode", "approval");// 审批流程
        params.put("orgNo", LoginMessage.getOrgNo());
        return new LoadConfig(mTitle + "申请", "", AppConfig.NetWork.URI_FETCH_ORG_FROM_DETAIL, params);
    }

    /**
     * The layout is set only here, after the response has arrived, so every findViewById in this
     * class must run after this point.
     */
    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject response) throws Exception {
        setContentView(R.layout.activity_approval_input);
        setLeftTitle(mTitle);
        mLoadingDialog = new LoadingDialog(this);

        mContainer = (LinearLayout) findViewById(R.id.container);
        // Server photos with an empty or failing URL fall back to the default head icon, and
        // loaded images are cached on disk.
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_list_head_default) // resource
                .showImageOnFail(R.mipmap.ic_list_head_default) // resource or drawable uri
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())// default

                .build();
        // The buttons are wired before the form is built; both steps use mContainer, which is
        // looked up just above.
        initFormPanel();
        initFormViewWithDetail(response);
    }

    /**
     * The stub is inflated here once per load, and the two buttons only exist in the view tree
     * after that inflate.
     */
    private void initFormPanel() {
        mDraftOptPanel = (ViewStub) findViewById(R.id.draft_opt_panel);
        mDraftOptPanel.inflate();

        mSaveDraftBtn = (Button) findViewById(R.id.btn_save_draft);
        mSaveDraftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each save is gated by the same validation as Next, so a draft can't be stored
                // with a failing required field.
                if (!validateForm()) {
                    return;
                }
                try {
                    // The whole form is posted as one string under formJsonData;
                    // SaveDraftResponseListener shows a loading dialog and updates mDetailId from
                    // the reply.
                    String jsonData = getFormJsonData();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("formJsonData", jsonData);
                    JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_SAVE_DRAFT, params,
                            new SaveDraftResponseListener());
                    Netroid.addRequest(request);

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.toast(ApplyInputLoadDraftWithdrawActivity.this, "表单处理异常！");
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
                // getFormJsonData has to run before the category check below, because it is what
                // sets mType and mReason.
                String formJsonData = null;
                try {
                    formJsonData = getFormJsonData();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.toast(ApplyInputLoadDraftWithdrawActivity.this, R.string.process_form_fail);
                    return;
                }
                // When the category value equals that exact text, an empty reason blocks Next,
                // even where initFormViewWithDetail has made the reason element optional for one
                // org.
                if ("离泉、离闽".equals(mType)) {
                    if (StringUtils.isNull(mReason)) {
                        ToastUtil.toast(ApplyInputLoadDraftWithdrawActivity.this, "请填写请假原因");
                        return;
                    }
                }
                // Nothing is saved here; the next screen only receives the title and the
                // serialised form.
                Intent nextIntent = new Intent(ApplyInputLoadDraftWithdrawActivity.this, ApprovalChooseFlowActivity.class);
                nextIntent.putExtra("approval_type", mTitle);
                nextIntent.putExtra("form_data", formJsonData);
                startActivity(nextIntent);
            }
        });

    }

    /**
     * @Title: validateForm
     * @Description: 验证表单元素合法性
     */
    private boolean validateForm() {
        // Only WriteInput tags are validated, in container order, and the first failure shakes its
        // view and stops. Start and end times are taken from inputs whose titles contain the start
        // or end time text; if several match, the last one wins.
        String startTime = "";
        String endTime = "";
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            FormInput tag = (FormInput) mContainer.getChildAt(i).getTag(R.id.input);
            if (tag != null && tag instanceof WriteInput) {
                WriteInput writeInput = (WriteInput) tag;
                if (!writeInput.validate()) {
                    ToastUtil.shakeAndToast(this, writeInput.getInvalidShakeView(), writeInput.getInvalidMsg());
                    return false;
                }
                if (tag.getFormTplEle().getTitle().contains("开始时间")) {
                    startTime = tag.getValue();
                }
                if (tag.getFormTplEle().getTitle().contains("结束时间")) {
                    endTime = tag.getValue();
                }
            }
        }
        // The times are compared only when a start time was found, both parsed with the yyyy-MM-dd
        // HH:mm:ss pattern; for example, a start of 10:00:00 and an end of 09:00:00 on the same
        // day is rejected.
        if (!"".equals(startTime)) {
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
     * @throws Exception
     */
    private String getFormJsonData() throws Exception {
        // The header fields identify the draft, org, template and applicant, and items holds one
        // entry per input.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("detailId", mDetailId);
            jsonObj.put("orgId", UserInfo.getOrgId());
            jsonObj.put("formType", mSys);
            jsonObj.put("formTemplateId", mTplId);
            jsonObj.put("formCode", mCode);
            jsonObj.put("title", mTitle);
            jsonObj.put("proposer", UserInfo.getUserInfo().getName());
            jsonObj.put("proposerEmployeeId", UserInfo.getEmployeeId());// 申请人
            JSONArray jsonItemsArr = new JSONArray();
            // The array is attached before it is filled; org.json keeps the reference, so items
            // added in the loop still appear in the output.
            jsonObj.put("items", jsonItemsArr);
            // Every tagged child is included, hidden (GONE) ones as well; spacer views carry no
            // tag and are skipped.
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                FormInput input = (FormInput) mContainer.getChildAt(i).getTag(R.id.input);
                if (input != null) {
                    JSONObject item = new JSONObject();
                    item.put("formElementId", input.getFormTplEle().getOpId());
                    item.put("value", input.getValue());
                    item.put("title", input.getFormTplEle().getTitle());
                    jsonItemsArr.put(item);
                    // 类别
                    if ("b04e25cd83ee4e7f8da769a257f10694".equals(input.getFormTplEle().getOpId())) {
                        mType = input.getValue();
                    }
                    // 原因
                    if ("ff313a48aecc4f74be0f5254fbf55ddf".equals(input.getFormTplEle().getOpId())) {
                        mReason = input.getValue();
                    }
                }
            }
            // Items appear in the same order as the views in mContainer, which follows the
            // template element order.
            return jsonObj.toString();
        } catch (Exception e) {
            // Any failure is passed on unchanged, so each button handler shows its own toast.
            throw e;
        }
    }

    /**
     * 根据加载的表单模板与草稿数据初始化表单
     */
    private void initFormViewWithDetail(JSONObject response) {
        // 初始化表单
        try {
            // A missing key anywhere in data, tpl, detail, photos or items throws JSONException,
            // which is caught at the end. The form then stays partly built, and the user gets no
            // message.
            JSONObject data = response.getJSONObject("data");
            // markd 表单源信息
            JSONObject tplInfo = data.getJSONObject("tpl");
            mTplId = tplInfo.getString("opId");
            mCode = tplInfo.getString("code");
            mSys = tplInfo.getInt("sys");
            // markd 表单数据
            JSONObject detailInfo = data.getJSONObject("detail");
            // 照片墙
            JSONArray zpArr = data.getJSONArray("photos");
            // Each photo entry must have opId and localRelativePath; the path is later given to
            // the image loader as the URL to show.
            for(int i = 0;i < zpArr.length(); i++){
                JSONObject zpObj = zpArr.getJSONObject(i);

                String opId = zpObj.getString("opId");
                String url = zpObj.getString("localRelativePath");
                FileDetail fileDetail = new FileDetail();
                fileDetail.setOpId(opId);
                fileDetail.setLocalRelativePath(url);
                photosList.add(fileDetail);
            }

            // 表单元素列表
            JSONArray elesArr = tplInfo.getJSONArray("eles");
            // The order of this list decides the order of views in mContainer and so the order of
            // serialised items.
            List<FormTplEle> eles = JsonUtil.toBeanList(elesArr, FormTplEle.class);
            // markd 以及实现表单数据回填
            mContainer.removeAllViews();
            for (int i = 0; i < eles.size(); i++) {
                FormTplEle ele = eles.get(i);

                // markd 表单空行
                if (ele.getCut() == 1) {
                    // When an element has cut set to 1, a transparent 10dp spacer goes before it;
                    // the spacer has no input tag, so validation and serialisation ignore it.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelOffset(R.dimen.distance_10dp));
                    View shim = new View(ApplyInputLoadDraftWithdrawActivity.this);
                    shim.setBackgroundResource(R.color.none);
                    shim.setLayoutParams(lp);
                    mContainer.addView(shim);
                }

                // markd 表单要素
                if("qzrmyy".equals(LoginMessage.getOrgNo())){
                    if ("0239ad5d33df4762aa0e78c8475eb2a7".equals(ele.getOpId())
                        || "9abea3535bc34679a86e581a56a08973".equals(ele.getOpId())
                        || "ff313a48aecc4f74be0f5254fbf55ddf".equals(ele.getOpId())
                    ) {
                        ele.setRequired(false);
                    }
                    // 强制显示该元素
                    if ("4ffe90f7d61943b0b361d9cb9f180d4e".equals(ele.getOpId())) {
                        ele.setShow(true);
                    }

                    // The flag changes above are made on the same element object given to the
                    // builder.
                    FormInput input = FormInputBuilder.build(this, ele);
                    // Hidden elements are still added, only set to GONE, so they keep their tag
                    // and still take part in validation and serialisation.
                    if (!input.getFormTplEle().isShow()) {
                        input.getFormInputView().setVisibility(View.GONE);
                    }
                    mContainer.addView(input.getFormInputView());

                    // 照片墙元素
                    if ("9b3d851d79594288ab5bfb05213ce158".equals(input.getFormTplEle().getOpId()) ||
                            "165bdfbd5f504fa488241e5647e3514d".equals(input.getFormTplEle().getOpId())) {
                        // If both photo element ids are present, the later one replaces gvPic and
                        // initPicView runs again on the new grid.
                        gvPic = input.getPicEle();

                        initPicView();
                    }

                }else{
                    // 跳过照片墙元素
                    if ("9b3d851d79594288ab5bfb05213ce158".equals(ele.getOpId()) ||
                            "165bdfbd5f504fa488241e5647e3514d".equals(ele.getOpId())) {
                        continue;
                    }

                    FormInput input = FormInputBuilder.build(this, ele);
                    if (!input.getFormTplEle().isShow()) {
                        input.getFormInputView().setVisibility(View.GONE);
                    }
                    mContainer.addView(input.getFormInputView());
                }
            }
            // markd 回填表单数据
            JSONArray itemsArr = detailInfo.getJSONArray("items");
            for (int i = 0; i < itemsArr.length(); i++) {
                JSONObject itemObj = itemsArr.getJSONObject(i);
                for (int j = 0; j < mContainer.getChildCount(); j++) {
                    Object tag = mContainer.getChildAt(j).getTag(R.id.input);
                    if (tag != null) {
                        FormInput input = (FormInput) tag;
                        if (input.getFormTplEle().getOpId().equals(itemObj.getString("formElementId"))) {
                            input.setValue(itemObj.getString("value"));
                            break;
                        }
                    }
                }
            }
            logger.debug("eles==" + eles);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * @Title: initPicView
     * @Description: 初始化gridview组件的相关配置信息
     */
    private void initPicView() {
        // The last position is always the add tile and opens the source dialog. A server photo
        // sends its URL with an empty file, a local image sends its path with an empty URL, and
        // the viewer is opened for result with request code 3002.
        gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == (parent.getCount() - 1)) {
                    choosePhotoTypeDialog();
                } else {
                    Intent it = new Intent();
                    it.setClass(ApplyInputLoadDraftWithdrawActivity.this, AssetUploadImageActivity.class);
                    if(position < photosList.size()){
                        it.putExtra("file", "");
                        it.putExtra("fileUrl", photosList.get(position).getLocalRelativePath());
                    }else {
                        int index = position - photosList.size();

                        it.putExtra("file", files[index].getPath());
                        it.putExtra("fileUrl", "");
                    }
                    it.putExtra("edit", "1");
                    startActivityForResult(it, 3002);
                }
            }
        });
        gvPic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on any tile except the add tile asks for deletion, and returning
                // true consumes the event so the click handler doesn't also fire.
                if (position != (parent.getCount() - 1)) {
                    deleteDialog(position);
                }
                return true;
            }
        });

        loadPhotos();
    }

    /**
     * @Title: loadPhotos
     * @Description: 从本地加载待上传的照片
     */
    private void loadPhotos() {

        // The staging folder is listed again on each call and a fresh adapter is set, so added or
        // deleted files show without notifyDataSetChanged.
        files = new File(uploadPhotosUri).listFiles();

        myAdapter = new MyAdapter(photosList, files);
        gvPic.setAdapter(myAdapter);
    }

    private MyAdapter myAdapter;

    /**
     * Example: with 2 server photos and 3 local files, getCount is 6; positions 0 and 1 are server
     * photos, 2 to 4 are files[0] to files[2], and 5 is the add tile.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<FileDetail> photosList;
        private File[] files;

        private MyAdapter(List<FileDetail> photosList,File[] files) {
            this.photosList = photosList;
            this.files = files;
            inflater = LayoutInflater.from(ApplyInputLoadDraftWithdrawActivity.this);
        }

        @Override
        public int getCount() {
            int count = photosList.size() + files.length;
            // One extra tile is always added, so an empty grid still shows the add tile.
            return count == 0 ? (count + 1) : (count + 1);
        }

        @Override
        public Object getItem(int position) {
            if (position < photosList.size()) {
                return photosList.get(position);
            } else {
                return files[position - photosList.size()];
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and the image is set again on every call so a reused view
            // never keeps a stale picture.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_asset_upload, parent, false);
            }
            ImageView imgv = (ImageView) convertView.findViewById(R.id.imgv_item_asset_upload);
            if (position < photosList.size()) {
                String url = photosList.get(position).getLocalRelativePath();
                mImageLoader.displayImage(url, imgv, mDisplayImageOptions);
            } else {
                int index = position - photosList.size();
                // An index equal to files.length is the add tile.
                if(index < files.length){
                    imgv.setImageURI(Uri.fromFile(files[index]));
                }else{
                    imgv.setImageResource(R.mipmap.ic_members_add);
                }
            }
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {//Activity销毁时候回调
        super.onDestroy();

        // Staged images are removed when the screen goes away, so they don't show up the next time
        // a draft is opened.
        FileUtil.clearFolderAndFile(new File(uploadPhotosUri));
    }




    /**
     * Scales the source image, writes it into the staging folder under the same file name
     * (overwriting any earlier one), compresses it there passing 200, and registers it with the
     * gallery. Returns null on IOException, which callers treat like a missing file.
     */
    private File compressImage(String file) {
        File compressedFile = null;

        Bitmap bitmap;
        try {
            bitmap = PictureUtil.getSmallBitmap(file);// 生成比例压缩的图片

            File imgFile = new File(file);
            String fileName = imgFile.getName();

            compressedFile = new File(uploadPhotosUri, fileName);

            if (!compressedFile.exists()) {// markd 如果图片不存在则新建缓存图片文件
                compressedFile.createNewFile();
            }

            BitmapCompressor.compressBitmap(bitmap, 200, compressedFile);

            // 将保存的图片添加到图库中
            PictureUtil.galleryAddPic(this, compressedFile.getAbsolutePath());

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return compressedFile;
    }

    /**
     * Only local images are deleted: with 2 server photos, position 3 gives index 1 and removes
     * files[1], while a server photo (negative index) is left alone and the grid is just reloaded.
     */
    public void deleteDialog(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("是否删除该照片");
        builder.setTitle("提示！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();// 对话框消失

                // 本地照片排在已上传照片之后
                int index = position - photosList.size();
                if (index >= 0) {
                    files[index].delete();
                }

                loadPhotos();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {//
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();// 对话框消失
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();// 展示对话框
    }

    /**
     * Both options first set mUrl to a new timestamped jpg path under photoPath; onActivityResult
     * later reads mUrl to find the image, so it must be set before the other app is launched.
     */
    private void choosePhotoTypeDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(contentView);
        builder.setTitle("选择方式");
        final AlertDialog dialog = builder.create();

        TextView captureTv = (TextView) contentView.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView albumTv = (TextView) contentView.findViewById(R.id.tv_dialog_asset_upload_type_album);

        captureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mUrl = photoPath + "/" + System.currentTimeMillis() + ".jpg";

                // android 7.0系统解决拍照的问题
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mUrl)));
                } else {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ApplyInputLoadDraftWithdrawActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(mUrl)));
                }
                startActivityForResult(intent, RESULT_FROM_CAPTURE);
                dialog.dismiss();
            }
        });

        albumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For the album, mUrl is only the copy target; the picked image is copied there in
                // onActivityResult.
                mUrl = photoPath + "/" + System.currentTimeMillis() + ".jpg";
                Intent it = new Intent(Intent.ACTION_PICK);
                it.setType("image/*");
                startActivityForResult(it, RESULT_FROM_MEDIA_STORE);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * These request codes, together with 3002 for the image viewer, are how onActivityResult tells
     * the three launches apart.
     */
    private static final int RESULT_FROM_CAPTURE = 3001;
    private static final int RESULT_FROM_MEDIA_STORE = 3003;
    private String mUrl;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For capture, the camera has written to mUrl, which is then compressed into the staging
        // folder, and the grid is reloaded only if the result exists.
        if (requestCode == RESULT_FROM_CAPTURE && resultCode == RESULT_OK) {

            // 照片压缩方法
            File compressedFile = compressImage(mUrl);

            if (compressedFile == null || !compressedFile.exists()) {
                ToastUtil.toast(ApplyInputLoadDraftWithdrawActivity.this, "文件不存在");
            } else {

                loadPhotos();
            }
        } else if (requestCode == RESULT_FROM_MEDIA_STORE && resultCode == RESULT_OK) {

            // For the album, the returned content URI is turned into a file path, the file is
            // copied to mUrl, and it then follows the same compression path as capture.
            String realPathFromUri = FileUtil.getRealPathFromUri(this, data.getData());

            FileUtil.CopySdcardFile(realPathFromUri, mUrl);

            File compressedFile = compressImage(mUrl);

            if (compressedFile == null || !compressedFile.exists()) {
                ToastUtil.toast(ApplyInputLoadDraftWithdrawActivity.this, "文件不存在");
            } else {

                loadPhotos();
            }
        } else if (requestCode == 3002 && resultCode == RESULT_CANCELED) {
            loadPhotos();
        }
    }


    /**
     * The loading dialog is shown before the save request and closed when it ends, whether it
     * succeeds or fails. On success, a true "success" flag means "data" holds the saved draft id;
     * otherwise the server's "msg" is shown. A reply that can't be parsed is only logged.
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
            ToastUtil.toast(ApplyInputLoadDraftWithdrawActivity.this, R.string.warn_request_fail);
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                boolean success = response.getBoolean("success");
                if (success) {
                    // markd 保存成功
                    mDetailId = response.getString("data");
                    ToastUtil.toast(ApplyInputLoadDraftWithdrawActivity.this, "保存草稿成功！");
                } else {
                    String msg = response.getString("msg");
                    ToastUtil.toast(ApplyInputLoadDraftWithdrawActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
