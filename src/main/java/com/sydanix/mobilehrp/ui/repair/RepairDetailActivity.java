/*
 * Shows one repair order across seven tabbed pages. getLoadConfig describes the request for the
 * order, keyed by repairGuid, and onLoadFinish receives its JSON result, builds the pages, fills
 * them, and then sends two follow-up requests: one for photos and one for the asset's repair
 * history. Photos arrive as hex strings that are decoded, written as JPEG files into a preview
 * folder, and shown in a grid that is listed back from that folder; onDestroy deletes the files in
 * the last listing. Each radio button moves the pager to a fixed page index, and initData hides
 * the buttons for stages the order has not reached. Response handlers write into the activity's
 * view fields, so those views must exist before any response is handled.
 */
package com.sydanix.mobilehrp.ui.repair;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.MyPagerAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.HistoryRecordDetail;
import com.sydanix.mobilehrp.bean.repair.approve.Process;
import com.sydanix.mobilehrp.ui.repair.approve.RepairApproveCostActivity;
import com.sydanix.mobilehrp.ui.upload.AssetUploadImageActivity;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.ListviewUtility;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.widget.MyViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every view reference for the seven pages as a field, because initData and the two response
 * listeners fill these views long after the init methods have looked them up.
 */
public class RepairDetailActivity extends LoadingBaseActivity {

	/**
	 * Folder that decoded photos are written to and listed from. savePreviewFile and
	 * loadPreviewFiles use this path directly, and onDestroy uses it through previewFiles.
	 */
	private String previewPhotosUri = FileUtil.getFilesRootUri() + "/MobileOffice/RepairUploadedPhotos";
	/**
	 * Listed once when the activity is constructed, so it holds whatever the folder already
	 * contained, or null, until loadPreviewFiles replaces it. The grid click handler and onDestroy
	 * both read this array.
	 */
	private File[] previewFiles = new File(previewPhotosUri).listFiles();

	private PhotosAdapter photosAdapter;
	/**
	 * Set in onDestroy. photosResponseListener checks it first, so a late photo response does not
	 * touch the views of a finished activity.
	 */
	private boolean destroyed;
	private ArrayList<Process> approveList;
	private ApproveAdapter approveAdapter;
	private ArrayList<HistoryRecordDetail> historyList;
	private HistoryAdapter historyAdapter;
	/**
	 * Raw detailList string from repairBean. initData stores it, and the result page button passes
	 * it unchanged to RepairApproveCostActivity; it is still null if initData never reached that
	 * line.
	 */
	private String costArray;

	/**
	 * Key of the order shown. It is read from the launching intent in onPreLoad and sent with the
	 * detail and photo requests.
	 */
	private String repairGuid;

	private PopupWindow myTitle;

	private MyViewPager vp;
	private List<View> viewList;

	private LinearLayout llRecords;

	private RadioButton rbApply, rbAccept, rbApprove, rbHistory, rbResult, rbEvaluate, rbPhotos;

	private TextView tvApplyId, tvApplyCompany, tvApplyCode, tvApplyName, tvApplySize, tvApplyPrice, tvApplyAmount,
			tvApplyPerson, tvApplyLinkman, tvApplyLinkmanId, tvApplyPhone, tvApplyDept, tvApplyPlace, tvApplyDowntime,
			tvApplyTime, tvApplyBehave, tvApplyRemark;
	private TextView tvAcceptPerson, tvAcceptTime, tvAcceptDays, tvProcessPerson, tvAcceptStatus, tvAcceptInfo,
			tvAcceptOpinion;
	private TextView tvApproveId, tvApproveName, tvApproveSize, tvApproveTime, tvApprovePrice, tvApproveCost, tvApprovePerson,
			tvApproveReason, tvApproveRemark;
	private TextView tvHistoryAmount, tvHistoryPrice;
	private TextView tvResultStarttime, tvResultEndtime, tvResultCompanyType, tvResultCompanyName, tvResultPhone, tvResultCost,
			tvResultFaultType, tvResultStatus, tvResultBehave, tvResultMethod, tvResultScrap;
	private TextView tvEvaluateDept, tvEvaluateAttitude1, tvEvaluateEvaluate1, tvEvaluatePerson, tvEvaluateAttitude2,
			tvEvaluateEvaluate2;

	private ListView lvApprove, lvHistory;

	private GridView gvPhotos;
	private LoadingView mLoadingView;


	/**
	 * Shared by initData and the history listener to turn JSON arrays into Process and
	 * HistoryRecordDetail lists. TypeToken keeps the generic element type, which a plain class
	 * literal would lose.
	 */
	private Gson gson = new Gson();

	@Override
	protected void onPreLoad(Bundle savedInstanceState) {
		super.onPreLoad(savedInstanceState);
		// Must be read here, before getLoadConfig builds its parameter map. A launch without this
		// extra leaves repairGuid null, and that null goes into every request map.
		repairGuid = getIntent().getStringExtra("repairGuid");
	}

	@Override
	protected LoadConfig getLoadConfig() {
		// The interface type selects between two request shapes. Type 2 posts the plain parameters
		// to the detail endpoint; any other value also names a code block and posts to the code
		// block endpoint.
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("repairGuid", repairGuid);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			// Both branches pass the same title and an empty second argument; only the URL and the
			// parameter set differ.
			return new LoadConfig(getString(R.string.title_activity_repair_detail),
					"", AppConfig.NetWork.URI_REPAIR_APPROVE_DETAIL_INFO, params);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("repairGuid", repairGuid);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			params.put("context", "ygt");
			params.put("codeBlockName", "repair_viewRepair");
			// Built from the map before the params key itself is added, so the serialised string
			// carries the other eight entries, context and codeBlockName included. The same
			// entries are also sent as top-level fields.
			params.put("params", new JSONObject(params).toString());
			return new LoadConfig(getString(R.string.title_activity_repair_detail),
					"", AppConfig.NetWork.URI_CODE_BLOCK, params);
		}
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject result) {
		// Order matters here. The layout must be set before init looks up the pager, and
		// initViewPager must create the page views and the approve and history lists before
		// initData and the photo and history responses write into them.
		setContentView(R.layout.activity_repair_detail);
		setLeftTitle(R.string.title_activity_repair_detail);
		init();
		initViewPager();
		try {
			// A missing success or msg key throws JSONException, which is only printed, so every
			// page stays empty and no toast appears.
			Boolean success = result.getBoolean("success");
			String msg = result.getString("msg");
			if (success) {
				// The photo request goes out before initData runs, so the photo grid still loads
				// even if initData stops part way.
				loadPhotos();
				JSONObject data = result.getJSONObject("data");
				initData(data);
			} else {
				Toast.makeText(RepairDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void init() {
		vp = (MyViewPager) findViewById(R.id.vp_repair_detail);
		// initViewPager adds seven pages, so a limit of 6 keeps every other page alive from any
		// current page, and the views filled by initData are not torn down.
		vp.setOffscreenPageLimit(6);
		rbApply = (RadioButton) findViewById(R.id.rb_repair_detail_apply);
		rbAccept = (RadioButton) findViewById(R.id.rb_repair_detail_accept);
		rbApprove = (RadioButton) findViewById(R.id.rb_repair_detail_approve);
		rbHistory = (RadioButton) findViewById(R.id.rb_repair_detail_history);
		rbResult = (RadioButton) findViewById(R.id.rb_repair_detail_result);
		rbEvaluate = (RadioButton) findViewById(R.id.rb_repair_detail_evaluate);
		rbPhotos = (RadioButton) findViewById(R.id.rb_repair_detail_photos);
		// Each radio button maps to a fixed page index that must match the order in which
		// initViewPager adds pages to viewList: apply 0, accept 1, approve 2, history 3, result 4,
		// evaluate 5, photos 6. Only a change to checked moves the pager; unchecking a button does
		// nothing.
		rbApply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					vp.setCurrentItem(0, false); // 不要左右切换动画（参数二：是否开启切换特效，默认为开启true）
			}
		});
		rbAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					vp.setCurrentItem(1, false); // 不要左右切换动画（参数二：是否开启切换特效，默认为开启true）
			}
		});
		rbApprove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					vp.setCurrentItem(2, false);
			}
		});
		rbHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					vp.setCurrentItem(3, false);
			}
		});
		rbResult.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					vp.setCurrentItem(4, false);
			}
		});
		rbEvaluate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					vp.setCurrentItem(5, false);
			}
		});
		rbPhotos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					vp.setCurrentItem(6, false);
			}
		});
	}

	private void initViewPager() {
		// Pages are inflated with no parent and handed to MyPagerAdapter in this order. Each page
		// is also passed to its init method, so the fields point into the pager's own views.
		viewList = new ArrayList<View>();
		LayoutInflater lf = getLayoutInflater();
		View outerView = lf.inflate(R.layout.repair_detail_apply, null);
		View view_1 = lf.inflate(R.layout.repair_detail_accept, null);
		View view_2 = lf.inflate(R.layout.repair_detail_approve, null);
		View view_3 = lf.inflate(R.layout.repair_detail_history, null);
		View view_4 = lf.inflate(R.layout.repair_detail_result, null);
		View view_5 = lf.inflate(R.layout.repair_detail_evaluate, null);
		View view_6 = lf.inflate(R.layout.repair_detail_photos, null);
		viewList.add(outerView);
		viewList.add(view_1);
		viewList.add(view_2);
		viewList.add(view_3);
		viewList.add(view_4);
		viewList.add(view_5);
		viewList.add(view_6);
		initApply(outerView);
		initAccept(view_1);
		initApprove(view_2);
		initHistory(view_3);
		initResult(view_4);
		initEvaluate(view_5);
		initPhotos(view_6);
		MyPagerAdapter pagerAdapter = new MyPagerAdapter(viewList);
		vp.setAdapter(pagerAdapter);
		vp.setCurrentItem(0);
	}

	private void initApply(View view) {
		tvApplyId = (TextView) view.findViewById(R.id.tv_repair_detail_apply_id);
		tvApplyCompany = (TextView) view.findViewById(R.id.tv_repair_detail_apply_company);
		tvApplyCode = (TextView) view.findViewById(R.id.tv_repair_detail_apply_code);
		tvApplyName = (TextView) view.findViewById(R.id.tv_repair_detail_apply_name);
		tvApplySize = (TextView) view.findViewById(R.id.tv_repair_detail_apply_size);
		tvApplyPrice = (TextView) view.findViewById(R.id.tv_repair_detail_apply_price);
		tvApplyAmount = (TextView) view.findViewById(R.id.tv_repair_detail_apply_amount);
		tvApplyPerson = (TextView) view.findViewById(R.id.tv_repair_detail_apply_person);
		tvApplyLinkman = (TextView) view.findViewById(R.id.tv_repair_detail_apply_linkman);
		tvApplyLinkmanId = (TextView) view.findViewById(R.id.tv_repair_detail_apply_linkman_id);
		tvApplyPhone = (TextView) view.findViewById(R.id.tv_repair_detail_apply_phone);
		tvApplyDept = (TextView) view.findViewById(R.id.tv_repair_detail_apply_dept);
		tvApplyPlace = (TextView) view.findViewById(R.id.tv_repair_detail_apply_place);
		tvApplyDowntime = (TextView) view.findViewById(R.id.tv_repair_detail_apply_downtime);
		tvApplyTime = (TextView) view.findViewById(R.id.tv_repair_detail_apply_time);
		tvApplyBehave = (TextView) view.findViewById(R.id.tv_repair_detail_apply_behave);
		tvApplyRemark = (TextView) view.findViewById(R.id.tv_repair_detail_apply_remark);
		// Container for the workflow node columns that initData builds by hand.
		llRecords = (LinearLayout) view.findViewById(R.id.ll_repair_detail_apply_records);
	}

	private void initAccept(View view) {
		tvAcceptPerson = (TextView) view.findViewById(R.id.tv_repair_detail_accept_person);
		tvAcceptTime = (TextView) view.findViewById(R.id.tv_repair_detail_accept_time);
		tvAcceptDays = (TextView) view.findViewById(R.id.tv_repair_detail_accept_days);
		tvProcessPerson = (TextView) view.findViewById(R.id.tv_repair_detail_process_person);
		tvAcceptStatus = (TextView) view.findViewById(R.id.tv_repair_detail_accept_status);
		tvAcceptInfo = (TextView) view.findViewById(R.id.tv_repair_detail_accept_info);
		tvAcceptOpinion = (TextView) view.findViewById(R.id.tv_repair_detail_accept_opinion);
	}

	private void initApprove(View view) {
		tvApproveId = (TextView) view.findViewById(R.id.tv_repair_detail_approve_id);
		tvApproveName = (TextView) view.findViewById(R.id.tv_repair_detail_approve_name);
		tvApproveSize = (TextView) view.findViewById(R.id.tv_repair_detail_approve_size);
		tvApproveTime = (TextView) view.findViewById(R.id.tv_repair_detail_approve_time);
		tvApprovePrice = (TextView) view.findViewById(R.id.tv_repair_detail_approve_price);
		tvApproveCost = (TextView) view.findViewById(R.id.tv_repair_detail_approve_cost);
		tvApprovePerson = (TextView) view.findViewById(R.id.tv_repair_detail_approve_person);
		tvApproveReason = (TextView) view.findViewById(R.id.tv_repair_detail_approve_reason);
		tvApproveRemark = (TextView) view.findViewById(R.id.tv_repair_detail_approve_remark);
		// approveList is created here and only appended to later by initData, so initApprove must
		// run first.
		approveList = new ArrayList<Process>();
		lvApprove = (ListView) view.findViewById(R.id.lv_repair_detail_approve);
	}

	private void initHistory(View view) {
		// Created empty here and appended to by the history response listener; the adapter is
		// attached only when that response arrives.
		historyList = new ArrayList<HistoryRecordDetail>();
		tvHistoryAmount = (TextView) view.findViewById(R.id.tv_repair_detail_history_amount);
		tvHistoryPrice = (TextView) view.findViewById(R.id.tv_repair_detail_history_price);
		lvHistory = (ListView) view.findViewById(R.id.lv_repair_detail_history);
	}

	private void initResult(View view) {
		tvResultStarttime = (TextView) view.findViewById(R.id.tv_repair_detail_result_starttime);
		tvResultEndtime = (TextView) view.findViewById(R.id.tv_repair_detail_result_endtime);
		tvResultCompanyType = (TextView) view.findViewById(R.id.tv_repair_detail_result_company_type);
		tvResultCompanyName = (TextView) view.findViewById(R.id.tv_repair_detail_result_company_name);
		tvResultPhone = (TextView) view.findViewById(R.id.tv_repair_detail_result_phone);
		tvResultCost = (TextView) view.findViewById(R.id.tv_repair_detail_result_cost);
		tvResultFaultType = (TextView) view.findViewById(R.id.tv_repair_detail_result_fault_type);
		tvResultStatus = (TextView) view.findViewById(R.id.tv_repair_detail_result_status);
		tvResultBehave = (TextView) view.findViewById(R.id.tv_repair_detail_result_behave);
		tvResultMethod = (TextView) view.findViewById(R.id.tv_repair_detail_result_method);
		tvResultScrap = (TextView) view.findViewById(R.id.tv_repair_detail_result_scrap);
		Button btnResultDetail = (Button) view.findViewById(R.id.btn_repair_detail_result_detail);
		// Passes the stored costArray string and the type value "check" to
		// RepairApproveCostActivity.
		btnResultDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RepairDetailActivity.this, RepairApproveCostActivity.class);
				intent.putExtra("costArray", costArray);
				intent.putExtra("type", "check");
				startActivity(intent);
			}
		});
	}

	private void initEvaluate(View view) {
		tvEvaluateDept = (TextView) view.findViewById(R.id.tv_repair_detail_evaluate_dept);
		tvEvaluateAttitude1 = (TextView) view.findViewById(R.id.tv_repair_detail_evaluate_attitude_1);
		tvEvaluateEvaluate1 = (TextView) view.findViewById(R.id.tv_repair_detail_evaluate_evaluate_1);
		tvEvaluatePerson = (TextView) view.findViewById(R.id.tv_repair_detail_evaluate_person);
		tvEvaluateAttitude2 = (TextView) view.findViewById(R.id.tv_repair_detail_evaluate_attitude_2);
		tvEvaluateEvaluate2 = (TextView) view.findViewById(R.id.tv_repair_detail_evaluate_evaluate_2);
	}

	private void initPhotos(View view) {
		// The loading view serves as the grid's empty view, so it shows while the grid has no
		// adapter or no files. Both its fail state and its empty state retry by calling loadPhotos
		// again.
		mLoadingView = (LoadingView) view.findViewById(android.R.id.empty);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				loadPhotos();
			}
		});
		mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
			@Override
			public void onClick() {
				loadPhotos();
			}
		});
		gvPhotos = (GridView) view.findViewById(R.id.gv_repair_detail_photos);
		gvPhotos.setEmptyView(mLoadingView);
		// position indexes previewFiles, which is the same array loadPreviewFiles gives the
		// adapter, so grid cells and files line up. The chosen path goes to
		// AssetUploadImageActivity with edit set to "0".
		gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(RepairDetailActivity.this, AssetUploadImageActivity.class);
				intent.putExtra("file", previewFiles[position].getPath());
				intent.putExtra("edit", "0");
				startActivity(intent);
			}
		});
	}

	private void loadPhotos() {
		// Unlike the detail and history requests, this one does not branch on the interface type
		// and always posts to the photo endpoint; fileType is fixed at "1".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("repairGuid",repairGuid);
		params.put("fileType", "1");
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REPAIR_PHOTOS,
				params, new photosResponseListener()));
	}

	/**
	 * @param hexString 十六进制字符串
	 * @return 字节数组
	 */
	public static byte[] hex2byte(String hexString) {
		// Returns null for null, empty or odd-length input, since every byte needs exactly two hex
		// digits. Surrounding whitespace is trimmed before the length check.
		if (hexString == null)
			return null;
		hexString = hexString.trim();
		int length = hexString.length();
		// 因为是准备转换成字节，所以必须两两分组。
		if (length % 2 == 1 || length == 0) {
			return null;
		}
		byte[] b = new byte[length / 2];
		try {
			// The loop advances i inside the substring call. Java evaluates the index in b[i / 2]
			// before the right-hand side, so the index uses the old i. Example "4AFF": at i=0 the
			// pair "4A" is decoded as "0X4A" to 74 and stored in b[0]; at i=2 the pair "FF" gives
			// 255, which the byte cast turns into -1 in b[1].
			for (int i = 0; i < hexString.length(); ) {
				b[i / 2] = (byte) Integer.decode("0X" + hexString.substring(i, i += 2)).intValue();
			}
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	private void savePreviewFile(byte[] bts, int i){
		try {
			// The file name is today's date plus the photo's index in the response, for example
			// "<date>_2.jpg" for the third photo. Loading the same order again on the same day
			// overwrites the same files.
			String filename = previewPhotosUri + "/" + DateUtil.getDateStr(new Date(), "yyyy-MM-dd") + "_" + i + ".jpg";
			InputStream in = new ByteArrayInputStream(bts);
			File file = new File(filename);
			// Creates the preview folder on first use, because FileOutputStream does not create
			// missing parent directories.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			// Copies the bytes through a 1 KB buffer; read returns -1 once the array stream is
			// exhausted.
			byte[] buffer = new byte[1024];
			int len = 0;
			while((len = in.read(buffer)) != -1){
				fos.write(buffer,0, len);
			}
			fos.flush();
			fos.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This handles the photo list. Each hex string is written as a JPEG into the preview folder,
	 * and the grid is then rebuilt from that folder. setLoadingState(LoadingView.STATE_LOAD_EMPTY) is used when there are no
	 * photos and 2 on any failure, and the LoadingView click listeners retry both through
	 * loadPhotos.
	 */
	private class photosResponseListener extends BasicResponseListener<JSONObject> {
		/**
		 * Checks destroyed first, because this callback can arrive after onDestroy has run.
		 */
		@Override
		public void onSuccess(JSONObject json) {
			if (destroyed) {
				return;
			}
			try {
				Boolean success = json.getBoolean("success");
				String msg = json.getString("msg");
				if (success) {
					JSONObject data = json.getJSONObject("data");
					Boolean isFlag = data.getBoolean("flag");
					// The message value is not used, but getString still requires the key. If it
					// is missing, JSONException sends control to the catch block and the fail
					// state.
					data.getString("message");
					if (isFlag) {
						JSONObject jsonObjectMap = data.getJSONObject("map");
						// The map holds an array under file_content whose elements are objects
						// with their own file_content string, the hex-encoded image.
						JSONArray photos = jsonObjectMap.getJSONArray("file_content");
						if (photos != null && photos.length() > 0) {
							// Each photo is decoded and saved with its array index in the file
							// name, and the folder is listed once, after the loop.
							for(int i = 0; i < photos.length(); i++) {
								String photoStr = photos.getJSONObject(i).getString("file_content");
								byte[] photoBytes = hex2byte(photoStr);
								savePreviewFile(photoBytes,i);
							}
							loadPreviewFiles();
						} else {
							gvPhotos.setVisibility(View.GONE);
							mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						}
					} else {
						// A false flag is treated like an empty list: the grid is hidden and the
						// empty state offers a retry.
						gvPhotos.setVisibility(View.GONE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				} else {
					// A false success shows the server's msg and sets the fail state; it differs
					// from the empty case only in the state set and the toast.
					Toast.makeText(RepairDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
					gvPhotos.setVisibility(View.GONE);
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				gvPhotos.setVisibility(View.GONE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Chooses the toast by error class: timeout, server error, or anything else. In every
			// case the grid is hidden and the fail state lets the user retry.
			super.onError(error);
			// Error output
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairDetailActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairDetailActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairDetailActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			gvPhotos.setVisibility(View.GONE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes only the files in previewFiles. That is the last listing made by
		// loadPreviewFiles, or the listing taken at construction if no photos were loaded.
		destroyed = true;
		// listFiles() returns null when the preview folder does not exist
		if (previewFiles != null) {
			for(File file : previewFiles){
				file.delete();
			}
		}
	}

	/**
	 * Grid adapter over image files; in this activity it is built only in loadPreviewFiles, from
	 * the File array.
	 */
	private class PhotosAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private File[] files;
		private String[] urls;

		private PhotosAdapter(File[] files) {
			this.files = files;
			this.inflater = LayoutInflater.from(RepairDetailActivity.this);
		}

		private PhotosAdapter(String[] urls) {
			this.urls = urls;
			this.inflater = LayoutInflater.from(RepairDetailActivity.this);
		}

		@Override
		public int getCount() {
			// The count and the items come from the files array passed to the constructor.
			return files.length;
		}

		@Override
		public Object getItem(int position) {
			return files[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when one is given and inflates only when none is. The image
			// is always reset for the new position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item_asset_upload, parent, false);
			}

			ImageView ivPic = (ImageView) convertView.findViewById(R.id.imgv_item_asset_upload);
			// Loads each image from its local file URI.
			ivPic.setImageURI(Uri.fromFile(files[position]));

			return convertView;
		}

	}

	/**
	 * One try block covers the whole method. Any required key missing from data, repairBean or
	 * waixiuBean throws, and every later step is skipped, including the history request at the
	 * end.
	 */
	private void initData(JSONObject data) {
		try {
			// 报修信息
			JSONObject repairBean = data.getJSONObject("repairBean");
			String waixiu_guid = dealData(repairBean.getString("waixiu_guid"));
			String card_guid = dealData(repairBean.getString("card_guid"));
			int repairState = 0;
			// A JSON null is_approve counts as state 0, which hides the accept, result and
			// evaluate buttons below.
			if (repairBean.isNull("is_approve")) {
				repairState = 0;
			} else {
				repairState = repairBean.getInt("is_approve");
			}
			costArray = dealData(repairBean.getString("detailList"));
			// 消息记录
			JSONArray nodeList;
			// nodeList is optional; a missing key becomes an empty array, so no node columns are
			// drawn.
			if (data.has("nodeList")) {
				nodeList = data.getJSONArray("nodeList");
			} else {
				nodeList = new JSONArray();
			}
			if (nodeList.length() > 0) {
				for (int i = 0; i < nodeList.length(); i++) {
					String node = nodeList.getJSONObject(i).getString("node");
					String state = nodeList.getJSONObject(i).getString("state");
					// Each node column gets width 0 and weight 1, so in a horizontal parent all
					// columns share the width equally; with three nodes, each takes a third. Every
					// column also gets a top margin of distance_10dp.
					LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					layoutParams1.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0, 0);
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelOffset(R.dimen.distance_1dp), 1);
					LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

					LinearLayout l1 = new LinearLayout(this);
					l1.setOrientation(LinearLayout.VERTICAL);
					l1.setLayoutParams(layoutParams1);

					// The row is a line, a circle and a line. Both lines have weight 1 and a
					// height of distance_1dp, so the circle stays centred with a connecting line
					// on each side.
					LinearLayout l2 = new LinearLayout(this);
					l2.setGravity(Gravity.CENTER_VERTICAL);
					l2.setOrientation(LinearLayout.HORIZONTAL);
					l2.setLayoutParams(layoutParams2);
					View v1 = new View(this);
					v1.setBackgroundResource(R.color.approval_records_line_bg);
					v1.setLayoutParams(layoutParams3);
					l2.addView(v1);
					ImageView img = new ImageView(this);
					// State "0" draws the undo circle; any other state value draws the other
					// circle.
					if ("0".equals(state)) {
						img.setBackgroundResource(R.drawable.shape_repair_records_circle_undo);
					} else {
						img.setBackgroundResource(R.drawable.shape_repair_records_circle);
					}
					img.setLayoutParams(layoutParams4);
					l2.addView(img);
					View v2 = new View(this);
					v2.setBackgroundResource(R.color.approval_records_line_bg);
					v2.setLayoutParams(layoutParams3);
					l2.addView(v2);
					l1.addView(l2);

					// The node label sits under the row. setTextSize with COMPLEX_UNIT_PX takes
					// the dimension that getDimension has already converted to pixels.
					TextView tv = new TextView(this);
					tv.setText(node);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(getResources().getColor(R.color.main_text_unchecked));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_28px));
					tv.setLayoutParams(layoutParams5);
					l1.addView(tv);

					llRecords.addView(l1);
				}
			}

			// 是否接受处理
			if (repairState >= 1) {
				rbAccept.setVisibility(View.VISIBLE);
			} else {
				rbAccept.setVisibility(View.GONE);
			}
			// 维修结果
			if (repairState >= 10) {
				rbResult.setVisibility(View.VISIBLE);
			} else {
				rbResult.setVisibility(View.GONE);
			}
			// 维修评价
			if (repairState >= 14 || repairState == 11) {
				rbEvaluate.setVisibility(View.VISIBLE);
			} else {
				rbEvaluate.setVisibility(View.GONE);
			}
			// 外修信息
			if (waixiu_guid.equals("") || waixiu_guid.equals("null")) {
				rbApprove.setVisibility(View.GONE);
			} else {
				rbApprove.setVisibility(View.VISIBLE);
			}
			// 历史记录
			if (StringUtils.isNull(card_guid)) {
				rbHistory.setVisibility(View.GONE);
			} else {
				rbHistory.setVisibility(View.VISIBLE);
			}
			// 申请信息
			String repair_code = dealData(repairBean.getString("repair_code"));
			String dwbh_name = dealData(repairBean.getString("dwbh_name"));
			String zicbh = dealData(repairBean.getString("zicbh"));
			String zicmc = dealData(repairBean.getString("zicmc"));
			String zicgg = dealData(repairBean.getString("zicgg"));
			String repair_zicjz = dealData(repairBean.getString("repair_zicjz"));
			String count = dealData(repairBean.getString("count"));
			String sendUser = dealData(repairBean.getString("sendUser"));
			String linkUser = dealData(repairBean.getString("linkUser"));
			// optString is the only lenient read in repairBean here: a missing sendUserId gives an
			// empty string instead of throwing.
			String sendUserId = dealData(repairBean.optString("sendUserId"));
			String linkUserPhone = dealData(repairBean.getString("linkUserPhone"));
			String dept_id_name = dealData(repairBean.getString("dept_id_name"));
			String cunfdd = dealData(repairBean.getString("cunfdd"));
			String destroyTime = dealData(repairBean.getString("destroyTime"));
			String startTime = dealData(repairBean.getString("startTime"));
			String guzhangxx = dealData(repairBean.getString("guzhangxx"));
			String remark = dealData(repairBean.getString("remark"));

			tvApplyId.setText(repair_code);
			tvApplyCompany.setText(dwbh_name);
			tvApplyCode.setText(zicbh);
			tvApplyName.setText(zicmc);
			tvApplySize.setText(zicgg);
			tvApplyPrice.setText(MoneyUtil.getMoneyWith2Decimal(repair_zicjz));
			tvApplyAmount.setText(count);
			tvApplyPerson.setText(sendUser);
			tvApplyLinkman.setText(linkUser);
			tvApplyLinkmanId.setText(sendUserId);
			tvApplyPhone.setText(linkUserPhone);
			tvApplyDept.setText(dept_id_name);
			tvApplyPlace.setText(cunfdd);
			tvApplyDowntime.setText(destroyTime);
			tvApplyTime.setText(startTime);
			tvApplyBehave.setText(guzhangxx);
			tvApplyRemark.setText(remark);
			// 是否接受处理
			String approve_user = dealData(repairBean.getString("approve_user"));
			String approve_time = dealData(repairBean.getString("approve_time"));
			String approve_day = dealData(repairBean.getString("approve_day"));
			String repair_repairUserName = dealData(repairBean.getString("repair_repairUserName"));
			// The raw is_approve string is mapped to a label instead of going through dealData. A
			// JSON null becomes "null", which matches no case and gives an empty label.
			String is_approve = dealAcceptStatus(repairBean.getString("is_approve"));
			// if_need_manypeople is read from data, not from repairBean.
			String if_need_manypeople = dealData(data.getString("if_need_manypeople"));
			String approve_opinion = dealData(repairBean.getString("approve_opinion"));

			tvAcceptPerson.setText(approve_user);
			tvAcceptTime.setText(approve_time);
			tvAcceptDays.setText(approve_day);
			tvProcessPerson.setText(repair_repairUserName);
			tvAcceptStatus.setText(is_approve);
			tvAcceptInfo.setText(if_need_manypeople);
			tvAcceptOpinion.setText(approve_opinion);
			// 审批信息
			JSONObject waixiuBean = data.getJSONObject("waixiuBean");
			String app_repair_code = dealData(waixiuBean.getString("repair_code"));
			String app_zicmc = dealData(waixiuBean.getString("zicmc"));
			String app_zicgg = dealData(waixiuBean.getString("zicgg"));

			String waixiu_time = dealData(waixiuBean.getString("waixiu_time"));
			String waixiu_price = dealData(waixiuBean.getString("waixiu_price"));
			String cailiao_price = dealData(waixiuBean.getString("cailiao_price"));
			// hasToldUser skips dealData because it only serves as a lookup key into the name list
			// below; no match gives an empty name.
			String hasToldUser = waixiuBean.getString("hasToldUser");
			JSONArray hasToldUserList = data.getJSONArray("hasToldUserList");
			String hasToldUser_name = dealApprovePerson(hasToldUser, hasToldUserList);
			String waixiu_reason = dealData(waixiuBean.getString("waixiu_reason"));
			String waixiu_remark = dealData(waixiuBean.getString("waixiu_remark"));
			
			tvApproveId.setText(app_repair_code);
			tvApproveName.setText(app_zicmc);
			tvApproveSize.setText(app_zicgg);
			tvApproveTime.setText(waixiu_time);
			tvApprovePrice.setText(MoneyUtil.getMoneyWith2Decimal(waixiu_price));
			tvApproveCost.setText(MoneyUtil.getMoneyWith2Decimal(cailiao_price));
			tvApprovePerson.setText(hasToldUser_name);
			tvApproveReason.setText(waixiu_reason);
			tvApproveRemark.setText(waixiu_remark);
			// 审批流程
			JSONArray approveArray = data.getJSONArray("workflowList");
			ArrayList<Process> array = gson.fromJson(String.valueOf(approveArray), new TypeToken<ArrayList<Process>>() {
			}.getType());
			approveList.addAll(array);
			approveAdapter = new ApproveAdapter(approveList);
			lvApprove.setAdapter(approveAdapter);
			ListviewUtility.setListViewHeightBasedOnChildren(lvApprove);
			// 维修结果
			String repair_startTime = dealData(repairBean.getString("repair_startTime"));// 维修开始时间
			String repair_endTime = dealData(repairBean.getString("repair_endTime"));// 维修结束时间
			String repair_danwei_name = dealData(repairBean.getString("repair_danwei_name"));// 维修单位类型
			String repair_danwei_outer = dealData(repairBean.getString("repair_danwei_outer"));// 维修单位名称
			String repair_userPhone = dealData(repairBean.getString("repair_userPhone"));// 维修联系人电话
			String repair_totalPrice = dealData(repairBean.getString("repair_totalPrice"));// 维修费用
			String fault_type = dealData(repairBean.getString("fault_type"));// 故障类型
			String repair_state = dealData(repairBean.getString("repair_state"));// 维修结果
			// The result page repeats the apply page's guzhangxx value.
			String result_behave = dealData(repairBean.getString("guzhangxx"));
			String result_jiezff = dealData(repairBean.getString("repair_jiezff"));
			// An is_baofei value that StringUtils.isNull rejects defaults to "0". "0" shows one
			// label, and every other value shows the other.
			String is_baofei = StringUtils.isNull(repairBean.getString("is_baofei")) ? "0" : repairBean.getString("is_baofei");

			tvResultStarttime.setText(repair_startTime);
			tvResultEndtime.setText(repair_endTime);
			tvResultCompanyType.setText(repair_danwei_name);
			tvResultCompanyName.setText(repair_danwei_outer);
			tvResultPhone.setText(repair_userPhone);
			tvResultCost.setText(MoneyUtil.getMoneyWith2Decimal(repair_totalPrice));
			tvResultFaultType.setText(fault_type);
			tvResultStatus.setText(repair_state);
			tvResultBehave.setText(result_behave);
			tvResultMethod.setText(result_jiezff);
			tvResultScrap.setText("0".equals(is_baofei) ? "否" : "是");
			// 维修评价
			String repair_yanShouUser = dealData(repairBean.getString("repair_yanShouUser"));
			String repair_fuwtd_score;
			// A JSON null score becomes an empty string, which matches a dictionary entry only if
			// one has an empty lm_key_code.
			if (repairBean.isNull("repair_fuwtd_score")) {
				repair_fuwtd_score = "";
			} else {
				repair_fuwtd_score = repairBean.getString("repair_fuwtd_score");
			}
			JSONArray dic_fuwtdList = data.getJSONArray("dic_fuwtdList");
			String attitude1 = dealEvaluateAttitude1(repair_fuwtd_score, dic_fuwtdList);
			String repair_fuwtd_content =dealData(repairBean.getString("repair_fuwtd_content")) ;
			String dwbh_yanShouUser = dealData(repairBean.getString("dwbh_yanShouUser"));
			String dwbh_fuwtd_score;
			if (repairBean.isNull("dwbh_fuwtd_score")) {
				dwbh_fuwtd_score = "";
			} else {
				dwbh_fuwtd_score = repairBean.getString("dwbh_fuwtd_score");
			}
			// The second score is looked up in its own dictionary, dic_fuwtdListZu, by the same
			// rule as the first.
			JSONArray dic_fuwtdListZu = data.getJSONArray("dic_fuwtdListZu");
			String attitude2 = dealEvaluateAttitude2(dwbh_fuwtd_score, dic_fuwtdListZu);
			String dwbh_fuwtd_content =dealData(repairBean.getString("dwbh_fuwtd_content")) ;
			
			tvEvaluateDept.setText(repair_yanShouUser);
			tvEvaluateAttitude1.setText(attitude1);
			tvEvaluateEvaluate1.setText(repair_fuwtd_content);
			tvEvaluatePerson.setText(dwbh_yanShouUser);
			tvEvaluateAttitude2.setText(attitude2);
			tvEvaluateEvaluate2.setText(dwbh_fuwtd_content);
			// 查询使用记录 
			if (LoginMessage.getOrgInterfaceType() == 2) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("cardGuid", card_guid);
				params.put("isPhone", "1");
				params.put("hrpId", LoginMessage.getUserId());
				params.put("hrpPwd", LoginMessage.getUserPwd());
				params.put("hrpUnitId", LoginMessage.getUserUnitId());
				params.put("authDate",getDate());
				params.put("orgNo", LoginMessage.getOrgNo());
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPROVE_DETAIL_HISTORY,
						params, new detailInfoHistoryResponseListener()));
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("cardGuid", card_guid);
				params.put("isPhone", "1");
				params.put("hrpId", LoginMessage.getUserId());
				params.put("hrpPwd", LoginMessage.getUserPwd());
				params.put("hrpUnitId", LoginMessage.getUserUnitId());
				params.put("authDate", getDate());
				params.put("orgNo", LoginMessage.getOrgNo());
				params.put("context", "ygt");
				params.put("codeBlockName", "repair_history");
				// As in getLoadConfig, params is serialised before it is added to the map, so the
				// string holds the nine other entries.
				params.put("params", new JSONObject(params).toString());
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK,
						params, new detailInfoHistoryResponseListener()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String dealData(String param) {
		// Android's JSONObject.getString returns the text "null" for a JSON null. This method
		// turns that exact text into an empty string, and every other value passes through
		// unchanged.
		return param.equals("null") ? "" : param;
	}

	private String dealAcceptStatus(String param) {
		String status = "";
		// Maps each state code to its label. Codes other than 0 to 4, 10, 11 and 14, such as "5",
		// give an empty string.
		switch (param) {
			case "0":
				status = "未受理";
				break;
			case "1":
				status = "接受处理";
				break;
			case "2":
				status = "不接受处理";
				break;
			case "3":
				status = "维修单据审批中";
				break;
			case "4":
				status = "审批已完成";
				break;
			case "10":
				status = "已完成维修";
				break;
			case "11":
				status = "科室已评价";
				break;
			case "14":
				status = "维修人员已评价";
				break;
			default:
				break;
		}
		return status;
	}

	/**
	 * Returns the hasToldUser_name of the first entry whose hasToldUser_value equals param. An
	 * entry missing either key throws, which ends the search and leaves the empty name.
	 */
	private String dealApprovePerson(String param, JSONArray jsonArray) {
		String name = "";
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String hasToldUser_name = obj.getString("hasToldUser_name");
				String hasToldUser_value = obj.getString("hasToldUser_value");
				if (param.equals(hasToldUser_value)) {
					name = hasToldUser_name;
					return name;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return name;
	}

	private String dealEvaluateAttitude1(String param, JSONArray jsonArray) {
		String str = "";
		// The literal "null" skips the lookup and returns an empty string. Otherwise the first
		// entry whose lm_key_code equals param supplies lm_key_name; no match, or an entry missing
		// either key, gives an empty string.
		if (!param.equals("null")) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					String value = obj.getString("lm_key_code");
					String name = obj.getString("lm_key_name");
					if (param.equals(value)) {
						str = name;
						return str;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return str;
		} else {
			return str;
		}
	}

	/**
	 * Same lookup as dealEvaluateAttitude1, kept separate for the second evaluation's dictionary.
	 */
	private String dealEvaluateAttitude2(String param, JSONArray jsonArray) {
		String str = "";
		if (!param.equals("null")) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					String value = obj.getString("lm_key_code");
					String name = obj.getString("lm_key_name");
					if (param.equals(value)) {
						str = name;
						return str;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return str;
		} else {
			return str;
		}
	}

	/**
	 * Fills the history page from the listRepair array and from the totalCount and totalPrice
	 * values in sumMap.
	 */
	private class detailInfoHistoryResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject json) {
			try {
				Boolean success = json.getBoolean("success");
				String msg = json.getString("msg");
				if (success) {
					JSONObject data = json.getJSONObject("data");
					JSONArray listRepair = data.getJSONArray("listRepair");
					ArrayList<HistoryRecordDetail> array = gson.fromJson(String.valueOf(listRepair),
							new TypeToken<ArrayList<HistoryRecordDetail>>() {
							}.getType());
					// Items are appended to the list from initHistory, and each response sets a
					// new adapter over that same list.
					historyList.addAll(array);
					historyAdapter = new HistoryAdapter(historyList);
					lvHistory.setAdapter(historyAdapter);

					JSONObject sumMap = data.getJSONObject("sumMap");
					String totalCount = sumMap.getString("totalCount");
					String totalPrice = sumMap.getString("totalPrice");
					tvHistoryAmount.setText(totalCount);
					tvHistoryPrice.setText(MoneyUtil.getMoneyWith2Decimal(totalPrice));
				} else {
					Toast.makeText(RepairDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(NetroidError error) {
			// Only shows a toast chosen by error class; the history page stays empty and offers no
			// retry.
			super.onError(error);
			// Error output
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairDetailActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairDetailActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairDetailActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * List adapter for past repairs of the same asset, read through the HistoryRecordDetail
	 * getters.
	 */
	private class HistoryAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<HistoryRecordDetail> list;
		/**
		 * holder is an adapter field rather than a local, but getView reassigns it on every call,
		 * either to a new ViewHolder or to the recycled row's tag, before using it.
		 */
		private ViewHolder holder = null;

		private HistoryAdapter(ArrayList<HistoryRecordDetail> list) {
			this.list = list;
			mInflater = LayoutInflater.from(RepairDetailActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public HistoryRecordDetail getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				holder = new ViewHolder();
				// Rows are inflated with no parent, so layout params declared on the row layout's
				// root are dropped.
				view = mInflater.inflate(R.layout.listitem_repair_detail_history, null);
				holder.tvId = (TextView) view.findViewById(R.id.tv_item_repair_detail_history_id);
				holder.tvStatus = (TextView) view.findViewById(R.id.tv_item_repair_detail_history_status);
				holder.tvCode = (TextView) view.findViewById(R.id.tv_item_repair_detail_history_code);
				holder.tvName = (TextView) view.findViewById(R.id.tv_item_repair_detail_history_name);
				holder.tvType = (TextView) view.findViewById(R.id.tv_item_repair_detail_history_type);
				holder.tvPrice = (TextView) view.findViewById(R.id.tv_item_repair_detail_history_price);
				holder.tvTime = (TextView) view.findViewById(R.id.tv_item_repair_detail_history_time);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Price is the only field that gets formatted; the others are shown as the getters
			// return them.
			HistoryRecordDetail data = getItem(i);
			String strID = data.getRepair_code();
			String strStatus = data.getRepair_state();
			String strCode = data.getZicbh();
			String strName = data.getZicmc();
			String strType = data.getRepair_danwei_name();
			String strPrice = data.getRepair_totalPrice();
			String strTime = data.getRepair_endTime();

			holder.tvId.setText(strID);
			holder.tvStatus.setText(strStatus);
			holder.tvCode.setText(strCode);
			holder.tvName.setText(strName);
			holder.tvType.setText(strType);
			holder.tvPrice.setText(MoneyUtil.getMoneyWith2Decimal(strPrice));
			holder.tvTime.setText(strTime);

			return view;
		}

		class ViewHolder {
			private TextView tvId, tvStatus, tvCode, tvName, tvType, tvPrice, tvTime;
		}

	}

	/**
	 * Renders the workflow Process items from initData: state, result text, approver, price, time
	 * and remark.
	 */
	private class ApproveAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Process> list;
		private ViewHolder holder = null;

		private ApproveAdapter(ArrayList<Process> list) {
			this.list = list;
			mInflater = LayoutInflater.from(RepairDetailActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Process getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.listitem_repair_detail_approve, null);
				holder.tvStatus = (TextView) view.findViewById(R.id.tv_item_repair_detail_approve_status);
				holder.tvResult = (TextView) view.findViewById(R.id.tv_item_repair_detail_approve_result);
				holder.tvName = (TextView) view.findViewById(R.id.tv_item_repair_detail_approve_person);
				holder.tvPrice = (TextView) view.findViewById(R.id.tv_item_repair_detail_approve_price);
				holder.tvTime = (TextView) view.findViewById(R.id.tv_item_repair_detail_approve_time);
				holder.tvRemark = (TextView) view.findViewById(R.id.tv_item_repair_detail_approve_remark);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Process data = getItem(i);
			String strStatus = data.getVerify_state();
			String strResult = data.getVerify_state_str();
			// When the result text holds bold markup, only the text inside the first bold tag is
			// kept. Example "<b>Pass</b>": "<b>" is at 0, so the start is 3; "/b>" is at 8, so the
			// end is 7, giving "Pass". The minus one drops the "<" of the closing tag. The text
			// must contain "/b>" after the opening tag, or substring throws.
			strResult = strResult.contains("<b>") ? strResult.substring(strResult.indexOf("<b>") + 3,
					strResult.indexOf("/b>") - 1) : strResult;
			String strName = data.getVerify_user_name();
			String strPrice = data.getReality_totalPrice();
			String strTime = data.getVerify_time();
			String strRemark = data.getVerify_result();

			holder.tvStatus.setText(strStatus);
			holder.tvResult.setText(strResult);
			holder.tvName.setText(strName);
			holder.tvPrice.setText(MoneyUtil.getMoneyWith2Decimal(strPrice));
			holder.tvTime.setText(strTime);
			holder.tvRemark.setText(strRemark);

			return view;
		}

		class ViewHolder {
			private TextView tvStatus, tvResult, tvName, tvPrice, tvTime, tvRemark;
		}

	}

	/**
	 * Adapter over maps holding a name and a status for a flow list. It draws the same
	 * undo-or-other circle as the node columns in initData.
	 */
	private class ApproveFlowAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private List<Map<String, String>> records;

		private ApproveFlowAdapter(Context ctx, List<Map<String, String>> records) {
			this.mLayoutInflater = LayoutInflater.from(ctx);
			this.records = records;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_repair_flow_record, parent, false);
			}
			Map<String, String> record = getItem(position);
			ImageView imgvCircle = (ImageView) convertView.findViewById(R.id.imgv_item_flow_record_circle);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_item_flow_record_name);

			// String.valueOf turns a missing name into the text "null" instead of throwing.
			tvName.setText(String.valueOf(record.get("name")));

			// Status is compared as text, so a stored "0" selects the undo circle, and anything
			// else, including a missing status, selects the other.
			if ("0".equals(String.valueOf(record.get("status")))) {
				imgvCircle.setBackgroundResource(R.drawable.shape_repair_records_circle_undo);
			} else {
				imgvCircle.setBackgroundResource(R.drawable.shape_repair_records_circle);
			}

			return convertView;
		}

	}

	/**
	 * Lists the preview folder again after the photos are saved, so the grid shows every file in
	 * the folder, not only the ones this response wrote. File.listFiles gives no fixed order.
	 */
	private void loadPreviewFiles(){
		previewFiles = new File(previewPhotosUri).listFiles();
		// A missing folder gives null; replacing it with an empty array keeps the adapter count
		// and the onDestroy loop working.
		if (previewFiles == null) {
			previewFiles = new File[0];
		}
		// Replacing previewFiles and the adapter together keeps grid positions and the click
		// handler's index in step.
		photosAdapter = new PhotosAdapter(previewFiles);
		gvPhotos.setAdapter(photosAdapter);
	}

	/**
	 * Sets the alpha of the whole activity window; 1f is fully opaque, and lower values make it
	 * more see-through.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so tapping empty
		// space hides the soft keyboard of the focused view.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// A first back press finishes the activity and consumes the event. Repeats from a held
		// key, and every other key, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
			RepairDetailActivity.this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, keyEvent);
		}
	}

}
