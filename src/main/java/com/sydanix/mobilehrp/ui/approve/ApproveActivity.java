/*
 * Shows the logged-in user's approval process types, each with a count of pending tasks, and opens
 * a document list for the type the user taps. initStatus shows a progress dialog and posts
 * userGuid and orgNo to the all-documents endpoint. The response listener turns each entry of
 * data.root into a map with processIds, processName and taskNum, appends it to mList and binds a
 * new MyAdapter. A tap copies the row's ids and name into approveTypeInfo, picks a document key
 * from the name and starts DocumentsListActivity. The request runs again on every onRestart.
 */
package com.sydanix.mobilehrp.ui.approve;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.ApproveTypeInfo;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApproveActivity extends BaseActivity {
	private ListView lvMain;
	private ProgressDialog progressDialog;
	private ArrayList<Map<String, String>> mList;
	private MyAdapter myAdapter;
	private RelativeLayout rlBorrow;
	private RelativeLayout rlReimburse;
	private RelativeLayout rlWasting;
	private RelativeLayout rlDevice;
	private RelativeLayout rlContract;
	private RelativeLayout rlSummary;
	private TextView tvBorrowTip;
	private TextView tvReimburseTip;
	private TextView tvWastingPaymentTip;
	private TextView tvDevicePaymentTip;
	private TextView tvContractTip;
	private TextView tvSummaryTip;
	/**
	 * Single instance that every tap overwrites. The intent started from the click handler carries
	 * no extras.
	 */
	private ApproveTypeInfo approveTypeInfo = new ApproveTypeInfo();

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView. init runs before initStatus so lvMain exists before the response
		// listener binds an adapter to it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approve);
		setLeftTitle("单据审批");
		init();
		initStatus();
	}

	private void init() {
		lvMain = (ListView) findViewById(R.id.lv_approve_main);
		lvMain.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads straight from the adapter's backing list because getItem returns only the
				// position. String.valueOf turns a missing key into the text "null", which matches
				// no branch below and ends in the toast.
				String processIds = String.valueOf(myAdapter.list.get(position).get("processIds"));
				String processName = String.valueOf(myAdapter.list.get(position).get("processName"));
				Intent intent = new Intent();
				intent.setClass(ApproveActivity.this, DocumentsListActivity.class);
				approveTypeInfo.setProcessIds(processIds);
				approveTypeInfo.setProcessName(processName);
				// Branches are tested in order and the first substring match wins. A name
				// containing both "付款审批流程" and a later fragment therefore gets "wasting".
				// Unmatched names show a toast and open nothing.
				if (processName.contains("借款单审批")) {
					approveTypeInfo.setDocument("borrow");
					startActivity(intent);
				} else if (processName.contains("普通报销审批")) {
					approveTypeInfo.setDocument("reimburse");
					startActivity(intent);
				} else if (processName.contains("付款审批流程")) {
					approveTypeInfo.setDocument("wasting");
					startActivity(intent);
				} else if (processName.contains("设备付款审批")) {
					approveTypeInfo.setDocument("device");
					startActivity(intent);
				} else if (processName.contains("合同会签审批")) {
					approveTypeInfo.setDocument("contract");
					startActivity(intent);
				} else if (processName.contains("招议标")) {
					approveTypeInfo.setDocument("summary");
					startActivity(intent);
				} else {
					Toast.makeText(ApproveActivity.this, "功能暂未开放", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	private void initStatus() {
		// A fresh list on each call, including from onRestart, so reloading replaces the rows
		// instead of appending duplicates to the old ones.
		mList = new ArrayList<Map<String, String>>();
		progressDialog = new ProgressDialog(ApproveActivity.this, R.string.loading_data);
		progressDialog.setRoundDialog();
		progressDialog.startDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userGuid", LoginMessage.getUserGuid());
		params.put("orgNo", LoginMessage.getOrgNo());
		// Asynchronous. The dialog started above is stopped only by the listener's onSuccess or
		// onError.
		Request<JSONObject> request = new JsonObjectPostRequest(AppConfig.NetWork.URI_APPROVE_ALLDOCUMENTS, params, new allDocumentsResponseListener());
		Netroid.addRequest(request);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initStatus();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the soft keyboard when a touch reaches the activity unhandled, but only if a view
		// has focus and is attached to a window.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the activity. Auto-repeat events from a held key go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Binds the maps built by the response listener. It keeps the list it was given, so a new
	 * adapter is created after each load.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		/**
		 * One holder field shared across getView calls. It is reassigned on every call, either
		 * from inflation or from the recycled view's tag.
		 */
		private ViewHolder holder = null;

		public MyAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			this.mInflater = LayoutInflater.from(ApproveActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no recycled view. Its child views are
			// cached in the tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_approve, null);
				holder.imgvIcon = (ImageView) convertView.findViewById(R.id.imgv_item_approve_icon);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_approve_name);
				holder.tvTip = (TextView) convertView.findViewById(R.id.tv_item_approve_tip);
				holder.tvLine = (TextView) convertView.findViewById(R.id.tv_item_approve_line);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl_item_approve);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Position 0 is checked first, so a one-row list gets only the top shape. Rows in the
			// middle are not given a background here.
			if (position == 0) {
				holder.rl.setBackgroundResource(R.drawable.shape_approve_list_top);
			} else if (position == list.size() - 1) {
				holder.rl.setBackgroundResource(R.drawable.shape_approve_list_bottom);
			}
			// The divider shows under every row except the last. With 3 rows, positions 0 and 1
			// show it and position 2 hides it.
			if (position < list.size() - 1) {
				holder.tvLine.setVisibility(View.VISIBLE);
			} else {
				holder.tvLine.setVisibility(View.GONE);
			}
			String processName = String.valueOf(list.get(position).get("processName"));
			String taskNum = String.valueOf(list.get(position).get("taskNum"));
			holder.tvName.setText(processName);
			// Same ordered substring matching as the click handler. Names with no match fall back
			// to the borrow icon.
			if (processName.contains("借款单审批")) {

				holder.imgvIcon.setBackgroundResource(R.mipmap.approve_borrow);
			} else if (processName.contains("普通报销审批")) {
				holder.imgvIcon.setBackgroundResource(R.mipmap.approve_reimburse);
			} else if (processName.contains("付款审批流程")) {
				holder.imgvIcon.setBackgroundResource(R.mipmap.approve_wasting);
			} else if (processName.contains("设备付款审批")) {
				holder.imgvIcon.setBackgroundResource(R.mipmap.approve_device);
			} else if (processName.contains("合同会签审批")) {
				holder.imgvIcon.setBackgroundResource(R.mipmap.approve_contract);
			} else if (processName.contains("招议标")) {
				holder.imgvIcon.setBackgroundResource(R.mipmap.approve_summary);
			} else {
				holder.imgvIcon.setBackgroundResource(R.mipmap.approve_borrow);
			}
			// Only the exact text "0" hides the badge. Any other value is shown as given,
			// including "null" when the key was missing.
			if (taskNum.equals("0")) {
				holder.tvTip.setVisibility(View.GONE);
			} else {
				holder.tvTip.setVisibility(View.VISIBLE);
				holder.tvTip.setText(taskNum);
			}

			return convertView;
		}

		class ViewHolder {
			public ImageView imgvIcon;
			public TextView tvName;
			public TextView tvTip;
			public TextView tvLine;
			public RelativeLayout rl;
		}
	}

	private class allDocumentsResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			// The dialog is stopped before parsing, so it closes even if the JSON turns out
			// malformed.
			progressDialog.stopDialog();
			try {
				Boolean success = response.getBoolean("success");
				// "msg" is read before the flag is checked, so it must exist even on success.
				// Otherwise the exception skips the rows.
				String msg = response.getString("msg");
				if (success) {
					JSONObject jsonData = response.getJSONObject("data");
					JSONArray jsonArray = jsonData.getJSONArray("root");
					// Every entry must have processIds, processName and taskNum. A missing key
					// throws partway through, leaving earlier rows in mList and no adapter bound.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String processIds = jsonObject.getString("processIds");
						String processName = jsonObject.getString("processName");
						String taskNum = jsonObject.getString("taskNum");
						Map<String, String> map = new HashMap<String, String>();
						map.put("processIds", processIds);
						map.put("processName", processName);
						map.put("taskNum", taskNum);
						mList.add(map);
					}
					myAdapter = new MyAdapter(mList);
					lvMain.setAdapter(myAdapter);
				} else {
					Toast.makeText(ApproveActivity.this, msg, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// TimeoutError is tested before ServerError. Every other NetroidError gets the generic
			// failure toast.
			if (error instanceof TimeoutError) {
				Toast.makeText(ApproveActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(ApproveActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ApproveActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			progressDialog.stopDialog();
		}

	}

}
