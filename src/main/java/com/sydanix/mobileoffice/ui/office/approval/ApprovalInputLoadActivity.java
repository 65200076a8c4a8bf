/*
 * Loads one approval item from the server, rebuilds its form as a read-only page, and lets the
 * approver pass, reject or return it. onPreLoad reads the intent extras, getLoadConfig picks the
 * endpoint and parameters from the org number and title, and onLoadFinish inflates the layout,
 * wires the three buttons and then builds the form from the response. The response overwrites
 * executionId, formUrl, taskId and docId, and handle later posts them back. Each button first
 * stores the typed suggestion in the shared suggest field. The buttons read mSuggestEt, which is
 * assigned only at the end of a successful form build, so the panel must be wired before the form
 * is built.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInput;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInputBuilder;
import com.sydanix.mobileoffice.ui.office.approval.form.write.WriteInput;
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
 * Each decision is sent along one of two routes. Org "11" with a title that lacks "补卡" goes
 * through handle to the process server with an int flag. Every other case posts detailId,
 * employeeId and suggest to a fixed approve endpoint, with one response listener per action.
 */
public class ApprovalInputLoadActivity extends LoadingBaseActivity {

	/**
	 * Intent extra keys that callers use to pass the detail id and the page title.
	 */
	public static final String EXTRA_DETAIL_ID = "detail_id";
	public static final String EXTRA_TITLE = "title";
	/**
	 * Sent only in the org "11" detail request built by getLoadConfig.
	 */
	private String empGuid;

	private LinearLayout mContainer;
	private ViewStub mApproveOptPanel;
	private View mApproveView;
	private Button mRejectBtn, mReturnBtn, mPassBtn;
	private EditText mSuggestEt;
	/**
	 * Written by the button that was clicked and read by handle, so it always holds the text from
	 * the latest click.
	 */
	private String suggest = "";

	private String mDetailId;
	private String mTitle;
	private LoadingDialog mLoadingDialog;

	/**
	 * Comparator used to order the template elements before they are rendered.
	 */
	private ChineseCharComp comp = new ChineseCharComp();
	/**
	 * Filled first from the intent and later overwritten by initFormViewWithDetail with the
	 * response value, or with "" when the response lacks the key.
	 */
	private String executionId;// 执行ID
	private String formUrl;// 下一步表单URL
	private String taskId;// 任务ID
	/**
	 * Set only from the response and sent only by handle.
	 */
	private String docId;

	private GridView gvPic;
	/**
	 * Filled from the response's optional photos array. The grid adapter wraps this same list.
	 */
	private List<FileDetail> photosList = new ArrayList<FileDetail>();
	private MyAdapter myAdapter;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Built in onLoadFinish before the form exists, so it is ready before the adapter first draws
	 * a photo.
	 */
	private DisplayImageOptions mDisplayImageOptions;

	@Override
	protected void onPreLoad(Bundle savedInstanceState) {
		super.onPreLoad(savedInstanceState);
		// getLoadConfig calls mTitle.contains for org "11", so a request reaching that branch
		// needs the title extra to be present.
		mDetailId = getIntent().getStringExtra(EXTRA_DETAIL_ID);
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		empGuid = getIntent().getStringExtra("empGuid");
		executionId = getIntent().getStringExtra("executionId");
		formUrl = getIntent().getStringExtra("formUrl");
		taskId = getIntent().getStringExtra("taskId");
		setLeftTitle(mTitle);
	}

	@Override
	protected LoadConfig getLoadConfig() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The same org-and-title test reappears in each button. The page must load through the
		// same route that it later submits through.
		if ("11".equals(LoginMessage.getOrgNo())){
			if(mTitle.contains("补卡")){
				params.put("detailId", mDetailId);
				params.put("fileType", "");
				params.put("mode", "approval");
				params.put("orgNo", LoginMessage.getOrgNo());
				// The screen title is the item title with "单" appended, for example "请假" becomes
				// "请假单".
				return new LoadConfig(mTitle + "单", "", AppConfig.NetWork.URI_FETCH_ORG_FROM_DETAIL, params);
			}else{
				params.put("orgNo", LoginMessage.getOrgNo());
				params.put("empGuid", empGuid);
				params.put("executionId", executionId);
				params.put("formUrl", formUrl);
				params.put("taskId", taskId);
				// Fixed key value that handle also sends with every decision.
				params.put("skey", "ZWNhbnNvZnR3YXJl");
				return new LoadConfig(mTitle + "单", "", AppConfig.NetWork.URI_GET_OA_DOC_APPROVE_DETAIL_1, params);
			}
		}else{
			params.put("detailId", mDetailId);
			params.put("fileType", "");
			params.put("mode", "approval");
			params.put("orgNo", LoginMessage.getOrgNo());
			return new LoadConfig(mTitle + "单", "", AppConfig.NetWork.URI_FETCH_ORG_FROM_DETAIL, params);
		}
		
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject datas) throws Exception {
		// The content view is set only after the data arrives, so none of the views found below
		// exist before this point.
		setContentView(R.layout.activity_approval_input);
		setLeftTitle(mTitle);
		mLoadingDialog = new LoadingDialog(this);
		mContainer = (LinearLayout) findViewById(R.id.container);
		mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_list_head_default)
				.showImageOnFail(R.mipmap.ic_list_head_default).cacheOnDisk(true).displayer(new SimpleBitmapDisplayer())
				.build();
		// The panel is wired first because the form build hides mApproveView when it catches a
		// JSON error, and that view must already be found by then.
		intFormPanelWithDetail();
		initFormViewWithDetail(datas);
	}

	private void intFormPanelWithDetail() {
		mApproveOptPanel = (ViewStub) findViewById(R.id.approve_opt_panel);
		// A ViewStub can be inflated only once because it removes itself from the hierarchy, so
		// this method runs once per content view.
		mApproveOptPanel.inflate();
		mApproveView = findViewById(R.id.approve_btns);
		mRejectBtn = (Button) mApproveView.findViewById(R.id.btn_reject);
		mReturnBtn = (Button) mApproveView.findViewById(R.id.btn_return);
		mPassBtn = (Button) mApproveView.findViewById(R.id.btn_pass);
		mPassBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				suggest = String.valueOf(mSuggestEt.getText());
				// An empty suggestion becomes "同意" for a pass. Reject and return instead refuse to
				// send when the suggestion is empty.
				suggest = "".equals(suggest) ? "同意" : suggest;
				if ("11".equals(LoginMessage.getOrgNo()) && !mTitle.contains("补卡")){
				    // handle receives flag 1 for pass, 2 for return and 3 for reject, as the three
				    // buttons show.
				    handle(1);
				}else{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("detailId", mDetailId);
					params.put("employeeId", UserInfo.getEmployeeId());
					params.put("suggest", suggest);
					Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_APPROVE_PASS, params,
							new ApprovePassResponseListener()));
				}
				
			}
		});
		mRejectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				suggest = String.valueOf(mSuggestEt.getText());
				// An empty suggestion shakes the field, shows a warning and sends nothing.
				if (TextUtils.isEmpty(suggest)) {
					ToastUtil.shakeAndToast(ApprovalInputLoadActivity.this, mSuggestEt,
							getString(R.string.warn_need_suggest));
					return;
				}else{
					if ("11".equals(LoginMessage.getOrgNo()) && !mTitle.contains("补卡")){
					    handle(3);
					}else{
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("detailId", mDetailId);
						params.put("employeeId", UserInfo.getEmployeeId());
						params.put("suggest", suggest);
						Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_APPROVE_REJECT, params,
								new ApproveRejectResponseListener()));
					}
					
				}
				
			}
		});
		mReturnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				suggest = String.valueOf(mSuggestEt.getText());
				if (TextUtils.isEmpty(suggest)) {
					ToastUtil.shakeAndToast(ApprovalInputLoadActivity.this, mSuggestEt,
							getString(R.string.warn_need_suggest));
					return;
				}else{
					if ("11".equals(LoginMessage.getOrgNo()) && !mTitle.contains("补卡")){
					    handle(2);
					}else{
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("detailId", mDetailId);
						params.put("employeeId", UserInfo.getEmployeeId());
						params.put("suggest", suggest);
						Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_APPROVE_RETURN, params,
								new ApproveReturnResponseListener()));
					}
					
				}
			}
		});
	}
	
	/**
	 * Posts the decision to the process server. The target path is the formUrl taken from the
	 * response's nextFormUrl, not the one passed in the intent.
	 */
	private void handle(int flag){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("suggest", suggest);
		params.put("flag", flag);
		params.put("executionId", executionId);
		params.put("formUrl", formUrl);
		params.put("taskId", taskId);
		params.put("docId", docId);
		params.put("skey", "ZWNhbnNvZnR3YXJl");
		// The fixed base goes through AppConfig.server and formUrl is appended to it. An empty
		// formUrl leaves only the base.
		String urlStr = AppConfig.server("http://oa-server.example:6060/oaserver/process/") + formUrl;
		
		Netroid.addRequest(new JsonObjectPostRequest(urlStr, params, new ApproveHandleResponseListener()));
	}

	private void initFormViewWithDetail(JSONObject datas) {
		try {
			// OA审批需要的参数
			executionId = datas.has("executionId") ? datas.getString("executionId") : "";
			formUrl = datas.has("nextFormUrl") ? datas.getString("nextFormUrl") : "";
			taskId = datas.has("taskId") ? datas.getString("taskId") : "";
			docId = datas.has("docId") ? datas.getString("docId") : ""; 

			// data, tpl and detail are required. A missing one throws, and the catch below then
			// hides the buttons and shows a toast.
			JSONObject data = datas.getJSONObject("data");
			JSONObject tpl = data.getJSONObject("tpl");
			JSONObject detail = data.getJSONObject("detail");

			// 显示照片
			JSONArray photos = new JSONArray();
			// photos is optional, and without it the empty array skips the loop.
			if (data.has("photos")) {
				photos = data.getJSONArray("photos");
			}
			for (int i = 0; i < photos.length(); i++) {
				JSONObject jsonobject = photos.getJSONObject(i);
				String opId = jsonobject.getString("opId");
				String localRelativePath = jsonobject.getString("localRelativePath");
				FileDetail file = new FileDetail();
				file.setOpId(opId);
				file.setLocalRelativePath(localRelativePath);
				photosList.add(file);
			}

			// Every key read for an element is required. One missing key throws and aborts the
			// whole page, not only that element.
			JSONArray eles = tpl.getJSONArray("eles");
			List<FormTplEle> formTplEles = new ArrayList<FormTplEle>();
			for (int i = 0; i < eles.length(); i++) {
				JSONObject json = eles.getJSONObject(i);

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
				/* 审批时，qzrmyy单位的“推荐人员”元素在审核界面显示出来 */
				if("4ffe90f7d61943b0b361d9cb9f180d4e".equals(opId)&&"qzrmyy".equals(LoginMessage.getOrgNo()))
					formTplEle.setShow(true);
				formTplEles.add(formTplEle);
			}

			// Sorting happens before any view is built, so the on-screen order is the comparator's
			// order and not the server's array order.
			Collections.sort(formTplEles, comp);

			// Clears the container so the header row built below is always its first child.
			mContainer.removeAllViews();

			// 添加详情页
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.distance_10dp));
			// Header row holding a state icon, the fixed "待处理" label and the time text. The time
			// text is filled while the item values are matched below.
			LinearLayout layout = new LinearLayout(this);
			layout.setPadding(getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0,
					getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0);
			layout.setBackgroundColor(getResources().getColor(R.color.white));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.distance_90dp));
			layout.setLayoutParams(layoutParams);

			LinearLayout.LayoutParams stateLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout stateLayout = new LinearLayout(this);
			stateLayout.setOrientation(LinearLayout.VERTICAL);
			stateLayout.setLayoutParams(stateLayoutParams);
			LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ImageView stateIcon = new ImageView(this);
			stateIcon.setBackgroundResource(R.mipmap.ic_approval_detail_state);
			stateIcon.setLayoutParams(iconLayoutParams);
			stateLayout.addView(stateIcon);
			layout.addView(stateLayout);
			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			LinearLayout textLayout = new LinearLayout(this);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setLayoutParams(textLayoutParams);
			LinearLayout.LayoutParams stateTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView stateText = new TextView(this);
			stateText.setText("待处理");
			stateText.setTextColor(getResources().getColor(R.color.main_text));
			stateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_32px));
			stateText.setTypeface(Typeface.DEFAULT_BOLD);
			stateText.setLayoutParams(stateTextParams);
			textLayout.addView(stateText);
			LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			timeParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.distance_8dp), 0, 0);
			TextView time = new TextView(this);
			time.setTextColor(getResources().getColor(R.color.main_text_unchecked));
			time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_24px));
			time.setLayoutParams(timeParams);
			textLayout.addView(time);
			layout.addView(textLayout);
			mContainer.addView(layout);

			// Elements with show false are still added, only set to GONE, so the value matching
			// below can still find and fill them.
			for (int i = 0; i < formTplEles.size(); i++) {
				FormTplEle tplEle = formTplEles.get(i);
				FormInput formInput = FormInputBuilder.build(this, tplEle, false);
				if (!formInput.getFormTplEle().isShow())
					formInput.getFormInputView().setVisibility(View.GONE);

				if (formInput instanceof WriteInput) {
					((WriteInput) formInput).setEdiatble(false);
				}
				/* qzrmyy单位直接显示照片 */
				if ("qzrmyy".equals(LoginMessage.getOrgNo())) {
					// 如果是最后一项，那么就增加间隔
					if (i == formTplEles.size() - 1) {
						// Only the last element gets the 20dp top and bottom padding, for example
						// index 4 of 5 elements.
						formInput.getFormInputView().setPadding(0, getResources().getDimensionPixelOffset(R.dimen.distance_20dp), 0,
								getResources().getDimensionPixelOffset(R.dimen.distance_20dp));
					}
					// For the "qzrmyy" org every element is added, and the two photo element ids
					// also get the picture grid.
					mContainer.addView(formInput.getFormInputView());
					if ("9b3d851d79594288ab5bfb05213ce158".equals(formInput.getFormTplEle().getOpId())|| 
							"165bdfbd5f504fa488241e5647e3514d".equals(formInput.getFormTplEle().getOpId())) {
						// If neither photo id appears, gvPic stays unset and no grid listener or
						// adapter is attached.
						gvPic = formInput.getPicEle();
						initPicView();
					}
				} else {
					// 如果是最后一项，那么就增加间隔
					if (i == formTplEles.size() - 1) {
						formInput.getFormInputView().setPadding(0, getResources().getDimensionPixelOffset(R.dimen.distance_20dp), 0,
								getResources().getDimensionPixelOffset(R.dimen.distance_20dp));
					}
					 // For other orgs the two photo elements are never added, so neither their
					 // values nor the photos appear. The padding above still applies if a photo
					 // element is last.
					 if ("9b3d851d79594288ab5bfb05213ce158".equals(tplEle.getOpId())||
								"165bdfbd5f504fa488241e5647e3514d".equals(tplEle.getOpId())) {
					 }else{
						 mContainer.addView(formInput.getFormInputView());
					 }
				}

			}
			// Each item is matched to a view by comparing its formElementId with the element opId,
			// scanning the container children in order. For example, 5 items and 8 children cost
			// at most 40 comparisons. The labelled break stops at the first match, and items with
			// no match are dropped.
			JSONArray items = detail.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject json = items.getJSONObject(i);
				updateValue: for (int j = 0; j < mContainer.getChildCount(); j++) {
					View view = mContainer.getChildAt(j);
					// Views with no R.id.input tag, such as the header row built above, return
					// null here and are skipped.
					FormInput formInput = (FormInput) view.getTag(R.id.input);
					if (formInput != null
							&& formInput.getFormTplEle().getOpId().equals(json.getString("formElementId"))) {
						FormTplEle tplEle = formInput.getFormTplEle();
						// A category 0 element whose title contains "时间" also copies its value
						// into the header, for example "申请时间：" followed by the value. If several
						// match, the last one wins.
						if (tplEle.getCategory() == 0 && tplEle.getTitle().contains("时间")) {
							time.setText("申请时间：" + json.getString("value"));
						}
						formInput.setValue(json.getString("value"));
						break updateValue;
					}
				}
			}
			JSONArray flowNodeRecords = detail.getJSONArray("flowNodeRecords");
			List<FlowRecord> records = new ArrayList<FlowRecord>();
			// Walks the records backwards, so the list is in reverse server order. For example, a,
			// b, c becomes c, b, a.
			for (int j = flowNodeRecords.length() - 1; j >= 0; j--) {
				JSONObject json = flowNodeRecords.getJSONObject(j);
				// A null or empty checkTime or checkResult becomes null. Any other value must
				// parse as a number, or the whole build fails.
				Long checkTime = json.isNull("checkTime") || "".equals(json.getString("checkTime")) ? null : json.getLong("checkTime");
				Integer checkResult = json.isNull("checkResult") || "".equals(json.getString("checkResult")) ? null : json
						.getInt("checkResult");
				String checker = json.isNull("checker") ? null : json.getString("checker");
				String checkerIconUrl = json.isNull("checkerIconUrl") ? null : json.getString("checkerIconUrl");
				String checkSuggest = json.isNull("checkSuggest") ? null : json.getString("checkSuggest");
				FlowRecord record = new FlowRecord();
				record.setCheckTime(checkTime);
				record.setCheckResult(checkResult);
				record.setChecker(checker);
				record.setCheckerIconUrl(checkerIconUrl);
				record.setCheckSuggest(checkSuggest);
				records.add(record);
			}

			// 10dp transparent gap between the form and the suggestion input.
			LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelOffset(R.dimen.distance_10dp));
			View space = new View(this);
			space.setBackgroundResource(R.color.none);
			space.setLayoutParams(spaceParams);
			mContainer.addView(space);

			View suggestView = FormInputBuilder.buildSuggestView(this);
			mContainer.addView(suggestView);

			// The flow node view is added only when there is at least one record, and it always
			// comes after the suggestion view.
			if (!records.isEmpty()) {
				View lineView = FormInputBuilder.buildFlowNodeView(this, records);
				mContainer.addView(lineView);
			}

			// The three buttons read this field, so it is set only when the build reaches this
			// point without an exception.
			mSuggestEt = (EditText) suggestView.findViewById(R.id.suggest_et);

			logger.debug("eles==" + formTplEles);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse failure the buttons are hidden, so no decision can be sent for a page
			// that failed to build.
			mApproveView.setVisibility(View.GONE);
			ToastUtil.toast(ApprovalInputLoadActivity.this, R.string.warn_request_fail);
		}
	}

	/**
	 * A tap on a photo opens AssetUploadImageActivity for that photo's path with edit set to "0",
	 * using request code 3002.
	 */
	private void initPicView() {
		
		gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ApprovalInputLoadActivity.this, AssetUploadImageActivity.class);
				intent.putExtra("file", "");
				// The position indexes photosList directly because the adapter shows that same
				// list in the same order.
				intent.putExtra("fileUrl", photosList.get(position).getLocalRelativePath());
				intent.putExtra("edit", "0");
				ApprovalInputLoadActivity.this.startActivityForResult(intent, 3002);
			}
		});
		loadPhotos();
	}

	private void loadPhotos() {

		myAdapter = new MyAdapter(photosList);
		gvPic.setAdapter(myAdapter);
	}

	/**
	 * Grid adapter that shows each FileDetail's localRelativePath as an image. The item id is the
	 * position.
	 */
	private class MyAdapter extends BaseAdapter {

		LayoutInflater inflater;
		List<FileDetail> files;

		private MyAdapter(List<FileDetail> files) {
			this.files = files;
			this.inflater = LayoutInflater.from(ApprovalInputLoadActivity.this);
		}

		@Override
		public int getCount() {
			return this.files.size();
		}

		@Override
		public Object getItem(int position) {
			return this.files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, and a new cell is inflated only when there is none to
			// reuse.
			if (convertView == null)
				convertView = this.inflater.inflate(R.layout.grid_item_asset_upload, parent, false);

			ImageView imgv_item_asset_upload = (ImageView) convertView.findViewById(R.id.imgv_item_asset_upload);
			String fileName = this.files.get(position).getLocalRelativePath();

			// The path is passed to the loader as the image URI. An empty URI or a failed load
			// shows the default head icon set in mDisplayImageOptions.
			mImageLoader.displayImage(fileName, imgv_item_asset_upload, mDisplayImageOptions);

			return convertView;
		}
	}

	/**
	 * Handles the process server's reply to handle. The loading dialog shows before the request
	 * and is dismissed when it finishes, whatever the outcome.
	 */
	private class ApproveHandleResponseListener extends BasicResponseListener<JSONObject>{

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
			ToastUtil.toast(ApprovalInputLoadActivity.this, R.string.warn_request_fail);
		}
		
		@Override
		public void onSuccess(JSONObject json) {
			try {
				// Success means the int key "sucess" equals 1. If the key is missing, getInt
				// throws, the exception is only printed, and the user sees nothing.
				if(json.getInt("sucess")==1){
					Intent intent = new Intent(ApprovalInputLoadActivity.this, ApprovalSubmitSuccessActivity.class);
					intent.putExtra("title", mTitle);
					// The success screen receives the title and a ymd of 0, the same extras sent
					// by the other three listeners.
					intent.putExtra("ymd", 0);
					startActivity(intent);
				}else{
					ToastUtil.toast(ApprovalInputLoadActivity.this, "操作失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Handles the return endpoint reply. Boolean success opens the success screen, and otherwise
	 * the server's msg is shown.
	 */
	private class ApproveReturnResponseListener extends BasicResponseListener<JSONObject> {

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
			ToastUtil.toast(ApprovalInputLoadActivity.this, R.string.warn_request_fail);
		}

		@Override
		public void onSuccess(JSONObject json) {
			try {
				// A missing success or msg key throws JSONException, which is only printed, so no
				// feedback appears.
				if (json.getBoolean("success")) {
					Intent intent = new Intent(ApprovalInputLoadActivity.this, ApprovalSubmitSuccessActivity.class);
					intent.putExtra("title", mTitle);
					intent.putExtra("ymd", 0);
					startActivity(intent);
				} else {
					String msg = json.getString("msg");
					ToastUtil.toast(ApprovalInputLoadActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Handles the reject endpoint reply with the same success and msg handling as the return
	 * listener.
	 */
	private class ApproveRejectResponseListener extends BasicResponseListener<JSONObject> {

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
			ToastUtil.toast(ApprovalInputLoadActivity.this, R.string.warn_request_fail);
		}

		@Override
		public void onSuccess(JSONObject json) {
			try {
				if (json.getBoolean("success")) {
					Intent intent = new Intent(ApprovalInputLoadActivity.this, ApprovalSubmitSuccessActivity.class);
					intent.putExtra("title", mTitle);
					intent.putExtra("ymd", 0);
					startActivity(intent);
				} else {
					String msg = json.getString("msg");
					ToastUtil.toast(ApprovalInputLoadActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Handles the pass endpoint reply. The dialog and result handling match the reject and return
	 * listeners.
	 */
	private class ApprovePassResponseListener extends BasicResponseListener<JSONObject> {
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
			ToastUtil.toast(ApprovalInputLoadActivity.this, R.string.warn_request_fail);
		}

		@Override
		public void onSuccess(JSONObject json) {
			try {
				if (json.getBoolean("success")) {
					Intent intent = new Intent(ApprovalInputLoadActivity.this, ApprovalSubmitSuccessActivity.class);
					intent.putExtra("title", mTitle);
					intent.putExtra("ymd", 0);
					startActivity(intent);
				} else {
					String msg = json.getString("msg");
					ToastUtil.toast(ApprovalInputLoadActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
