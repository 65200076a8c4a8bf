/*
 * Shows the fixed-asset check's list of storage locations and opens the per-location asset list or
 * a keyword search from it. onCreate builds the views and calls onRefresh, which posts a request
 * whose shape depends on the organisation's interface type. getListResponseListener reads the JSON
 * reply into the shared storageList and binds it to a new StorageAdapter. It also fills the header
 * totals, or switches to the LoadingView in its empty or failed state, where a tap runs onRefresh
 * again. Tapping a row or confirming a search starts AssetsCheckListActivity with the same five
 * extras.
 */
package com.sydanix.mobilehrp.ui.assetsCheck;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.assetsCheck.Storage;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资产盘点--存放地点列表
 */
public class AssetsCheckStorageListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private LoadingDialog loadingDialog;
	private LoadingView mLoadingView;
	private XListView mLv;
	private StorageAdapter storageAdapter;
	/**
	 * Replaced with a new list by every onRefresh; the response appends to it and the adapter
	 * holds this same reference.
	 */
	private ArrayList<Storage> storageList;
	private TextView tvAmount, tvMoney;

	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assets_check_storage_list);
		setLeftTitle(R.string.title_activity_assets_check);

		// The views must exist before onRefresh, because the response listener writes into mLv,
		// tvAmount and tvMoney.
		init();
		onRefresh();
	}

	/**
	 * 控件初始化
	 */
	private void init() {

		loadingDialog = new LoadingDialog(this);

		// Both the failed and the empty state of this view retry through onRefresh, so a tap on it
		// reloads the list.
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

		tvAmount = (TextView) findViewById(R.id.tv_assets_check_storage_list_amount);
		tvMoney = (TextView) findViewById(R.id.tv_assets_check_storage_list_money);

		mLv = (XListView) findViewById(R.id.lv_assets_check_storage_list);
		mLv.setPullRefreshEnable(true);
		// Only pull-to-refresh is used; onLoadMore is left empty because the whole list arrives in
		// one response.
		mLv.setPullLoadEnable(false);
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Guards against a tap while the list is still empty, for example on the header
				// before any data has loaded.
				if (storageList.size() != 0) {
					// position 0 is the list header
					Storage storage = storageList.get(position - 1);
					Intent intent = new Intent();
					intent.setClass(AssetsCheckStorageListActivity.this,
							AssetsCheckListActivity.class);
					intent.putExtra("amount", storage.getCountcard());
					intent.putExtra("money",
							MoneyUtil.getMoneyWith2Decimal(storage
									.getSumzicjz()));
					intent.putExtra("storage", storage.getDw_name());
					intent.putExtra("storageId", storage.getDwbh());
					// An empty keyword together with a storageId asks the next screen to list the
					// assets of one location.
					intent.putExtra("keyWord", "");
					startActivity(intent);
				}
			}
		});

		setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchDialog();
			}
		});
	}

	/**
	 * 搜索框
	 */
	private void searchDialog() {
		final EditText editText = new EditText(this);
		editText.setText("");
		editText.setHint("输入资产名称、编号等");
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入搜索条件");
		builder.setView(editText);
		builder.setCancelable(true);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String keyWord = String.valueOf(editText.getText());
				// A blank entry only shows a toast; no search is started.
				if ("".equals(keyWord)) {
					ToastUtil.toast(AssetsCheckStorageListActivity.this, "请输入相应关键字");
				} else {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(AssetsCheckStorageListActivity.this,
							AssetsCheckListActivity.class);
					// Here the pattern is reversed: the location fields are empty strings and only
					// the keyword is filled in.
					intent.putExtra("amount", "");
					intent.putExtra("money", "");
					intent.putExtra("storage", "");
					intent.putExtra("storageId", "");
					intent.putExtra("keyWord", keyWord);
					startActivity(intent);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onRefresh() {
		// Starting from a fresh list means a pull-to-refresh replaces the rows instead of
		// appending to the old ones.
		storageList = new ArrayList<Storage>();

		// Type 2 posts the seven fields straight to the storage-list endpoint; any other type goes
		// through the generic code-block endpoint.
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("deptId", "");
			map.put("keyWord", "");
			map.put("hrpId", LoginMessage.getUserId());
			map.put("hrpPwd", LoginMessage.getUserPwd());
			map.put("hrpUnitId", LoginMessage.getUserUnitId());
			map.put("authDate", getDate());
			map.put("orgNo", LoginMessage.getOrgNo());
			Netroid.addRequest(new JsonObjectPostRequest(
					AppConfig.NetWork.URI_GET_ASSETS_CHECK_STORAGE_LIST, map,
					new getListResponseListener()));
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("deptId", "");
			map.put("keyWord", "");
			map.put("hrpId", LoginMessage.getUserId());
			map.put("hrpPwd", LoginMessage.getUserPwd());
			map.put("hrpUnitId", LoginMessage.getUserUnitId());
			map.put("authDate", getDate());
			map.put("orgNo", LoginMessage.getOrgNo());

			// These two keys tell the code-block endpoint which server-side routine to run.
			map.put("context", "ygt");
			map.put("codeBlockName", "repair_CardSearchDWBHForApp");

			// The JSON is built before "params" is added, so it holds the other nine keys, and the
			// request carries both the flat fields and this JSON copy.
			JSONObject json = new JSONObject(map);
			String postBody = json.toString();
			map.put("params", postBody);

			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, map,
					new getListResponseListener()));
		}
	}

	@Override
	public void onLoadMore() {
	}

	private class StorageAdapter extends BaseAdapter {
		private ArrayList<Storage> list;
		private LayoutInflater mInflater;
		/**
		 * One holder field is reused by every getView call; it is reassigned from the row's tag
		 * each time, so it never carries state between rows.
		 */
		private ViewHolder holder = null;

		private StorageAdapter(ArrayList<Storage> contents) {
			this.list = contents;
			this.mInflater = LayoutInflater
					.from(AssetsCheckStorageListActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Storage getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, because Storage offers no numeric key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflating with a null parent skips the parent's layout params; the row is
				// attached by the ListView afterwards.
				convertView = mInflater.inflate(
						R.layout.listitem_assets_check_storage_list, null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_assets_check_storage_list_name);
				holder.tvAmount = (TextView) convertView
						.findViewById(R.id.tv_item_assets_check_storage_list_amount);
				holder.tvMoney = (TextView) convertView
						.findViewById(R.id.tv_item_assets_check_storage_list_money);
				convertView.setTag(holder);
			} else {
				// A recycled row already carries its holder in the tag, so findViewById runs only
				// once per inflated row.
				holder = (ViewHolder) convertView.getTag();
			}
			Storage item = getItem(position);

			holder.tvName.setText(item.getDw_name());
			holder.tvAmount.setText(item.getCountcard());
			holder.tvMoney.setText(MoneyUtil.getMoneyWith2Decimal(item
					.getSumzicjz()));
			return convertView;
		}

		class ViewHolder {
			private TextView tvName, tvAmount, tvMoney;
		}
	}

	private class getListResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onFinish() {
			super.onFinish();
			// Ends the pull-to-refresh animation whichever way the request finished.
			mLv.stopRefresh();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				// "msg" is read before the success check, so a reply without it throws and ends in
				// the failed state below.
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					// An empty "root" array shows the empty state, whose tap retries the load.
					if (data.getJSONArray("root").length() <= 0
							&& storageList.size() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						//根数据解析
						JSONArray root = data.getJSONArray("root");
						// Gson maps each element of "root" onto a Storage through a TypeToken,
						// which keeps the generic list type at run time.
						ArrayList<Storage> rootList = gson.fromJson(
								String.valueOf(root),
								new TypeToken<ArrayList<Storage>>() {
								}.getType());
						storageList.addAll(rootList);

						// A new adapter is set on each successful load, so the ListView redraws
						// from its first row.
						storageAdapter = new StorageAdapter(storageList);
						mLv.setAdapter(storageAdapter);
						
						//汇总数据解析
						JSONArray sum = null;
						// "sumcard" is optional; when it is absent the header totals keep their
						// previous text.
						if (data.has("sumcard")) {
							sum = data.getJSONArray("sumcard");
						}
						if (sum != null) {
							// Only the first element of "sumcard" is read; it carries the card
							// count and total value for all locations.
							String countcardall = sum.getJSONObject(0).getString("countcardall");
							String sumzicjzall = sum.getJSONObject(0).getString("sumzicjzall");
							tvAmount.setText(countcardall);
							tvMoney.setText(MoneyUtil.getMoneyWith2Decimal(sumzicjzall));
						}
						
					}
				} else {
					// The server's own message is shown before the list is swapped for the failed
					// state.
					Toast.makeText(AssetsCheckStorageListActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					mLv.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// TimeoutError and ServerError each get their own message; every other error gets the
			// general one.
			if (error instanceof TimeoutError) {
				Toast.makeText(AssetsCheckStorageListActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(AssetsCheckStorageListActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AssetsCheckStorageListActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
			// The failed state lets a tap retry through onRefresh.
			mLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}

}
