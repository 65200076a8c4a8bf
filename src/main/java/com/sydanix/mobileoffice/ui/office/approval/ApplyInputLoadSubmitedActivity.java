/*
 * Shows the read-only details of a submitted approval form and lets the applicant withdraw it.
 * onPreLoad reads the intent extras, and getLoadConfig picks one of two endpoints and parameter
 * sets for the base class to load. onLoadFinish then sets the layout, inflates the withdraw panel
 * and passes the response to initFormViewWithDetail. That method parses the photos, template
 * elements, field values and flow records, and builds the status header, one input view per
 * element and the flow view. It then decides whether the withdraw button shows. photosList is
 * filled during parsing and is shared by the picture grid's adapter and its click handler; the
 * withdraw request's result is handled by WithdrawApprovalResponseListener.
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
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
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

/**
 * 展示已提交表单的详情View
 */
public class ApplyInputLoadSubmitedActivity extends LoadingBaseActivity {

	/**
	 * Keys for the detail id and title extras; the other extras in onPreLoad are read by literal
	 * key.
	 */
	public static final String EXTRA_DETAIL_ID = "detail_id";
	public static final String EXTRA_TITLE = "title";

	//排序
	private ChineseCharComp comp = new ChineseCharComp();
	// 表单的View
	private LinearLayout mContainer;

	//显示图片的View
	private GridView gvPic; //图片

	//单据ID
	private String mDetailId;
	//表单标题
	private String mTitle;
	private String formUrl;
	private String empGuid;
	/**
	 * Sent as the record key only when getLoadConfig takes the org "11" branch; formUrl, empGuid
	 * and taskId are only read in onPreLoad.
	 */
	private String executionId;
	private String taskId;

	//单据状态 1:审核中 2:已通过 3:审核终止
	private int status;

	/**
	 * Inflated once in intFormPanelWithDetail; mWithdrawView is the inflated panel, whose
	 * visibility is set after the flow records are parsed.
	 */
	private ViewStub mWithdrawOptPanel;
	private View mWithdrawView;
	private Button mWithdrawBtn;

	//图片相关
	private List<FileDetail> photosList = new ArrayList<>();
	/**
	 * Wraps the same photosList object, so grid positions line up with the indexes the click
	 * handler reads.
	 */
	private MyAdapter myAdapter;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Built in onLoadFinish before the form is built, so it is ready when the adapter's getView
	 * loads images.
	 */
	private DisplayImageOptions mDisplayImageOptions;

	/**
	 * Created in onLoadFinish; the withdraw listener shows it before the request and dismisses it
	 * when the request finishes.
	 */
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onPreLoad(Bundle savedInstanceState) {
		super.onPreLoad(savedInstanceState);
		mDetailId = getIntent().getStringExtra(EXTRA_DETAIL_ID);
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		empGuid = getIntent().getStringExtra("empGuid");
		executionId = getIntent().getStringExtra("executionId");
		formUrl = getIntent().getStringExtra("formUrl");
		taskId = getIntent().getStringExtra("taskId");

		// A missing extra gives 0, which takes every else branch below: no leading icon, no badge
		// and the text "审批终止".
		status = getIntent().getIntExtra("status",0);

		// Set again in onLoadFinish, because setContentView there replaces the layout.
		setLeftTitle(mTitle);
	}

	@Override
	protected LoadConfig getLoadConfig() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Forms for org "11" whose title lacks "补卡" are fetched by executionId from a separate
		// endpoint with a fixed skey. All other forms are fetched by detailId in approval mode.
		// The same condition later hides the withdraw button.
		if("11".equals(LoginMessage.getOrgNo()) && !mTitle.contains("补卡")){
			params.put("orgNo", LoginMessage.getOrgNo());
			params.put("executionId",executionId);
			params.put("skey","ZWNhbnNvZnR3YXJl");
			return new LoadConfig(mTitle + "详情", "",AppConfig.NetWork.URI_GET_OA_DOC_APPLY_DETAIL_1, params);
		}
		params.put("detailId", mDetailId);
		params.put("fileType", "");
		params.put("mode","approval");
		params.put("orgNo", LoginMessage.getOrgNo());
		// 设置标题
		return new LoadConfig(mTitle + "详情", "",
				AppConfig.NetWork.URI_FETCH_ORG_FROM_DETAIL, params);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject jsonObject)
			throws Exception {
		// The layout is set only once data has arrived, so every view looked up below comes from
		// this layout.
		setContentView(R.layout.activity_approval_input);
		setLeftTitle(mTitle);
		mLoadingDialog = new LoadingDialog(ApplyInputLoadSubmitedActivity.this);
		mContainer = (LinearLayout) findViewById(R.id.container);
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_list_head_default)
				.showImageOnFail(R.mipmap.ic_list_head_default)
				.cacheOnDisk(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		// The panel must be inflated first, because initFormViewWithDetail sets mWithdrawView's
		// visibility.
		intFormPanelWithDetail();
		initFormViewWithDetail(jsonObject);
	}

	private void intFormPanelWithDetail() {
		mWithdrawOptPanel = (ViewStub)findViewById(R.id.withdraw_opt_panel);
		// Inflating replaces the stub in the hierarchy, so the buttons are looked up by id
		// afterwards; a stub cannot be inflated a second time.
		mWithdrawOptPanel.inflate();
		mWithdrawView = findViewById(R.id.withdraw_btns);
		mWithdrawBtn = (Button)mWithdrawView.findViewById(R.id.btn_withdraw);
		mWithdrawBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts only detailId, with no confirmation step; the listener handles the dialog,
				// the errors and the navigation.
				Map<String, Object> bodyParams = new HashMap<String, Object>();
				bodyParams.put("detailId", mDetailId);
				JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_WITHDRAW_APPROVAL, bodyParams, new WithdrawApprovalResponseListener());
				Netroid.addRequest(request);
			}
		});
	}

	/**
	 * 根据详情数据构建表单视图，并填入各字段的值及审核记录
	 */
	private void initFormViewWithDetail(JSONObject jsonObject) {

		// A missing key or a wrong type throws JSONException, which is only printed. Building
		// stops there, and the views already added stay on screen.
		try {
			/*
				组织图片数据
			 */
			JSONObject data = jsonObject.getJSONObject("data");

			JSONObject tpl = data.getJSONObject("tpl");

			JSONObject detailObject = data.getJSONObject("detail");
			// data, tpl and detail are required, but photos may be absent, in which case the photo
			// list stays empty.
			JSONArray photosArray;
			//没有图片数组时使用空数组
			if (data.has("photos")) {
				photosArray = data.getJSONArray("photos");
			} else {
				photosArray = new JSONArray();
			}

			// Each photo needs opId and localRelativePath; the path is what the grid displays and
			// what the viewer opens.
			for (int i = 0; i < photosArray.length(); i++) {
				JSONObject item = photosArray.getJSONObject(i);
				String opId = item.getString("opId");
				String localRelativePath = item.getString("localRelativePath");
				FileDetail fileD = new FileDetail();
				fileD.setOpId(opId);
				fileD.setLocalRelativePath(localRelativePath);
				photosList.add(fileD);
			}
			/*
				组织数据
			 */
			JSONArray elesArray = tpl.getJSONArray("eles");

			List<FormTplEle> list = new ArrayList<FormTplEle>();
			for (int i = 0; i < elesArray.length(); i++) {
				// Every key below is read with a strict getter, so one element missing any of them
				// aborts the whole build.
				JSONObject tplEle = elesArray.getJSONObject(i);
				String opId = tplEle.getString("opId");
				String labelIcon = tplEle.getString("labelIcon");
				String hint = tplEle.getString("hint");
				String title = tplEle.getString("title");
				String data01 = tplEle.getString("data01");
				String data02 = tplEle.getString("data02");
				String data03 = tplEle.getString("data03");
				int category = tplEle.getInt("category");
				int type = tplEle.getInt("type");
				int sort = tplEle.getInt("sort");
				int cut = tplEle.getInt("cut");
				Boolean required = tplEle.getBoolean("required");
				Boolean show = tplEle.getBoolean("show");
				FormTplEle formTplEle = new FormTplEle();
				formTplEle.setOpId(opId);
				formTplEle.setLabelIcon(labelIcon);
				formTplEle.setHint(hint);
				formTplEle.setTitle(title);
				formTplEle.setData01(data01);
				formTplEle.setData02(data02);
				formTplEle.setData03(data03);
				formTplEle.setCategory(category);
				formTplEle.setType(type);
				formTplEle.setSort(sort);
				formTplEle.setCut(cut);
				formTplEle.setRequired(required);
				formTplEle.setShow(show);

				// 特定机构下强制显示该字段
				if ("4ffe90f7d61943b0b361d9cb9f180d4e".equals(opId) && "qzrmyy".equals(LoginMessage.getOrgNo())) {
					formTplEle.setShow(true);
				}
				list.add(formTplEle);
			}

			//排序
			Collections.sort(list, comp);

			/*
			界面展示。
			 */
			mContainer.removeAllViews();

			// 表单状态
			LinearLayout.LayoutParams tip_params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tip_params.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.distance_10dp));

			// A horizontal row: an icon (status 1 only), then a text column, then a badge (status
			// 2 or 3 only).
			LinearLayout mTipStatusPanel = new LinearLayout(this);
			mTipStatusPanel.setPadding(getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0, getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0);
			mTipStatusPanel.setBackgroundColor(getResources().getColor(R.color.white));
			mTipStatusPanel.setOrientation(LinearLayout.HORIZONTAL);
			mTipStatusPanel.setGravity(Gravity.CENTER_VERTICAL);
			mTipStatusPanel.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.distance_90dp));
			mTipStatusPanel.setLayoutParams(tip_params);

			if(status == 1){
				//显示前面状态图标。
				LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				LinearLayout icon_container = new LinearLayout(this);
				icon_container.setOrientation(LinearLayout.VERTICAL);
				icon_container.setLayoutParams(icon_params);
				LinearLayout.LayoutParams status_icon_params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				ImageView statusIcon = new ImageView(this);
				statusIcon.setBackgroundResource(R.mipmap.ic_approval_detail_state);
				statusIcon.setLayoutParams(status_icon_params);
				icon_container.addView(statusIcon);
				mTipStatusPanel.addView(icon_container);
			}

			//显示文字
			LinearLayout.LayoutParams status_desc_params = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,1f);
			LinearLayout status_desc_container = new LinearLayout(this);
			status_desc_container.setOrientation(LinearLayout.VERTICAL);
			status_desc_container.setLayoutParams(status_desc_params);
			LinearLayout.LayoutParams status_txt_params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView statusTxt = new TextView(this);
			if(status == 1){
				statusTxt.setText("审批中");
			} else if(status == 2){
				statusTxt.setText("审批通过");
			} else{
				statusTxt.setText("审批终止");
			}
			statusTxt.setTextColor(getResources().getColor(R.color.main_text));
			statusTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.textsize_32px));
			statusTxt.setTypeface(Typeface.DEFAULT_BOLD);
			statusTxt.setLayoutParams(status_txt_params);
			status_desc_container.addView(statusTxt);
			LinearLayout.LayoutParams status_tip_params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			status_tip_params.setMargins(0,getResources().getDimensionPixelOffset(R.dimen.distance_8dp),0,0);
			// Stays empty unless the value-filling loop finds a time field.
			TextView statusTip = new TextView(this);
			statusTip.setTextColor(getResources().getColor(R.color.main_text_unchecked));
			statusTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_24px));
			statusTip.setLayoutParams(status_tip_params);
			status_desc_container.addView(statusTip);
			mTipStatusPanel.addView(status_desc_container);




			if(status == 2 || status == 3) {
				//显示前面状态图标。
				LinearLayout.LayoutParams badge_container_params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				LinearLayout vStatus = new LinearLayout(this);
				vStatus.setOrientation(LinearLayout.VERTICAL);
				vStatus.setLayoutParams(badge_container_params);
				LinearLayout.LayoutParams badge_params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				ImageView badge = new ImageView(this);
				if (status == 2) {
					badge.setBackgroundResource(R.mipmap.ic_approval_success);
				} else {
					badge.setBackgroundResource(R.mipmap.ic_approval_fail);
				}
				badge.setLayoutParams(badge_params);
				vStatus.addView(badge);
				mTipStatusPanel.addView(vStatus);
			}

			mContainer.addView(mTipStatusPanel);

			//传递数据
			for (int i = 0; i < list.size(); i++) {
				FormTplEle e = list.get(i);
				FormInput formInput = FormInputBuilder.build(ApplyInputLoadSubmitedActivity.this, e, false);
				// 设置不显示的view
				if (!formInput.getFormTplEle().isShow()) {
					formInput.getFormInputView().setVisibility(View.GONE);
				}
				// 特定机构下显示图片控件
				if ("qzrmyy".equals(LoginMessage.getOrgNo())) {
					//添加标题栏等信息
					if (i == list.size() - 1) {
						formInput.getFormInputView().setPadding(0, getResources().getDimensionPixelOffset(R.dimen.distance_20dp),
								0, getResources().getDimensionPixelOffset(R.dimen.distance_20dp));
					}
					mContainer.addView(formInput.getFormInputView());

					//添加图片标题栏
					if ("9b3d851d79594288ab5bfb05213ce158".equals(formInput.getFormTplEle().getOpId())
							|| "165bdfbd5f504fa488241e5647e3514d".equals(formInput.getFormTplEle().getOpId())) {
						gvPic = formInput.getPicEle();
						initPicView();
					}
				} else {
					//添加标题栏等信息
					if (i == list.size() - 1) {
						formInput.getFormInputView().setPadding(0, getResources().getDimensionPixelOffset(R.dimen.distance_20dp),
								0, getResources().getDimensionPixelOffset(R.dimen.distance_20dp));
					}
					//如果不是图片信息，则添加到页面上
					if (!"9b3d851d79594288ab5bfb05213ce158".equals(e.getOpId()) && !"165bdfbd5f504fa488241e5647e3514d".equals(e.getOpId())) {
						mContainer.addView(formInput.getFormInputView());
					}
				}
			}
			//填入各字段的值
			JSONArray recordArray = detailObject.getJSONArray("items");
			// For each record, the loop scans the container's children for one whose R.id.input
			// tag has an opId equal to formElementId. The first match gets the value and the scan
			// stops. The status panel and the flow view have no such tag, and records with no
			// matching input are skipped.
			for (int n = 0; n < recordArray.length(); n++) {
				boolean match = false; //是否匹配
				JSONObject record = recordArray.getJSONObject(n);
				for (int j = 0; j < mContainer.getChildCount(); j++) {
					//如果这个是对应的tag
					FormInput input = (FormInput) mContainer.getChildAt(j).getTag(R.id.input);
					if (input != null) {
						if (input.getFormTplEle().getOpId().equals(record.getString("formElementId"))) {
							// Example: a category 0 element titled "申请时间" with value "2-15" also
							// sets the header tip to "申请时间：2-15".
							if(input.getFormTplEle().getCategory() == 0 && input.getFormTplEle().getTitle().contains("时间")){
								statusTip.setText("申请时间：" + record.getString("value"));
							}
							input.setValue(record.getString("value"));
							match = true;
						}
					}
					if (match) {
						//输完值直接跳出循环
						break;
					}
				}

			}
			/*
				审核历史记录填入
			 */
			List<FlowRecord> flowNodeRecords = new ArrayList<FlowRecord>();
			JSONArray flowNodeRecordsArray = detailObject.getJSONArray("flowNodeRecords");
			//反序
			for (int i = flowNodeRecordsArray.length() - 1; i >= 0; i--) {
				JSONObject itemObject = flowNodeRecordsArray.getJSONObject(i);
				// 审核时间
				Long checkTime = (itemObject.isNull("checkTime"))
						|| "".equals(itemObject.getString("checkTime")) ? null
						: itemObject.getLong("checkTime");
				// 审核结果
				Integer checkResult = itemObject.isNull("checkResult")
						|| "".equals(itemObject.getString("checkResult")) ? null
						: itemObject.getInt("checkResult");
				// 审核人
				String checker = itemObject.isNull("checker") ? null
						: itemObject.getString("checker");
				// 审核人头像
				String checkerIconUrl = itemObject
						.isNull("checkerIconUrl") ? null : itemObject
						.getString("checkerIconUrl");
				// 审核意见
				String checkSuggest = itemObject.isNull("checkSuggest") ? null
						: itemObject.getString("checkSuggest");
				FlowRecord flowRecord = new FlowRecord();
				flowRecord.setCheckTime(checkTime);
				flowRecord.setCheckResult(checkResult);
				flowRecord.setChecker(checker);
				flowRecord.setCheckerIconUrl(checkerIconUrl);
				flowRecord.setCheckSuggest(checkSuggest);
				flowNodeRecords.add(flowRecord);
			}

			// With no flow records, neither the flow view nor a withdraw visibility change is
			// applied.
			if(!flowNodeRecords.isEmpty()) {
				View flowView = FormInputBuilder.buildFlowNodeView(ApplyInputLoadSubmitedActivity.this, flowNodeRecords);
				mContainer.addView(flowView);
				//该机构下非补卡单据不显示撤回按钮
				if("11".equals(LoginMessage.getOrgNo()) && !mTitle.contains("补卡")){
					mWithdrawView.setVisibility(View.GONE);
				} else {
					// Example: a single record whose checkResult is null shows the button. With
					// three records, the button shows only if index 1 (the server's second-to-last
					// record) has no checkTime.
					if (flowNodeRecords.size() == 1) {
						if (flowNodeRecords.get(0).getCheckResult() == null) {
							mWithdrawView.setVisibility(View.VISIBLE);
						} else {
							mWithdrawView.setVisibility(View.GONE);
						}
					} else if (flowNodeRecords.size() >= 2) {
						if (flowNodeRecords.get(1).getCheckTime() == null) { //依据第二条数据是否审核过，此时存在两种情况，已审核或者正在审核中
							mWithdrawView.setVisibility(View.VISIBLE);
						} else {
							mWithdrawView.setVisibility(View.GONE);
						}
					} else {
						mWithdrawView.setVisibility(View.GONE);
					}
				}
			}

			// Logs the sorted element list once the whole form has been built.
			logger.debug("eles==" + list);
		} catch(JSONException e){
			e.printStackTrace();
		}
	}

	// 初始化照片的操作界面
	private void initPicView(){
		//点击查看图片
		gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ApplyInputLoadSubmitedActivity.this, AssetUploadImageActivity.class);
				intent.putExtra("file", "");
				intent.putExtra("fileUrl", photosList.get(position).getLocalRelativePath());
				intent.putExtra("edit", "0");
				startActivityForResult(intent, 3002);
			}
		});
		loadPhotos();
	}

	/**
	 * 加载已上传照片
	 */
	private void loadPhotos() {

		// The adapter keeps a reference to photosList rather than a copy of it.
		myAdapter = new MyAdapter(photosList);
		gvPic.setAdapter(myAdapter);
	}

	/**
	 * 照片Adapter
	 */
	private class MyAdapter extends BaseAdapter {
		private List<FileDetail> files;
		private LayoutInflater inflater;

		private MyAdapter(List<FileDetail> files) {
			this.files = files;
			inflater = LayoutInflater.from(ApplyInputLoadSubmitedActivity.this);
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

			// Rows are reused, but the image is reloaded on every call; an empty or failed path
			// falls back to the default icon.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item_asset_upload, parent, false);
			}
			ImageView imageView = (ImageView)convertView.findViewById(R.id.imgv_item_asset_upload);
			String imgPath = files.get(position).getLocalRelativePath();
			mImageLoader.displayImage(imgPath, imageView, mDisplayImageOptions);
			return convertView;
		}
	}

	/**
	 * Netroid callbacks for the withdraw request: the dialog spans onPreExecute to onFinish, and
	 * network errors show a generic toast.
	 */
	private class WithdrawApprovalResponseListener extends BasicResponseListener<JSONObject> {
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
			ToastUtil.toast(ApplyInputLoadSubmitedActivity.this, R.string.warn_request_fail);
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// The response must carry a boolean "success"; on false the server's "msg" is
				// shown, and a missing key falls back to the generic toast.
				boolean success = response.getBoolean("success");
				if (success) {
					// Opens the success screen with the title and ymd set to 0; this activity is
					// not finished here.
					Intent intent = new Intent(ApplyInputLoadSubmitedActivity.this, ApprovalSubmitSuccessActivity.class);
					intent.putExtra("title", mTitle);
					intent.putExtra("ymd", 0);
					startActivity(intent);
				}
				else {
					String msg = response.getString("msg");
					ToastUtil.toast(ApplyInputLoadSubmitedActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(ApplyInputLoadSubmitedActivity.this, R.string.warn_request_fail);
			}
		}
	}
}
