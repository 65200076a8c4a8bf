/*
 * Shows a paged, searchable list of assets for the department code passed in the "shiybm" extra,
 * and hands the tapped asset back to the caller. onRefresh and onLoadMore build the same query,
 * differing only in page number. Unless the organisation's interface type is 2, they post it to
 * the code-block endpoint instead of the asset-list endpoint. getListResponseListener parses the
 * reply into the shared assetsList and then either rebuilds or refreshes MyAdapter, depending on
 * mode. Picking a row returns result code 1 with "zicbh" and "zicmc" extras, while leaving by the
 * back arrow or back key returns code 2 with no data.
 */
package com.sydanix.mobilehrp.ui.repair.accept;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.apply.Detail;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 科室资产选择列表
 */
public class RepairAcceptAssetsListActivity extends BaseActivity implements XListView.IXListViewListener{
	private Gson gson = new Gson();
	/**
	 * Either "refresh" or "loadmore"; the listener compares it with "refresh" to choose between
	 * installing a new adapter and notifying the current one.
	 */
	private String mode;
	/**
	 * One-based page number, reset to 1 by onRefresh and incremented by onLoadMore before sending,
	 * so the request offset is (page - 1) * size.
	 */
	private int page;
	private MyAdapter myAdapter;
	private LoadingDialog loadingDialog;
	private XListView mLv;
	private LoadingView mLoadingView;
	
	
	/**
	 * Search text sent with every page request; set by the dialog's confirm button, cleared by
	 * reset, and kept across load-more so later pages use the same filter.
	 */
	private String keyWord = "";
	/**
	 * Page length sent as "pageLimit"; a reply with fewer rows than this turns the load-more
	 * footer off.
	 */
	private int size = 10;
	private String shiybm;
	
	/**
	 * Rows gathered across pages; replaced on each refresh, appended to on each reply, and shared
	 * with MyAdapter by reference so notifyDataSetChanged shows appended rows.
	 */
	private ArrayList<Detail> assetsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, hence before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_accept_assets_list);
		setLeftTitle("科室资产");
		
		shiybm = getIntent().getStringExtra("shiybm");
		
		init();
		onRefresh();
	}

	private void init() {
		loadingDialog = new LoadingDialog(this);
		this.setOnBackClickListener(new BaseActivity.OnBackClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result code 2 tells the caller no asset was chosen; onKeyDown returns the same
				// code.
				RepairAcceptAssetsListActivity.this.setResult(2);
				RepairAcceptAssetsListActivity.this.finish();
			}
		});
		
		// Stands in for the list while loading, on failure and when nothing is found; tapping it
		// in the failed or empty state reloads page 1.
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				RepairAcceptAssetsListActivity.this.onRefresh();
			}
		});
		mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
			@Override
			public void onClick() {
				RepairAcceptAssetsListActivity.this.onRefresh();
			}
		});
		
		
		mLv = (XListView) findViewById(R.id.lv_repair_accept_assets_list);
		mLv.setPullRefreshEnable(true);
		mLv.setPullLoadEnable(true);
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);
		
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// XListView counts its pull-to-refresh header as position 0, so list position n
				// maps to index n-1 of the adapter that is showing the rows.
				Detail detail = myAdapter.getItem(position-1);
				
				// For organisation "fjslyy" the returned code is the device number, otherwise the
				// asset number, matching what the row displays.
				Intent intent = new Intent();
				if("fjslyy".equals(LoginMessage.getOrgNo())){
					intent.putExtra("zicbh", detail.getShebeibh());
				}else{
					intent.putExtra("zicbh", detail.getZicbh());
				}
				intent.putExtra("zicmc", detail.getZicmc());
				RepairAcceptAssetsListActivity.this.setResult(1, intent);
				finish();
			};
		});
		
		//设置标题栏右侧按钮样式
		setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchDialog();
			}
		});
	}
	
	/**
	 * 
	 * 弹出搜索对话框
	 */
	private void searchDialog() {
		// Confirm searches with the typed text and reset clears the keyword; both hide the list,
		// show the loading state and reload from page 1.
		final EditText editText = new EditText(this);
        editText.setText("");
        editText.setHint("输入资产名称、编号");
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("请输入搜索条件");
		dialog.setView(editText);
		dialog.setCancelable(true);  
		
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				RepairAcceptAssetsListActivity.this.keyWord =  String.valueOf(editText.getText());
				
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				onRefresh();
			}
		});
		dialog.setNegativeButton("重置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				RepairAcceptAssetsListActivity.this.keyWord = "";
				
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				onRefresh();
			}
		});
		dialog.create().show();
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		mode = "refresh";
		
		// A fresh list drops rows from earlier pages or an earlier keyword; the old adapter keeps
		// the old list until the reply installs a new one.
		assetsList = new ArrayList<Detail>();
		
		// Type 2 posts the fields straight to the asset-list endpoint; any other type goes through
		// the code-block endpoint, which names the block to run.
		if(LoginMessage.getOrgInterfaceType() == 2){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("shiybm", shiybm);
			params.put("keyWord", keyWord);
			// Page 1 gives offset 0; with size 10, page 3 would start at 20.
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_ACCEPT_ASSETS_LIST, params, new getListResponseListener()));			
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("shiybm", shiybm);
			params.put("keyWord", keyWord);
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			params.put("context", "ygt");
			params.put("codeBlockName", "repair_getCardListByDept");
			// The JSONObject is built from the map as it is at this point, so the nested "params"
			// string holds every field except itself, while the same fields also stay as top-level
			// values.
			params.put("params", new JSONObject(params).toString());
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params,new getListResponseListener()));
		}
	}
	
	@Override
	public void onLoadMore() {
		// assetsList is not reset here, so the reply's rows are appended after those already
		// shown.
		page++;
		mode = "loadmore";
		
		if(LoginMessage.getOrgInterfaceType() == 2){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("shiybm", shiybm);
			params.put("keyWord", keyWord);
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_ACCEPT_ASSETS_LIST, params, new getListResponseListener()));			
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("shiybm", shiybm);
			params.put("keyWord", keyWord);
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			params.put("context", "ygt");
			params.put("codeBlockName", "repair_getCardListByDept");
			params.put("params", new JSONObject(params).toString());
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params,new getListResponseListener()));
		}	
	}
	
	/**
	 * Serves both refresh and load-more replies, reading mode and assetsList from the activity
	 * when the reply arrives.
	 */
	private class getListResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onFinish() {
			super.onFinish();
			// Both indicators are stopped whichever request finished, so neither the header nor
			// the footer keeps spinning after success or error.
			mLv.stopRefresh();
			mLv.stopLoadMore();
		};

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// The reply must carry success, msg, data.flag, data.message and
				// data.map.cardlist; a missing key throws and ends in the fail state.
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");
					if (flag) {
						int cardLength = data.getJSONObject("map").getJSONArray("cardlist").length();
						// The empty state appears only when this reply has no rows and nothing was
						// loaded before; a load-more that returns nothing keeps the shown rows and
						// only disables the footer.
						if (cardLength > 0 || assetsList.size() > 0) {
							// With size 10, a page of 7 rows disables load-more, but a page of
							// exactly 10 leaves it on, so the next load-more may return 0 rows.
							if (cardLength  < size) {
								mLv.setPullLoadEnable(false);// 设置footer无效
							} else {
								mLv.setPullLoadEnable(true);// 设置footer可用
							}
							JSONArray cardlist = data.getJSONObject("map").getJSONArray("cardlist");
							ArrayList<Detail> list = gson.fromJson(String.valueOf(cardlist), new TypeToken<ArrayList<Detail>>() {
							}.getType());
							assetsList.addAll(list);
							
							if (mode.equals("refresh")) {// 刷新
								// Setting an adapter makes the list choose again between itself
								// and its empty view, which brings the list back after the search
								// dialog or a failure hid it.
								myAdapter = new MyAdapter(assetsList);
								mLv.setAdapter(myAdapter);
							} else {
								myAdapter.notifyDataSetChanged();
							}
						} else {
							mLv.setVisibility(View.GONE);
							mLoadingView.setVisibility(View.VISIBLE);
							mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						}
					} else {
						// A false flag carries the server's reason in data.message; it is toasted
						// and the fail state replaces the list, even if earlier pages were shown.
						Toast.makeText(RepairAcceptAssetsListActivity.this, message, Toast.LENGTH_SHORT).show();
						
						mLv.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
					}
				} else {
					Toast.makeText(RepairAcceptAssetsListActivity.this, msg, Toast.LENGTH_SHORT).show();
					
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
			// Only the toast text depends on the error type; every error ends in the same fail
			// state, from which a tap reloads page 1.
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairAcceptAssetsListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairAcceptAssetsListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairAcceptAssetsListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}

			mLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}
	
	private class MyAdapter extends BaseAdapter{
		private ArrayList<Detail> list;
		private LayoutInflater mInflater;
		/**
		 * Reassigned on every getView call before use, so it carries nothing between rows.
		 */
		private ViewHolder holder = null;
		
		private MyAdapter(ArrayList<Detail> list){
			this.list = list;
			mInflater = LayoutInflater.from(RepairAcceptAssetsListActivity.this);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Detail getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row already holds its ViewHolder as tag, so the findViewById lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_repair_accept_assets_list, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_assets_list_name);
				holder.tvCode = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_assets_list_code);
				holder.tvSize = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_assets_list_size);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_assets_list_money);
				holder.tvPlace = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_assets_list_place);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final Detail detail = getItem(position);
			holder.tvName.setText(detail.getZicmc());
			if("fjslyy".equals(LoginMessage.getOrgNo())){
				holder.tvCode.setText(detail.getShebeibh());	
			}else{
				holder.tvCode.setText(detail.getZicbh());
			}
			holder.tvSize.setText(detail.getZicgg());
			// The asset value is formatted to two decimals and prefixed with the yuan sign.
			holder.tvMoney.setText("¥"+MoneyUtil.getMoneyWith2Decimal(detail.getZicjz()));
			holder.tvPlace.setText(detail.getCunfdd());
			
			return convertView;
		}
		
		class ViewHolder {
			private TextView tvName;
			private TextView tvCode;
			private TextView tvSize;
			private TextView tvMoney;
			private TextView tvPlace;
		}
	}
	

	// 返回键直接返回上一页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key is handled, so repeats don't call finish again;
		// other keys get the default handling.
		if (event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
			RepairAcceptAssetsListActivity.this.setResult(2);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
