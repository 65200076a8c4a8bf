/*
 * Shows the organisation's form templates in a dialog and opens ApplyInputNewActivity for the one
 * the user taps. Every constructor runs initViews, which wires the list and loading view and at
 * once posts a request carrying the user's org id. FetchFormListResponseListener moves the loading
 * view through its loading, failed and empty states and turns the JSON rows into FormItem objects
 * for FormListAdapter. Each bound row carries its FormItem as the view tag, and the click handler
 * reads that tag to fill the intent extras before dismissing. A nonzero ymd both drops the form
 * with code "0003" from the list and is forwarded to the started activity.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 选择表单对话框
 */
public class ChooseFormListDialog extends Dialog {

	/**
	 * Kept so the adapter can be built and the next activity started from it after the response
	 * arrives.
	 */
	private Context mContext;

	private ListView mListView;
	private LoadingView mLoadingView;
	
	/**
	 * Stays 0 unless the (Context, long) constructor sets it; any nonzero value turns on the
	 * "0003" filter in onSuccess.
	 */
	private long ymd;

	public ChooseFormListDialog(Context context) {
		super(context);
		this.mContext = context;

		initViews();
	}

	public ChooseFormListDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;

		initViews();
	}

	public ChooseFormListDialog(Context context, long ymd) {
		super(context);
		this.mContext = context;
		// Assigned before initViews, so ymd is in place when the click handler and response filter
		// later read it.
		this.ymd = ymd;

		initViews();
	}
	
	protected ChooseFormListDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;

		initViews();
	}

	/**
	 * requestWindowFeature must come before setContentView; Android rejects window features
	 * requested after content is added.
	 */
	public void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_form_list_choose);

		mListView = (ListView) findViewById(android.R.id.list);

		// Set as the list's empty view, it shows whenever the adapter is null or empty; tapping
		// its failed state calls loadFormList again.
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				loadFormList();
			}
		});
		mListView.setEmptyView(mLoadingView);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the row tag that getView sets, not from the position
				// argument.
				FormItem item = (FormItem) view.getTag();
				Intent intent = new Intent(mContext, ApplyInputNewActivity.class);
				intent.putExtra("title", item.title);
				intent.putExtra("code", item.code);
				intent.putExtra("sys", item.sys);
				// Passed even when it is 0, so the receiving activity always gets a ymd extra.
				intent.putExtra("ymd", ymd);
				mContext.startActivity(intent);

				dismiss();
			}
		});

		// The request starts during construction, before show() is called.
		loadFormList();
	}

	/**
	 * Each call builds a new request and listener; a retry after failure just repeats this whole
	 * path.
	 */
	private void loadFormList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orgId", UserInfo.getOrgId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_FROM_TPL, params,
				new FetchFormListResponseListener()));
	}

	private class FetchFormListResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();

			// 加载中
			mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);

			// Clearing the adapter makes the loading view visible as the empty view so the failure
			// state can be seen.
			mListView.setAdapter(null);
			// 加载失败
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}

		@Override
		public void onSuccess(JSONObject object) {
			try {
				// Rows are read only when total is above 0; a total of 0 shows the empty state
				// without touching "rows".
				int total = object.getInt("total");
				if (total > 0) {
					JSONArray rowsArr = object.getJSONArray("rows");
					List<FormItem> items = new ArrayList<FormItem>();
					JSONObject job;
					FormItem item;
					for (int i=0; i<rowsArr.length(); i++) {
						job = rowsArr.getJSONObject(i);
						// Example: with ymd set and rows coded "0001" and "0003", only the "0001"
						// form is listed; with ymd 0 both are.
						if (ymd != 0l) {
							// 指定日期时排除代码为0003的表单
							if (!"0003".equals(job.getString("code"))) {
								item = new FormItem();
								item.opId = job.getString("opId");
								item.code = job.getString("code");
								item.title = job.getString("title");
								item.sys = job.getInt("sys");
								items.add(item);
							}
						} else {
							item = new FormItem();
							item.opId = job.getString("opId");
							item.code = job.getString("code");
							item.title = job.getString("title");
							item.sys = job.getInt("sys");
							items.add(item);
						}
					}
					FormListAdapter adapter = new FormListAdapter(mContext, items);
					mListView.setAdapter(adapter);
				} else {
					mListView.setAdapter(null);
					// 无数据
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mListView.setAdapter(null);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	}

	private class FormListAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private List<FormItem> items;

		public FormListAdapter(Context context, List<FormItem> items) {
			this.mLayoutInflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public FormItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = mLayoutInflater.inflate(R.layout.item_choose_form_list, parent, false);
			}

			TextView titleTv = (TextView) convertView.findViewById(R.id.title_tv);

			FormItem item = getItem(position);
			titleTv.setText(item.title);
			// Set on every bind because rows are recycled; the click handler relies on this tag
			// matching the shown title.
			convertView.setTag(item);

			return convertView;
		}

	}

	private class FormItem {
		private String opId;
		private String code;
		private String title;
		/**
		 * Read with getInt and passed on as the "sys" extra unchanged.
		 */
		private int sys;	// 是否系统表单
		
		@Override
		public String toString() {
			return "FormItem{" +
					"opId='" + opId + '\'' +
					", code='" + code + '\'' +
					", title='" + title + '\'' +
					", sys=" + sys +
					'}';
		}
	}

}
