/*
 * Shows one submitted approval document. It picks a server request from the org number and the
 * title, then builds the screen from the returned template, field values, photos and approval
 * history. onPreLoad copies the intent extras into fields that getLoadConfig and the build step
 * read, so it has to run before them. onLoadFinish inflates the layout, prepares the image options
 * and passes the response to initFormViewWithDetail. That method fills mContainer in order: a
 * status header, one FormInput row per template element, then a flow-history view. For org
 * "qzrmyy" the picture element gets a GridView backed by photosList, the list the parsed photos
 * were added to.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.mobilehrp.bean.FileDetail;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.upload.AssetUploadImageActivity;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.FlowRecord;
import com.sydanix.mobileoffice.data.FormTplEle;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInput;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInputBuilder;
import com.sydanix.mobileoffice.util.ChineseCharComp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalInputCatActivity extends LoadingBaseActivity {

    private LinearLayout mContainer;
    /**
     * Comparator that sets the order in which template elements become rows in mContainer.
     */
    private ChineseCharComp comp = new ChineseCharComp();

    /**
     * 单据明细id
     */
    public static final String EXTRA_DETAIL_ID = "detail_id";
    /**
     * 标题
     */
    public static final String EXTRA_TITLE = "title";
    private String mDetailId;
    private String mTitle;
    /**
     * Approval state from the "status" extra, 0 when the extra is absent. It chooses the header
     * text, and values 2 or 3 add a badge.
     */
    private int status;
    private String empGuid;
    private String executionId;
    private String formUrl;
    private String taskId;
    private GridView gvPic;
    private MyAdapter myAdapter;
    /**
     * Filled from the response's "photos" array. MyAdapter holds this same list by reference, so
     * the grid shows whatever the list contains and a tapped grid position indexes it directly.
     */
    private List<FileDetail> photosList = new ArrayList<>();

    /**
     * Reads every extra into fields before the request is built; getLoadConfig and the
     * view-building code depend on mTitle, executionId, mDetailId and status set here.
     */
    @Override
    protected void onPreLoad(Bundle savedInstanceState) {
        super.onPreLoad(savedInstanceState);
        mDetailId = getIntent().getStringExtra(EXTRA_DETAIL_ID);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        status = getIntent().getIntExtra("status", 0);
        empGuid = getIntent().getStringExtra("empGuid");
        executionId = getIntent().getStringExtra("executionId");
        formUrl = getIntent().getStringExtra("formUrl");
        taskId = getIntent().getStringExtra("taskId");
        setLeftTitle(mTitle);
    }

    @Override
    protected LoadConfig getLoadConfig() {
        Map<String, Object> params = new HashMap<>();

        // Org "11" uses the OA detail request keyed by executionId unless the title contains 补卡.
        // Every other case uses the form-detail request keyed by mDetailId, including 补卡 titles in
        // org "11". Example: org "11" with title 请假 takes the first branch; org "11" with title
        // 补卡申请 takes the second.
        if ("11".equals(LoginMessage.getOrgNo()) && !mTitle.contains("补卡")) {
            //手机_OA单据详情_1
            params.put("orgNo", LoginMessage.getOrgNo());
            params.put("executionId", executionId);
            params.put("skey", "YOUR_SKEY");
            return new LoadConfig(mTitle + "详情", "", AppConfig.NetWork.URI_GET_OA_DOC_APPLY_DETAIL_1, params);

        } else {
            params.put("detailId", mDetailId);
            params.put("fileType", "");
            params.put("mode", "approval");
            params.put("orgNo", LoginMessage.getOrgNo());
            return new LoadConfig(mTitle + "单", "", AppConfig.NetWork.URI_FETCH_ORG_FROM_DETAIL, params);
        }

    }

    /**
     * Built in onLoadFinish and read by MyAdapter.getView.
     */
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    @Override
    protected void onLoadFinish(Bundle savedInstanceState, JSONObject jsonObject) throws Exception {
        // The layout is inflated only after the response arrives, so mContainer exists only from
        // this point on.
        setContentView(R.layout.activity_approval_input);
        setLeftTitle(mTitle);

        mContainer = (LinearLayout) findViewById(R.id.container);

        // Built before initFormViewWithDetail runs, because that call may attach the photo grid
        // whose cells use these options. Empty URIs and failed loads show the default head icon.
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_list_head_default)
                .showImageOnFail(R.mipmap.ic_list_head_default).cacheOnDisk(true).displayer(new SimpleBitmapDisplayer())
                .build();
        initFormViewWithDetail(jsonObject);
    }

    /**
     * 加载详情,并显示
     *
     * @param jsonObject 返回的json数据
     */
    private void initFormViewWithDetail(JSONObject jsonObject) {
        // Any JSONException, including one from a missing required key, is caught at the end. The
        // screen then keeps whatever views were added before the failing step.
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject tpl = data.getJSONObject("tpl");
            JSONObject detail = data.getJSONObject("detail");
            // 图片list
            JSONArray photosJson = null;
            // "photos" is optional. When the key is absent an empty array is used and the grid
            // gets no cells.
            if (data.has("photos")) {
                photosJson = data.getJSONArray("photos");
            } else {
                photosJson = new JSONArray();
            }
            for (int i = 0; i < photosJson.length(); i++) {
                JSONObject json = photosJson.getJSONObject(i);
                String opId = json.getString("opId");
                String localRelativePath = json.getString("localRelativePath");
                FileDetail fileDetail = new FileDetail();
                fileDetail.setOpId(opId);
                fileDetail.setLocalRelativePath(localRelativePath);
                photosList.add(fileDetail);
            }
            // Each element key read below is required: the getX calls throw JSONException when a
            // key is absent, which stops the whole build.
            JSONArray elesJson = tpl.getJSONArray("eles");
            List<FormTplEle> eles = new ArrayList<>();
            for (int i = 0; i < elesJson.length(); i++) {
                JSONObject json = elesJson.getJSONObject(i);
                String opId = json.getString("opId");
                String labelIcon = json.getString("labelIcon");
                String hint = json.getString("hint");
                String title = json.getString("title");
                String data01 = json.getString("data01");
                String data02 = json.getString("data02");
                String data03 = json.getString("data03");
                int category = json.getInt("category");
                int type = json.getInt("type");
                int sort = json.getInt("sort");
                int cut = json.getInt("cut");
                Boolean required = json.getBoolean("required");
                Boolean show = json.getBoolean("show");
                FormTplEle ele = new FormTplEle();
                ele.setOpId(opId);
                ele.setLabelIcon(labelIcon);
                ele.setHint(hint);
                ele.setTitle(title);
                ele.setData01(data01);
                ele.setData02(data02);
                ele.setData03(data03);
                ele.setCategory(category);
                ele.setType(type);
                ele.setSort(sort);
                ele.setCut(cut);
                ele.setRequired(required);
                ele.setShow(show);
                // For org "qzrmyy" one fixed element id is made visible, whatever its show flag
                // says.
                if ("4ffe90f7d61943b0b361d9cb9f180d4e".equals(opId) && "qzrmyy".equals(LoginMessage.getOrgNo())) {
                    ele.setShow(true);
                }
                eles.add(ele);
            }
            // Sorting happens before any row is built, so the container order follows the
            // comparator and not the order of the server array.
            Collections.sort(eles, comp);
            // Clears earlier children so the header row is the first child of mContainer.
            mContainer.removeAllViews();
            LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lay.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.distance_10dp));
            // Header row: a weighted text column on the left with the status and apply time, and
            // an optional badge on the right.
            LinearLayout root = new LinearLayout(this);
            root.setPadding(getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0, getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0);
            root.setBackgroundColor(getResources().getColor(R.color.white));
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.distance_90dp));
            root.setLayoutParams(lay);
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            LinearLayout l = new LinearLayout(this);
            l.setOrientation(LinearLayout.VERTICAL);
            l.setLayoutParams(textLayoutParams);

            LinearLayout.LayoutParams stateParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tvState = new TextView(this);
            // Example: status 1 shows 审批中, status 2 shows 审批通过, and 0, 3 or any other value shows
            // 审批终止.
            if (status == 1) {
                tvState.setText("审批中");
            } else if (status == 2) {
                tvState.setText("审批通过");
            } else {
                tvState.setText("审批终止");
            }
            tvState.setTextColor(getResources().getColor(R.color.main_text));
            tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_32px));
            tvState.setTypeface(Typeface.DEFAULT_BOLD);
            tvState.setLayoutParams(stateParams);
            l.addView(tvState);

            LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            timeParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.distance_8dp), 0, 0);
            // Final so it can be filled later, when item values are matched. It stays empty if no
            // item matches a category-0 element whose title contains 时间.
            final TextView tvTime = new TextView(this);
            tvTime.setTextColor(getResources().getColor(R.color.main_text_unchecked));
            tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_24px));
            tvTime.setLayoutParams(timeParams);
            l.addView(tvTime);
            root.addView(l);

            // Only statuses 2 and 3 get a badge: 2 gets the success icon and 3 the failure icon. A
            // status of 0 shows 审批终止 with no badge.
            if (status == 2 || status == 3) {
                LinearLayout.LayoutParams badgeLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setLayoutParams(badgeLayoutParams);

                LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ImageView img = new ImageView(this);
                if (status == 2) {
                    img.setBackgroundResource(R.mipmap.ic_approval_success);
                } else {
                    img.setBackgroundResource(R.mipmap.ic_approval_fail);
                }
                img.setLayoutParams(badgeParams);
                ll.addView(img);
                root.addView(ll);
            }

            mContainer.addView(root);

            for (int i = 0; i < eles.size(); i++) {
                FormTplEle ele = eles.get(i);
                // Builds the row for one element. Rows whose show flag is false are kept with GONE
                // visibility instead of being skipped, so their values can still be matched below.
                FormInput in = FormInputBuilder.build(this, ele, false);
                if (!in.getFormTplEle().isShow()) {
                    in.getFormInputView().setVisibility(View.GONE);
                }
                // For "qzrmyy" every row is added, and the two fixed picture element ids also get
                // the photo grid. Other orgs leave those two rows out entirely, so no grid is set
                // up for them.
                if ("qzrmyy".equals(LoginMessage.getOrgNo())) {
                    // The last element row gets extra top and bottom padding. setPadding replaces
                    // any padding the row already had, including its left and right.
                    if (i == eles.size() - 1) {
                        in.getFormInputView().setPadding(0, getResources().getDimensionPixelOffset(R.dimen.distance_20dp), 0, getResources().getDimensionPixelOffset(R.dimen.distance_20dp));
                    }
                    mContainer.addView(in.getFormInputView());
                    if ("9b3d851d79594288ab5bfb05213ce158".equals(in.getFormTplEle().getOpId())
                            || "165bdfbd5f504fa488241e5647e3514d".equals(in.getFormTplEle().getOpId())) {
                        // gvPic must be assigned before initPicView, which uses it at once.
                        gvPic = in.getPicEle();
                        initPicView();
                    }

                } else {

                    if (i == eles.size() - 1) {
                        in.getFormInputView().setPadding(0, getResources().getDimensionPixelOffset(R.dimen.distance_20dp), 0, getResources().getDimensionPixelOffset(R.dimen.distance_20dp));
                    }
                    if ("9b3d851d79594288ab5bfb05213ce158".equals(ele.getOpId())
                            || "165bdfbd5f504fa488241e5647e3514d".equals(ele.getOpId())) {
                    } else {
                        mContainer.addView(in.getFormInputView());
                    }
                }
            }
            // Each item is matched by walking mContainer's children and reading the FormInput
            // stored under tag R.id.input. The header, the flow view and rows that were never
            // added have no match, so items for them are skipped without error. The break sets
            // only the first matching row for each item.
            JSONArray itemsJson = detail.getJSONArray("items");
            for (int i = 0; i < itemsJson.length(); i++) {
                JSONObject json = itemsJson.getJSONObject(i);
                for (int j = 0; j < mContainer.getChildCount(); j++) {
                    FormInput input = (FormInput) mContainer.getChildAt(j).getTag(R.id.input);
                    if (input != null && input.getFormTplEle().getOpId().equals(json.getString("formElementId"))) {
                        // A category-0 element whose title contains 时间 also fills the header time.
                        // If several items match, the last one processed sets the text.
                        if (input.getFormTplEle().getCategory() == 0 && input.getFormTplEle().getTitle().contains("时间")) {
                            tvTime.setText("申请时间：" + json.getString("value"));
                        }
                        input.setValue(json.getString("value"));
                        break;
                    }
                }
            }

            JSONArray flowNodeRecordsJson = detail.getJSONArray("flowNodeRecords");
            List<FlowRecord> flowNodeRecords = new ArrayList<>();
            // Walks the array backwards, so flowNodeRecords holds the server records in reverse
            // order. Example: [A, B, C] becomes [C, B, A].
            for (int i = flowNodeRecordsJson.length() - 1; i >= 0; i--) {
                JSONObject json = flowNodeRecordsJson.getJSONObject(i);
                // A null or empty-string checkTime or checkResult becomes null instead of reaching
                // getLong or getInt, which would throw on an empty string.
                Long checkTime = json.isNull("checkTime") || "".equals(json.getString("checkTime")) ? null : json.getLong("checkTime");
                Integer checkResult = json.isNull("checkResult") || "".equals(json.getString("checkResult")) ? null : json.getInt("checkResult");
                String checker = (json.isNull("checker")) ? null : json.getString("checker");
                String checkerIconUrl = json.isNull("checkerIconUrl") ? null : json.getString("checkerIconUrl");
                String checkSuggest = json.isNull("checkSuggest") ? null : json.getString("checkSuggest");

                FlowRecord flowNodeRecord = new FlowRecord();
                flowNodeRecord.setCheckTime(checkTime);
                flowNodeRecord.setCheckResult(checkResult);
                flowNodeRecord.setChecker(checker);
                flowNodeRecord.setCheckerIconUrl(checkerIconUrl);
                flowNodeRecord.setCheckSuggest(checkSuggest);
                flowNodeRecords.add(flowNodeRecord);
            }
            // No history view is added when the array is empty.
            if (!flowNodeRecords.isEmpty()) {
                View flowView = FormInputBuilder.buildFlowNodeView(this, flowNodeRecords);
                mContainer.addView(flowView);
            }
            logger.debug("eles==" + eles);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs gvPic already set. A tap opens AssetUploadImageActivity with the tapped photo's path.
     * The position indexes photosList directly because the adapter is backed by that same list.
     */
    private void initPicView() {
        gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(ApprovalInputCatActivity.this, AssetUploadImageActivity.class);
                intent.putExtra("file", "");
                intent.putExtra("fileUrl", photosList.get(position).getLocalRelativePath());
                intent.putExtra("edit", "0");
                startActivityForResult(intent, 3002);
            }
        });
        loadPhotos();
    }

    private void loadPhotos() {
        // A new adapter is created on each call, wrapping the shared photosList rather than a copy
        // of it.
        myAdapter = new MyAdapter(photosList);
        gvPic.setAdapter(myAdapter);

    }

    /**
     * Grid adapter for the photo element. Each cell shows the image at a FileDetail's
     * localRelativePath.
     */
    private class MyAdapter extends BaseAdapter {
        private List<FileDetail> files;
        private LayoutInflater inflater;

        private MyAdapter(List<FileDetail> files) {
            this.files = files;
            inflater = LayoutInflater.from(ApprovalInputCatActivity.this);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when one is passed in. The image is rebound on every call, so
            // a reused cell never keeps an earlier photo.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_asset_upload, parent, false);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.imgv_item_asset_upload);
            String localRelativePath = files.get(position).getLocalRelativePath();
            // Relies on mDisplayImageOptions set in onLoadFinish; empty paths and failed loads
            // fall back to the default icon.
            mImageLoader.displayImage(localRelativePath, iv, mDisplayImageOptions);
            return convertView;
        }
    }

}
