/*
 * Shows a list of hospitals or suppliers the logged-in user can switch to. The "model" intent
 * extra picks which: "0" means hospitals, and any other value means suppliers. onCreate picks the
 * endpoint path, builds the container and then posts the user's phone number to the server. The
 * response listener turns the returned data array into Org objects and passes them to
 * initProviders, which adds one row per entry and flags the selection already stored in
 * LoginMessage. Tapping an unflagged row asks for confirmation, stores the chosen id and name,
 * returns RESULT_OK and closes.
 */
package com.sydanix.mobileoffice.ui.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.Org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新开页面 --我的供应商
 *
 */
public class NewPageProviderActivity extends BaseActivity {


	/**
	 * 模块选择  0:切换医院   1:切换供应商
	 */
	private String model = "0";

	private LinearLayout mMyProvidersContainer;// 切换供应商container

	private LoadingDialog mLoadingDialog;



	/**
	 * Two base servers; refreshProviders picks one by the logged-in org number and appends
	 * PROVIDER_URL.
	 */
	private String PROVIDER_URL_HEADER = com.sydanix.mobileoffice.AppConfig.server("http://203.0.113.10:9027");
	private String PROVIDER_TEST_URL_HEADER = com.sydanix.mobileoffice.AppConfig.server("http://203.0.113.11:9024");
	private String PROVIDER_URL_HOSPITAL = "/app/office/listHospitalByPhone";
	private String PROVIDER_URL_PROVIDER = "/app/office/listProviderByPhone";

	/**
	 * Set in onCreate from model, so it must be assigned before refreshProviders builds the URL.
	 */
	private String PROVIDER_URL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_page_provider);

		// A missing extra gives null, which falls to the supplier branch because only "0" selects
		// hospitals.
		model = getIntent().getStringExtra("model");
		if("0".equals(model)) {
			setLeftTitle("选择切换医院");
			PROVIDER_URL = PROVIDER_URL_HOSPITAL;
		}else {
			setLeftTitle("选择切换供应商");
			PROVIDER_URL = PROVIDER_URL_PROVIDER;
		}

		initView();

		// initView must run first, since the response listener shows mLoadingDialog and
		// initProviders adds rows to mMyProvidersContainer.
		refreshProviders();
	}


	private void initView() {
		mLoadingDialog = new LoadingDialog(this);
		mMyProvidersContainer = (LinearLayout) findViewById(R.id.my_providers_container);
		mMyProvidersContainer.removeAllViews();

	}



	/**
	 * 获取供应商数据
	 */
	private void refreshProviders(){
		try {
			JSONObject param = new JSONObject();
			// The phone is sent as a JSON string wrapped in the form parameter paramJson.
			param.put("phone", LoginMessage.getUserPhone());

			Map<String,Object> requestParams = new HashMap<String,Object>();
			requestParams.put("paramJson", param.toString());

			String httpUrl = "";
			// Only one fixed org number selects the first host; any other value, including null,
			// uses the second.
			if("gyszzpt".equals(LoginMessage.getOrgNo())) {
				httpUrl = PROVIDER_URL_HEADER + PROVIDER_URL;// 供应商列表接口
			}else {
				httpUrl = PROVIDER_TEST_URL_HEADER + PROVIDER_URL;
			}
			JsonObjectPostRequest request = new JsonObjectPostRequest(httpUrl,requestParams,new FetchProvidersResponseListener());
			// 10 second timeout with zero retries, so a slow or failed request makes exactly one
			// attempt.
			request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
			Netroid.addRequest(request);
		}catch(Exception e) {
			// If building the request throws, nothing is sent, no loading dialog appears and the
			// list stays empty.
			e.printStackTrace();
		}

	}

	/**
	 * Wraps the request in the loading dialog from onPreExecute to onFinish and turns the reply
	 * into rows or a toast.
	 */
	private class FetchProvidersResponseListener extends BasicResponseListener<JSONObject> {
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
		public void onSuccess(JSONObject response) {
			try {
				// A false flag shows the server's message; a missing flag, data or message key
				// throws and shows the generic failure toast instead.
				if(response.getBoolean("flag")) {
					JSONArray dataArr = response.getJSONArray("data");
					// An empty array adds no rows and shows no message.
					if(dataArr.length()>0) {
						List<Org> providers = new ArrayList<Org>();
						for (int i = 0; i < dataArr.length(); i++) {
							Org org = new Org();
							// Hospital entries carry their key under "id" and supplier entries
							// under "officeId"; both go into opId, so initProviders compares them
							// the same way.
							if("0".equals(model)) {
								org.setOpId(dataArr.getJSONObject(i).optString("id"));
							}else {
								org.setOpId(dataArr.getJSONObject(i).optString("officeId"));
							}
							org.setOrgName(dataArr.getJSONObject(i).optString("name"));
							providers.add(org);
						}
						initProviders(providers);
					}
				}else {
					String message = response.getString("message");
					ToastUtil.toast(NewPageProviderActivity.this, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(NewPageProviderActivity.this, R.string.warn_request_fail);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			ToastUtil.toast(NewPageProviderActivity.this, R.string.warn_request_fail);
		}
	}



	private void initProviders(final List<Org> providers) {
		try {
			// Stays empty when no selection is stored, so no row is flagged.
			String id = "";
			if("0".equals(model)) {
				if(!StringUtils.isNull(LoginMessage.getMyHospitalJsonStr())) {
					// The stored string is the {"id","name"} object written by the confirm handler
					// below.
					JSONObject json = new JSONObject(LoginMessage.getMyHospitalJsonStr());
					id = json.optString("id");
				}
			}else {
				if(!StringUtils.isNull(LoginMessage.getMyProviderJsonStr())) {
					JSONObject json = new JSONObject(LoginMessage.getMyProviderJsonStr());
					id = json.optString("id");
				}
			}

			final String providerId = id;
			for(final Org org:providers) {
				// Inflated against the container for its layout params but not attached; addView
				// at the end of the loop attaches it.
				View item = getLayoutInflater().inflate(R.layout.item_my_orgs1, mMyProvidersContainer, false);
				item.setTag(org);
				ImageView flagIv = (ImageView) item.findViewById(R.id.flag_iv);
				TextView nameTv = (TextView) item.findViewById(R.id.name_tv);
				if(org.getOpId().equals(providerId)) {
					flagIv.setVisibility(View.VISIBLE);
				}else {
					flagIv.setVisibility(View.GONE);
				}

				nameTv.setText(org.getOrgName());
				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Org org_ = (Org) v.getTag();
						// Tapping the row that is already selected does nothing.
						if(!org_.getOpId().equals(providerId)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(NewPageProviderActivity.this);
							builder.setMessage("确定切换吗？");
							builder.setTitle(R.string.title_tip);
							builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										String opId = org.getOpId();
										String orgName = org.getOrgName();
										JSONObject json = new JSONObject();
										json.put("id", opId);
										json.put("name", orgName);
										// The same model check decides which stored selection is
										// replaced, matching the one read at the top of this
										// method.
										if("0".equals(model)) {
											LoginMessage.setMyHospitalJsonStr(json.toString());
										}else {
											LoginMessage.setMyProviderJsonStr(json.toString());
										}
										// RESULT_OK tells the caller the selection changed; Cancel
										// leaves the stored value as it was.
										setResult(Activity.RESULT_OK);
										finish();
									}catch(Exception e) {
										e.printStackTrace();
									}
								}
							});
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}
				});
				mMyProvidersContainer.addView(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
