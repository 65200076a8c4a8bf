/*
 * Base for screens that show a loading view, post one JSON request described by the subclass's
 * LoadConfig, and pass the response to onLoadFinish. onCreate is final and fixes the order:
 * onPreLoad, the loading layout, getLoadConfig, the header titles, retry wiring, then the request.
 * On a network error the loading view switches to its failure state, and tapping it sends the
 * request again. If onLoadFinish throws, a toast shows, the loading layout is restored, and the
 * same retry path is set up.
 */
package com.sydanix.corelib.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.R;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class LoadingBaseActivity extends BaseActivity {

	public static final String PARAM_DATA = "data";
	public static final String PARAM_EXTRA = "extra";
	public static final String PARAM_ROWS = "rows";
	public static final String PARAM_TOTAL = "total";
	public static final String PARAM_SUCCESS = "success";

	private LoadConfig mLoadConfig;
	private Bundle mSavedInstanceState;
	protected LoadingView mLoadingView;

	protected void onPreLoad(Bundle savedInstanceState) {
	}

	protected abstract LoadConfig getLoadConfig();

	protected abstract void onLoadFinish(Bundle savedInstanceState, JSONObject jsonObject) throws Exception;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onPreLoad(savedInstanceState);
		setContentView(R.layout.activity_loading);
		mSavedInstanceState = savedInstanceState;
		mLoadConfig = getLoadConfig();
		// getLoadConfig must return a non-null config, since its fields are read straight away.
		setTitle(mLoadConfig.title);
		setLeftTitle(mLoadConfig.leftTitle);
		// The loading view is the child with id android.R.id.empty in activity_loading.
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

			@Override
			public void onClick() {
				// Each retry reuses the saved Bundle and the same LoadConfig, so it sends the same
				// params.
				onLoadStart(mSavedInstanceState);
			}
		});
		onLoadStart(mSavedInstanceState);
	}

	private void onLoadStart(Bundle savedInstanceState) {
		logger.debug("mLoadConfig.params=" + mLoadConfig.params);
		JsonObjectPostRequest request = new JsonObjectPostRequest(mLoadConfig.url, mLoadConfig.params,
				new LoadResponseListener());
		// Caching is opt-in through the cash flag and then lasts 30 days.
		if (mLoadConfig.cash) {
			request.setCacheExpireTime(TimeUnit.DAYS, 30);
		}
		if (!TextUtils.isEmpty(mLoadConfig.sessionId)) {
			// Only the constructor taking sessionId sets it; it goes out as the
			// msm_ticket_sessionID cookie.
			request.addHeader("Cookie", "msm_ticket_sessionID=" + mLoadConfig.sessionId);
		}
		Netroid.addRequest(request);
	}

	private class LoadResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				onLoadFinish(mSavedInstanceState, response);
				// onLoadFinish may call setContentView, so the back button and titles are applied
				// again to whatever header is now present.
				reInitHeader();
				setTitle(mLoadConfig.title);
				setLeftTitle(mLoadConfig.leftTitle);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.toast(LoadingBaseActivity.this, R.string.warn_request_fail);
				setContentView(R.layout.activity_loading);
				// initHeader is not run on this path, so the back button is made visible directly.
				ImageButton headerLeftIb = (ImageButton) findViewById(R.id.header_left_ib);
				headerLeftIb.setVisibility(View.VISIBLE);
				setTitle(mLoadConfig.title);
				setLeftTitle(mLoadConfig.leftTitle);
				mLoadingView = (LoadingView) findViewById(android.R.id.empty);
				mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

					@Override
					public void onClick() {
						onLoadStart(mSavedInstanceState);
					}
				});
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing activity, such as one built
	 * inside getLoadConfig.
	 */
	public class LoadConfig {

		private String leftTitle;
		private String title;
		private String url;
		private String sessionId;
		private Map<String, Object> params;
		/**
		 * Only the two constructors taking a boolean change it.
		 */
		private boolean cash = false;

		public LoadConfig(String title, String url, Map<String, Object> params) {
			// Overloads without leftTitle pass "" for it, while the sessionId overload leaves it
			// null.
			this("", title, url, params);
		}
		public LoadConfig(String title, String url,Map<String, Object> params, boolean cash){
			this("", title, url, params, cash);
		}
		public LoadConfig(String leftTitle,String title, String url,Map<String, Object> params, boolean cash){
			this.title = title;
			this.leftTitle = leftTitle;
			this.url = url;
			this.params = params;
			this.cash = cash;
		}
		public LoadConfig(String leftTitle, String title, String url, Map<String, Object> params) {
			this.title = title;
			this.leftTitle = leftTitle;
			this.url = url;
			this.params = params;
		}
		public LoadConfig(String title, String url, Map<String, Object> params, String sessionId) {
			this.title = title;
			this.url = url;
			this.params = params;
			this.sessionId = sessionId;
		}
	}
}
