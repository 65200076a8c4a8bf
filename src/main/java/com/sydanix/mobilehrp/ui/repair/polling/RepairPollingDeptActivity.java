/*
 * Lets the user pick a department from a server-loaded list and hands its id and name back to the
 * calling screen. onRefresh replaces both lists and posts a request to one of two endpoints chosen
 * by the organisation's interface type. getDeptResponseListener fills tempDeptList as the full
 * copy and deptList as the displayed copy, then binds a new DeptAdapter. The search dialog
 * rebuilds deptList from tempDeptList by matching id, name or code, and its reset button restores
 * the full list. Tapping a row returns result code 1 with that row's id and name and finishes the
 * screen.
 */
package com.sydanix.mobilehrp.ui.repair.polling;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairPollingDeptActivity extends BaseActivity implements XListView.IXListViewListener {

	private LoadingView mLoadingView;
	private XListView mLv;
	
	/**
	 * The displayed, possibly filtered list, which search and reset clear and refill in place so
	 * the adapter keeps seeing the same instance.
	 */
	private ArrayList<Map<String, String>> deptList;
	private DeptAdapter deptAdapter;
	/**
	 * The full set from the last load, used as the source for filtering and resetting.
	 */
	private ArrayList<Map<String, String>> tempDeptList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除默认的标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_polling_dept);
		setLeftTitle("选择科室");

		init();
	}

	private void init() {
		// The loading view doubles as the list's empty view, and tapping it in the fail or empty
		// state reloads through onRefresh.
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {

			@Override
			public void onClick() {
				onRefresh();
			}
		});
		setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchDialog();
			}
		});

		mLv = (XListView) findViewById(R.id.lv_repair_polling_dept);
		mLv.setPullRefreshEnable(true);
		// Load-more is off because the whole list comes back in one response, which is why
		// onLoadMore does nothing.
		mLv.setPullLoadEnable(false);
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表首项为下拉刷新头，位置需减一
				Intent intent = new Intent();
				// String.valueOf turns a missing key into the text "null" rather than failing.
				intent.putExtra("id", String.valueOf(deptAdapter.getItem(position - 1).get("id")));
				intent.putExtra("name", String.valueOf(deptAdapter.getItem(position - 1).get("name")));
				// The caller receives result code 1 together with the "id" and "name" extras.
				setResult(1,intent);
				finish();
			}
		});

		// Starts the first load as soon as the views are wired up.
		onRefresh();
	}

	private void searchDialog() {
		final EditText editText = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入查询条件");
		builder.setView(editText);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = String.valueOf(editText.getText());
				// Only the exact empty string is rejected, so input of just spaces still runs a
				// search.
				if ("".equals(text)) {
					ToastUtil.toast(RepairPollingDeptActivity.this, "请输入正确的条件！");
				} else {
					dialog.dismiss();

					// deptList is refilled in place instead of replaced, because the adapter holds
					// this instance.
					deptList.clear();

					for (int i = 0; i < tempDeptList.size(); i++) {
						String dId = String.valueOf(tempDeptList.get(i).get("id"));
						String dName = String.valueOf(tempDeptList.get(i).get("name"));
						String dCode = String.valueOf(tempDeptList.get(i).get("code"));
						// Id and name are matched case-sensitively, while code is lower-cased on
						// both sides, so "ab" matches the code "ABC" but not the name "ABC".
						if (dId.contains(text) || dName.contains(text) || dCode.toLowerCase().contains(text.toLowerCase())) {
							deptList.add(tempDeptList.get(i));
						}
					} // end for i

					// The adapter is null until a load has succeeded.
					if (deptAdapter != null) {
						deptAdapter.notifyDataSetChanged();
					}

					// With no matches the list is hidden and the empty state is shown, and tapping
					// it reloads from the server.
					if (deptList.size() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				}
			}
		});
		builder.setNegativeButton("重置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				deptList.clear();
				// Copies the full set back into the displayed list.
				deptList.addAll(tempDeptList);
				if (deptAdapter != null) {
					deptAdapter.notifyDataSetChanged();
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void onRefresh() {
		// Both lists are new objects here, so an existing adapter keeps pointing at the old
		// deptList until onSuccess binds a new one.
		deptList = new ArrayList<Map<String, String>>();
		tempDeptList = new ArrayList<Map<String, String>>();

		// Type 2 posts the credentials directly to the department-list endpoint, and any other
		// type goes through the code-block endpoint naming "repair_getDeptTaker".
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_APPLY_ADD_ZC_DEPT_List, params,
					new getDeptResponseListener()));
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			params.put("context", "ygt");
			params.put("codeBlockName", "repair_getDeptTaker");
			// The snapshot is taken before "params" is added, so the nested JSON holds every other
			// entry, and the map sent also carries those entries at top level.
			final JSONObject jsonParams = new JSONObject(params);
			params.put("params", jsonParams.toString());
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params,
					new getDeptResponseListener()));
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (RepairPollingDeptActivity.this.getCurrentFocus() != null) {
			if (RepairPollingDeptActivity.this.getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(RepairPollingDeptActivity.this.getCurrentFocus().getApplicationWindowToken(),
						0);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Serves both endpoints and expects a body with success, msg and data.root.
	 */
	private class getDeptResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onFinish() {
			super.onFinish();
			// Stops the pull-refresh header from spinning once the request ends.
			mLv.stopRefresh();
			mLv.stopLoadMore();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// getBoolean and getString throw when a key is missing, so a reply without
				// "success" or "msg" ends in the fail state below.
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					JSONArray root = data.getJSONArray("root");
					if (root.length() > 0) {
						for (int i = 0; i < root.length(); i++) {
							JSONObject deptInfo = root.getJSONObject(i);
							// The server keys bmid, bm_name and zjm become the id, name and code
							// keys that search and the adapter read.
							String dId = deptInfo.getString("bmid");
							String dName = deptInfo.getString("bm_name");
							String dCode = deptInfo.getString("zjm");

							Map<String, String> map = new HashMap<String, String>();
							map.put("id", dId);
							map.put("name", dName);
							map.put("code", dCode);
							tempDeptList.add(map);
						}

						// Both lists now hold the same map objects, so filtering copies
						// references, not data.
						deptList.addAll(tempDeptList);
						deptAdapter = new DeptAdapter(deptList);
						mLv.setAdapter(deptAdapter);
					} else {
						// An empty root hides the list and shows the empty state.
						mLv.setVisibility(View.GONE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				} else {
					// Shows the server's own msg before switching to the fail state.
					Toast.makeText(RepairPollingDeptActivity.this, msg, Toast.LENGTH_SHORT).show();
					mLv.setVisibility(View.GONE);
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				// Any parse error ends in the same fail state as a server-reported failure.
				e.printStackTrace();
				mLv.setVisibility(View.GONE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// The error type selects the toast text, with timeout and server errors told apart
			// from all others.
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairPollingDeptActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairPollingDeptActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairPollingDeptActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			mLv.setVisibility(View.GONE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}

	private class DeptAdapter extends BaseAdapter {

		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		/**
		 * Shared across getView calls and valid only within the call that set it.
		 */
		private ViewHolder holder = null;

		class ViewHolder {
			public TextView tvId, tvName, tvCode;
		}

		public DeptAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(RepairPollingDeptActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.listitem_repair_polling_dept, null);

				holder.tvId = (TextView) view.findViewById(R.id.tv_item_repair_polling_dept_id);
				holder.tvName = (TextView) view.findViewById(R.id.tv_item_repair_polling_dept_name);
				holder.tvCode = (TextView) view.findViewById(R.id.tv_item_repair_polling_dept_code);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Values are read through list, the same instance passed in by the listener.
			holder.tvId.setText(String.valueOf(list.get(position).get("id")));
			holder.tvName.setText(String.valueOf(list.get(position).get("name")));
			holder.tvCode.setText(String.valueOf(list.get(position).get("code")));

			return view;
		}

	}
	
}
