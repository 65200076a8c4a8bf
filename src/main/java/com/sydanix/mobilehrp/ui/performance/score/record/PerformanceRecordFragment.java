/*
 * Shows the performance index records for the department held by PerformanceManageActivity,
 * walking a three-level tree: level 1 nodes fill the first filter spinner, level 2 nodes the
 * second, and level 3 rows the pull-to-refresh list. On creation the view and dialogs are set up,
 * then initType posts the period type, and a successful reply calls initLevel. Each level reply
 * adds its rows to the lists for the current level, makes the first row's id the next parent,
 * raises the level and requests again, until the record rows reach the adapter. The filter dialog,
 * the response listeners and the spinner callbacks all read and change the shared level, anode,
 * type and isSearch fields and the lists. Each record row can open a detail popup or start
 * PerformanceGradeActivity.
 */
package com.sydanix.mobilehrp.ui.performance.score.record;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.performance.score.PerformanceManageActivity;
import com.sydanix.mobilehrp.widget.MyLoginDialog;
import com.sydanix.mobilehrp.widget.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绩效录入
 */
public class PerformanceRecordFragment extends Fragment implements XListView.IXListViewListener {

	private View recordView;
	private PerformanceManageActivity parentActivity;
	/**
	 * Stays true until init runs; before that parentActivity and searchDialog are still null, so
	 * setUserVisibleHint skips registering the header action.
	 */
	private Boolean isFirst = true;
	private LoadingView mLoadingView;
	
	/**
	 * Filled in init and read by initDetailWindow to size the popup, so init must run first.
	 */
	private DisplayMetrics dm;
	private PopupWindow detailWindow;
	private TextView tvIndexName;
	private TextView tvTestStandard;
	private TextView tvScoreStandard;
	
	private MyLoginDialog searchDialog;
	/**
	 * The name lists are bound to the spinner adapters, and level1List and level2List hold the
	 * full row maps at the same positions, so a spinner position indexes both.
	 */
	private ArrayList<String> level1s;
	private ArrayList<String> level2s;
	private ArrayList<Map<String, String>> level1List;
	private ArrayList<Map<String, String>> level2List;
	private ArrayAdapter level1Adapter;
	private ArrayAdapter level2Adapter;
	private RecordAdapter recordAdapter;
	/**
	 * Becomes true once the user picks a level 1 node; from then on a level 2 reply stops at level
	 * 3 without loading records, and nothing shown sets it back to false.
	 */
	private Boolean isSearch = false;
	/**
	 * The first onItemSelected call on the level 1 spinner is swallowed, so the spinner's initial
	 * selection does not start a reload; only later picks do.
	 */
	private Boolean openDialogFirst = true;
	
	/**
	 * Replaced by a new list in onRefresh and in initLevel at level 3, so each list reply builds
	 * its adapter from its own rows only.
	 */
	private ArrayList<Map<String, String>> recordList;
	private LoadingDialog loadingDialog;
	private ProgressDialog progressDialog;
	private XListView mLv;

	/**
	 * Depth that the next level-info reply is applied to: 1 and 2 fill the spinners, 3 fills the
	 * record list.
	 */
	private int level = 1;
	/**
	 * Period type sent by initType: "1" month, "2" season, "3" year, set by the filter radio
	 * group.
	 */
	private String type = "1";
	/**
	 * Parent node id sent with each level request; "0" asks for the top level, later values come
	 * from the first returned row or a spinner choice.
	 */
	private String anode = "0";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view found by that id serves only as the layout parent; attachToRoot is false, so
		// the caller attaches the returned view.
		recordView = inflater.inflate(R.layout.fragment_performance_record,
				(ViewGroup) getActivity().findViewById(R.id.vp_performance_manage), false);
		// init must run before initDetailWindow, which needs dm, and initSearchDialog must run
		// before initType, because the reply callbacks append to the lists and adapters it
		// creates.
		init();
		initDetailWindow();
		initSearchDialog();
		initType();
		return recordView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(!isFirst){
			if(isVisibleToUser){
				parentActivity.setOnHeaderRightTextClickListener("筛选",false, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						searchDialog.show();
					}
				});
			}
		}
	}

	private void init() {
		isFirst = false;
		loadingDialog = new LoadingDialog(getActivity());
		// Only a PerformanceManageActivity host works; deptId, deptName and the header action are
		// read from it.
		parentActivity = (PerformanceManageActivity) getActivity();
		level1List = new ArrayList<Map<String, String>>();
		level2List = new ArrayList<Map<String, String>>();
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		progressDialog = new ProgressDialog(getActivity(), R.string.loading_data);
		progressDialog.setRoundDialog();
		
		// Both the failed state and the empty state retry through onRefresh, which asks again for
		// the current anode.
		mLoadingView = (LoadingView) recordView.findViewById(android.R.id.empty);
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
		
		mLv = (XListView) recordView.findViewById(R.id.lv_performance_record);
		// Only pull-to-refresh is on, which is why onLoadMore does nothing.
		mLv.setPullRefreshEnable(true);
		mLv.setPullLoadEnable(false);
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);
		
		// Registers the header filter action for the first display; setUserVisibleHint registers
		// it again whenever the page becomes visible later.
		parentActivity.setOnHeaderRightTextClickListener("筛选",false, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchDialog.show();
			}
		});
	}
	
	/**
	 * 初始化详情pop
	 */
	@SuppressLint("InflateParams")
	private void initDetailWindow() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.pop_performance_record_detail, null);
		tvIndexName = (TextView) view.findViewById(R.id.tv_performance_record_detail_index_name);
		tvTestStandard = (TextView) view.findViewById(R.id.tv_performance_record_detail_test_standard);
		// Lets long standard texts scroll inside the popup instead of stretching it.
		tvTestStandard.setMovementMethod(new ScrollingMovementMethod());
		tvScoreStandard = (TextView) view.findViewById(R.id.tv_performance_record_detail_score_standard);
		tvScoreStandard.setMovementMethod(new ScrollingMovementMethod());
		ImageView imgvClose = (ImageView) view.findViewById(R.id.imgv_performance_record_detail_close);
		imgvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				detailWindow.dismiss();
			}
		});
		
		// Three quarters of the screen width, for example 1080 px gives 1080 * 3 / 4 = 810 px.
		int width = dm.widthPixels * 3 / 4;
		detailWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable on a focusable popup lets an outside touch or Back close it.
		detailWindow.setBackgroundDrawable(new BitmapDrawable());
		detailWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the dimming that the row's detail click applies, however the popup is
				// closed.
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * Sends the chosen period type (1 month, 2 season, 3 year) with last month's date; only a
	 * successful reply starts the load of the current level (level 1 when the view is created).
	 */
	private void initType(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getLastMonth());
		// The request carries last month's date as authDate, as do the level requests.
		params.put("orgNo", LoginMessage.getOrgNo());
		
		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_PERFORMANCE_RECORD_TYPE_HANDLE, params,
				new handleResponseListener());
		Netroid.addRequest(request);
	}
	
	/**
	 * Posts the current anode; the reply is applied to whatever level holds when it arrives, so
	 * callers set level and anode first. At level 3 the list is hidden behind the loading view
	 * until the rows come back.
	 */
	public void initLevel(){
		if(level == 3){
			recordList = new ArrayList<Map<String, String>>();
			mLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bmid", parentActivity.deptId);
		params.put("anode", anode);
		params.put("keyWord", "");
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getLastMonth());
		params.put("orgNo", LoginMessage.getOrgNo());

		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_PERFORMANCE_RECORD_LEVEL_INFO, params,
				new getLevelInfoResponseListener());
		Netroid.addRequest(request);
	}
	
	@SuppressLint("InflateParams")
	private void initSearchDialog(){
		View view = getActivity().getLayoutInflater().inflate(R.layout.pop_performance_record_search, null);
		// A cancelable dialog, so Back or an outside tap closes it without applying the filter.
		searchDialog = new MyLoginDialog(getActivity(), view, R.style.login_dialog);
		searchDialog.setCancelable(true);
		
		TextView tvReset = (TextView) view.findViewById(R.id.tv_performance_record_search_reset);
		TextView tvCommit = (TextView) view.findViewById(R.id.tv_performance_record_search_commit);
		final Spinner spLevel1 = (Spinner) view.findViewById(R.id.sp_performance_record_search_level1);
		final Spinner spLevel2 = (Spinner) view.findViewById(R.id.sp_performance_record_search_level2);
		ImageView imgvClose = (ImageView) view.findViewById(R.id.imgv_performance_record_search_close);
		RadioGroup rgSearch = (RadioGroup) view.findViewById(R.id.rg_performance_record_search);
		final RadioButton rbMonth = (RadioButton) view.findViewById(R.id.rb_performance_record_search_month);
		final RadioButton rbSeason = (RadioButton) view.findViewById(R.id.rb_performance_record_search_season);
		final RadioButton rbYear = (RadioButton) view.findViewById(R.id.rb_performance_record_search_year);
		
		// The adapters wrap these same list instances, so names appended by the level listener
		// show after notifyDataSetChanged.
		level1s = new ArrayList<String>();
		level1Adapter = new ArrayAdapter<String>(getActivity(), R.layout.sp_performance_record_search, level1s);
		level1Adapter.setDropDownViewResource(R.layout.sp_performance_record_search);
		spLevel1.setAdapter(level1Adapter);
		spLevel1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(openDialogFirst){
					openDialogFirst = false;
				}else{
					isSearch = true;
					// Picking position 2 makes that node's id the parent, sets level 2 and clears
					// the old level 2 names so the second spinner refills with its children;
					// because isSearch is now true, that reply stops at level 3.
					anode = String.valueOf(level1List.get(position).get("id"));
					level = 2;
					level2s.clear();
					level2List.clear();
					level2Adapter.notifyDataSetChanged();
					// At level 2 the dialog is dismissed by the level listener's onFinish.
					loadingDialog.show();
					initLevel();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		level2s = new ArrayList<String>();
		level2Adapter = new ArrayAdapter<String>(getActivity(), R.layout.sp_performance_record_search, level2s);
		level2Adapter.setDropDownViewResource(R.layout.sp_performance_record_search);
		spLevel2.setAdapter(level2Adapter);
		spLevel2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only records the parent for the next load; records load when the filter is
				// committed. With no first-call guard here, the initial selection sets the same
				// first id the listener already chose.
				anode = String.valueOf(level2List.get(position).get("id"));
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		rgSearch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == rbMonth.getId()){
					type = "1";
				}else if(checkedId == rbSeason.getId()){
					type = "2";
				}else if(checkedId == rbYear.getId()){
					type = "3";
				}
			}
		});
		
		tvReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// performClick on the month button runs onCheckedChanged, which sets type to "1";
				// setSelection(0), when it changes the selection, reloads level 2 under the first
				// level 1 node.
				rbMonth.performClick();
				spLevel1.setSelection(0);
			}
		});
		
		tvCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sends the chosen period type first; its reply then requests the current anode and
				// level, which after a search is usually level 3, the record list.
				searchDialog.dismiss();
				initType();
			}
		});
		
		imgvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchDialog.dismiss();
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Sends the same request as initLevel without changing level or anode, so the reply fills
		// whichever level is current; at level 3 it rebuilds the list and onFinish stops the
		// refresh header.
		recordList = new ArrayList<Map<String, String>>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bmid", parentActivity.deptId);
		params.put("anode", anode);
		params.put("keyWord", "");
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getLastMonth());
		params.put("orgNo", LoginMessage.getOrgNo());

		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_PERFORMANCE_RECORD_LEVEL_INFO, params,
				new getLevelInfoResponseListener());
		Netroid.addRequest(request);
	}

	@Override
	public void onLoadMore() {
	}
	
	/**
	 * Handles the reply to the period type request, which has two layers: the outer success and
	 * msg, then data.success and data.message. Only when both are true does it chain to initLevel,
	 * leaving the loading dialog open; every other outcome dismisses it.
	 */
	private class handleResponseListener extends BasicResponseListener<JSONObject>{

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Shown here and dismissed either in this listener's failure paths or by the level
			// listener.
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(JSONObject response) {
			// Skips all UI work once the fragment is detached from its activity.
			if (getActivity() == null) return;
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					Boolean dataSuccess = data.getBoolean("success");
					String message = data.getString("message");
					if(dataSuccess){
						initLevel();
					}else{
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						loadingDialog.dismiss();
					}
				} else {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (getActivity() == null) return;
			// Each of the three messages matches its error branch: timeout, server error, then any
			// other failure.
			if (error instanceof TimeoutError) {
				Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Applies a level-info reply to the current level, advances to the next level and, while not
	 * searching, chains the next request, so one initial load can make three requests in a row.
	 */
	private class getLevelInfoResponseListener extends BasicResponseListener<JSONObject>{

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Closes the loading dialog only at levels 2 and 3, and stops the refresh header only
			// at level 3.
			if(level == 2){
				loadingDialog.dismiss();
			}else if(level == 3){
				loadingDialog.dismiss();
				mLv.stopRefresh();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			if (getActivity() == null) return;
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					JSONArray root = data.getJSONArray("root");
					int count = data.getJSONArray("root").length();
					// an empty result counts as "no data" while any of the lists is still empty
					if((count > 0) 
							|| (level1List.size() != 0
							&& level2List.size() != 0
							&& recordList.size() != 0)){
						for (int i = 0; i < root.length(); i++) {
							JSONObject object = root.getJSONObject(i);
							String zbmc = object.getString("zbmc");
							String id = object.getString("id");
							// khbz and pfbz may be null and become "", and recordType defaults to
							// "1"; a missing zbmc, id, ksmr or grmr throws, and the catch below
							// shows the failed state.
							String khbz = object.isNull("khbz") ? "" : object.getString("khbz");
							String pfbz = object.isNull("pfbz") ? "" : object.getString("pfbz");
							String ksmr = object.getString("ksmr");
							String grmr = object.getString("grmr");
							String recordType = object.isNull("recordType") ? "1" : object.getString("recordType");
							Map<String, String> map = new HashMap<String, String>();
							map.put("zbmc", zbmc);
							map.put("id", id);
							map.put("khbz", khbz);
							map.put("pfbz", pfbz);
							map.put("ksmr", ksmr);
							map.put("grmr", grmr);
							map.put("recordType", recordType);
							// Each row goes to the list of the level the reply is applied to.
							if(level == 1){
								level1s.add(zbmc);
								level1List.add(map);
							}else if(level == 2){
								level2s.add(zbmc);
								level2List.add(map);
							}else{
								recordList.add(map);
							}
						}
						
						// On a first load, the level 1 reply takes its first id as anode, moves to
						// level 2 and requests; the level 2 reply does the same into level 3; the
						// level 3 reply builds the adapter.
						if(level == 1){
							anode = String.valueOf(level1List.get(0).get("id"));
							level1Adapter.notifyDataSetChanged();
							level = 2;
							initLevel();
						}else if(level == 2){
							anode = String.valueOf(level2List.get(0).get("id"));
							level2Adapter.notifyDataSetChanged();
							level = 3;
							// During a search the chain stops here; committing the filter calls
							// initType, whose reply calls initLevel at level 3 to load the
							// records.
							if(!isSearch){
								initLevel();
							}
						}else if(level == 3){
							// A new adapter for each reply, over the list that initLevel or
							// onRefresh just replaced.
							recordAdapter = new RecordAdapter(recordList);
							mLv.setAdapter(recordAdapter);
						}
					}else{
						loadingDialog.dismiss();
						mLv.setVisibility(View.GONE);
						// Shows the empty state, whose tap calls onRefresh.
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
					
				} else {
					// A reply marked unsuccessful shows the server's msg and the failed state,
					// whose tap retries through onRefresh.
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					loadingDialog.dismiss();
					mLv.setVisibility(View.GONE);
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadingDialog.dismiss();
				mLv.setVisibility(View.GONE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (getActivity() == null) return;
			if (error instanceof TimeoutError) {
				Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			loadingDialog.dismiss();
			mLv.setVisibility(View.GONE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}
	
	/**
	 * Builds the record rows: each shows the index name, its detail area opens the shared popup
	 * filled from that row, and its add area starts PerformanceGradeActivity with the row's fields
	 * as string extras.
	 */
	private class RecordAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Map<String, String>> list;
		/**
		 * One holder field shared by all getView calls and reassigned on every call, so it only
		 * refers to the row being bound.
		 */
		private ViewHolder holder = null;

		public RecordAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(getActivity());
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled row views keep their holder in the tag, so each layout is inflated and
			// looked up only once.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_performance_record, null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_performance_record_name);
				holder.llAdd = (LinearLayout) convertView
						.findViewById(R.id.ll_item_performance_record_add);
				holder.llDetail = (LinearLayout) convertView
						.findViewById(R.id.ll_item_performance_record_detail);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvName.setText(String.valueOf(list.get(position).get("zbmc")));
			
			// Listeners are set again on every bind so the captured position matches the row a
			// recycled view now shows.
			holder.llDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					tvIndexName.setText(String.valueOf(list.get(position).get("zbmc")));
					tvTestStandard.setText(String.valueOf(list.get(position).get("khbz")));
					tvScoreStandard.setText(String.valueOf(list.get(position).get("pfbz")));
					// Resets the scroll so a previous row's scroll offset does not carry over into
					// this one.
					tvTestStandard.scrollTo(0, 0);
					tvScoreStandard.scrollTo(0, 0);
					// Closing first runs onDismiss, which clears the dim, and the dim is then
					// applied again below.
					if (detailWindow.isShowing()) {
						detailWindow.dismiss();
					}
					// Centered on the activity view with that id.
					detailWindow.showAtLocation(
							(View) getActivity().findViewById(R.id.ll_performance_manage),
							Gravity.CENTER, 0, 0);
					backgroundAlpha(0.5f);
				}
			});
			
			holder.llAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), PerformanceGradeActivity.class);
					intent.putExtra("deptId", parentActivity.deptId);
					intent.putExtra("deptName", parentActivity.deptName);
					// The grade screen receives pfbz as remark and the row id as zbbh;
					// String.valueOf turns a missing value into "null".
					intent.putExtra("remark", String.valueOf(list.get(position).get("pfbz")));
					intent.putExtra("zbbh", String.valueOf(list.get(position).get("id")));
					intent.putExtra("ksmr", String.valueOf(list.get(position).get("ksmr")));
					intent.putExtra("grmr", String.valueOf(list.get(position).get("grmr")));
					intent.putExtra("recordType", String.valueOf(list.get(position).get("recordType")));
					startActivity(intent);
				}
			});
			
			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
			public LinearLayout llAdd;
			public LinearLayout llDetail;
		}
	}
	
	/**
	 * Today's date in the yyyy-MM-dd form, using the device's default time zone.
	 */
	public String getDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		return sdf.format(date);
	}
	
	/**
	 * Formats the date one month ago as yyyy-MM-dd; this is the authDate value sent by every
	 * request.
	 */
	public String getLastMonth(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Steps back one calendar month; a day past the end of the shorter month is clamped to
		// that month's last day.
		c.add(Calendar.MONTH, -1);
		return sdf.format(c.getTime());
	}
	
	/**
	 * 设置背景透明度
	 * 
	 * @param alpha
	 */
	public void backgroundAlpha(final float alpha) {
		// Sets the alpha of the whole activity window: 0.5 dims it while the detail popup is
		// shown, and 1 restores it.
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = alpha;
		getActivity().getWindow().setAttributes(lp);
	}
}
