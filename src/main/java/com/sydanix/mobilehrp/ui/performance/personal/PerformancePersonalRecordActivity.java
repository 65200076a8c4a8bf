/*
 * Shows one person's performance index records in a pull-to-refresh list, with a popup for
 * filtering and a popup for record details. onCreate builds the views and both popups, then calls
 * onRefresh. reload and onRefresh post the same query, built from the filter fields (startTime,
 * endTime, today, keyWord) and the login data, and getListResponseListener rebuilds recordList and
 * the adapter from the reply. Each row can open PerformancePersonalGradeActivity for editing,
 * which triggers reload when it returns, or delete its record after a confirmation. A successful
 * delete is followed by a save request whose success also ends in reload.
 */
package com.sydanix.mobilehrp.ui.performance.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to the XListView for pull-to-refresh, which goes to onRefresh, and for load-more, which
 * is left empty.
 */
public class PerformancePersonalRecordActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private RadioButton rbMonth,rbSeason,rbYear,rbToday;
	private TextView tvIndexName,tvIndexScore,tvRemark,tvTime;
	private DisplayMetrics dm;
	/**
	 * Filled from Calendar every time the filter radio selection changes, so month is 0-based
	 * (January is 0).
	 */
	private int year,month;
	/**
	 * Filter values sent as time1, time2 and today. All three start empty and change only in the
	 * radio group listener, so they keep their last choice until the next selection or reset.
	 */
	private String startTime="",endTime="",today=""; 
	private XListView mLv;
	private LoadingView mLoadingView;
	private LoadingDialog loadingDialog;
	private PopupWindow searchWindow,detailWindow;
	/**
	 * Sent as zbKey. It changes only when the filter popup is committed, so text typed and then
	 * abandoned has no effect.
	 */
	private String keyWord = "";
	private String[] months = {"01","02","03","04","05","06","07","08","09","10","11","12"}; 
	private RecordAdapter recordAdapter;
	/**
	 * Replaced with a new list at the start of every load. The adapter and checkDialog both index
	 * into it by row position, so it must stay in step with what the list shows.
	 */
	private ArrayList<Map<String, String>> recordList;
	/**
	 * Taken from the launching Intent and sent as grKey and bmKey on every list request. Both are
	 * null if the extras are missing.
	 */
	private String id_2,deptId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content is set, which is why it comes ahead of super.onCreate and
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_personal_record);
		setLeftTitle("个人指标");
		id_2 = getIntent().getStringExtra("id");	
		deptId = getIntent().getStringExtra("deptId");
		// Order matters: init fills dm, which both popup builders use for their width, and
		// onRefresh must come last so the list and loading view exist when the reply arrives.
		init();
		initSearchWindow();
		initDetailWindow();
		onRefresh();
	}
	
	private void init(){
		dm = new DisplayMetrics();
		// Screen metrics, read once here and used only to size the two popups.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		loadingDialog = new LoadingDialog(this);
		// The loading view doubles as the list's empty view. Its fail and empty click listeners
		// both retry through onRefresh.
		mLoadingView = (LoadingView) this.findViewById(android.R.id.empty);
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
		mLv = (XListView)findViewById(R.id.lv_performance_personal_record);
		mLv.setPullRefreshEnable(true);
		// Load-more stays off because every request asks for page 0 with size 10000, fetching the
		// whole result at once.
		mLv.setPullLoadEnable(false);
		mLv.setEmptyView(mLoadingView); 
		mLv.setXListViewListener(this);
	
		setOnHeaderRightTextClickListener("筛选", true, new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing first means a second tap re-shows the popup instead of trying to show
				// an already showing window.
				if (searchWindow.isShowing())
					searchWindow.dismiss();

				searchWindow.showAtLocation(
						findViewById(R.id.ll_performance_personal_record),
						Gravity.CENTER, 0, 0);
				// Dims the activity behind the popup. The popup's dismiss listener sets it back to
				// 1.
				backgroundAlpha(0.5f);
				
			}
		});
	}
	private void initSearchWindow(){
		LayoutInflater mInflater = getLayoutInflater();
		View view = mInflater.inflate(R.layout.pop_performance_personal_record_search, null);
		RadioGroup rgSearch= (RadioGroup)view.findViewById(R.id.rg_performance_personal_record_search);
		ImageView imgvClose = (ImageView) view
				.findViewById(R.id.imgv_performance_personal_record_search_close);
		final EditText etSearch = (EditText) view
				.findViewById(R.id.et_performance_personal_record_search);
		rbMonth = (RadioButton)view.findViewById(R.id.rb_performance_personal_record_search_month);
		rbSeason = (RadioButton)view.findViewById(R.id.rb_performance_personal_record_search_season);
		rbYear = (RadioButton)view.findViewById(R.id.rb_performance_personal_record_search_year);
		rbToday = (RadioButton)view.findViewById(R.id.rb_performance_personal_record_search_today);
		TextView tvReset = (TextView) view
				.findViewById(R.id.tv_performance_personal_record_search_reset);
		TextView tvCommit = (TextView) view
				.findViewById(R.id.tv_performance_personal_record_search_commit);
	
		rgSearch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the current date on every change, so quarter and year ranges always follow
				// today's date and not the date the screen was opened.
				Calendar c = Calendar.getInstance();  
				year  = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);//0-11
				// The month option clears all three filter fields, the same state the screen
				// starts in.
				if(checkedId==rbMonth.getId()){
					startTime = "";
					endTime = "";
					today = "";
				}
				else if(checkedId==rbSeason.getId()){
					// Maps the 0-based month to its quarter. For example, month index 4 (May) in
					// 2024 gives startTime "2024-04" and endTime "2024-06".
					if(month>=0&&month<=2){
						startTime = year+"-"+"01";
						endTime = year+"-"+"03";
					}
					else if(month>=3&&month<=5){
						startTime = year+"-"+"04";
						endTime = year+"-"+"06";
					}
					else if(month>=6&&month<=8){
						startTime = year+"-"+"07";
						endTime = year+"-"+"09";
					}
					else{
						startTime = year+"-"+"10";
						endTime = year+"-"+"12";
					}
					today = "";
				}
				else if(checkedId==rbYear.getId()){
					// The whole current year, as "yyyy-01" to "yyyy-12".
					startTime = year+"-"+"01";
					endTime = year+"-"+"12";
					today = "";
				}
				else if(checkedId==rbToday.getId()){
					// Clears the month range so only the today flag is sent.
					startTime = "";
					endTime = "";
					today = "1";
				}
			}
		});
		tvReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset clears the text box and selects the month option, whose listener clears
				// the time fields. It does not update keyWord or reload; only commit does.
				etSearch.setText("");
				rbMonth.performClick();
			}
		});
		tvCommit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchWindow.dismiss();
				// keyWord is captured here, right before reload, so the request uses exactly what
				// was in the box at commit.
				keyWord = String.valueOf(etSearch.getText());
				reload();
			}
		});
		imgvClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchWindow.dismiss();
			}
		});
		// Three quarters of the screen width. On a 1080-pixel-wide screen that is 810.
		int width = dm.widthPixels * 3 / 4;
		// Created focusable so the EditText inside can take keyboard input.
		searchWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		// A background drawable is set so touches outside the popup and the back key can dismiss
		// it.
		searchWindow.setBackgroundDrawable(new BitmapDrawable());
		searchWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	private void initDetailWindow(){
		LayoutInflater mInflater = getLayoutInflater();
		View view = mInflater.inflate(R.layout.pop_performance_personal_record_detail, null);
		tvIndexName = (TextView)view.findViewById(R.id.tv_performance_personal_record_detail_index_name);
		tvIndexScore = (TextView)view.findViewById(R.id.tv_performance_personal_record_detail_index_score);
		tvRemark = (TextView)view.findViewById(R.id.tv_performance_personal_record_detail_remark);
		// Lets long remarks scroll inside their TextView.
		tvRemark.setMovementMethod(new ScrollingMovementMethod());
		tvTime = (TextView)view.findViewById(R.id.tv_performance_personal_record_detail_time);
		ImageView imgvClose = (ImageView) view
				.findViewById(R.id.imgv_performance_personal_record_detail_close);
		imgvClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				detailWindow.dismiss();
			}
		});
		
		int width = dm.widthPixels * 3 / 4;
		detailWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		detailWindow.setBackgroundDrawable(new BitmapDrawable());
	
		detailWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	/**
	 * Used after filtering, editing and saving. Unlike onRefresh, it hides the list and shows the
	 * loading view in state 0 before sending the same request.
	 */
	public void reload(){
		recordList = new ArrayList<Map<String,String>>();
		mLv.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.setLoadingState(0);
		Map<String, Object> param = new HashMap<String, Object>();
		// A single page of up to 10000 records; no later page is ever requested.
		param.put("page", 0);
		param.put("size", 10000);
		param.put("grKey", id_2);
		param.put("bmKey", deptId);
		param.put("zbKey", keyWord);//搜索的指标名字
		param.put("dev", "1");
		param.put("hrpId", LoginMessage.getUserId());
		param.put("hrpPwd", LoginMessage.getUserPwd());
		param.put("hrpUnitId", LoginMessage.getUserUnitId());
		param.put("authDate", getDate());
		param.put("orgNo", LoginMessage.getOrgNo());
		param.put("time1", startTime);
		param.put("time2", endTime);
		param.put("today", today);//1--只显示今天的数据；否则为空
		JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_PERSONAL_RECORD, param, new getListResponseListener());
		Netroid.addRequest(request);
	}
	/**
	 * Called by pull-to-refresh and at startup. It leaves visibility alone and only resets
	 * recordList and resends the request; getListResponseListener stops the refresh indicator when
	 * it finishes.
	 */
	@Override
	public void onRefresh() {
		// The reply is appended to this list, so it must be emptied first or rows would repeat.
		recordList = new ArrayList<Map<String,String>>();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("page", 0);
		param.put("size", 10000);
		param.put("grKey", id_2);
		param.put("bmKey", deptId);
		param.put("zbKey", keyWord);//搜索的指标名字
		param.put("dev", "1");
		param.put("hrpId", LoginMessage.getUserId());
		param.put("hrpPwd", LoginMessage.getUserPwd());
		param.put("hrpUnitId", LoginMessage.getUserUnitId());
		param.put("authDate", getDate());
		param.put("orgNo", LoginMessage.getOrgNo());
		param.put("time1", startTime);
		param.put("time2", endTime);
		param.put("today", today);//1--只显示今天的数据；否则为空
		JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_PERSONAL_RECORD, param, new getListResponseListener());
		Netroid.addRequest(request);
		
	}

	/**
	 * Left empty because pull-load is disabled in init.
	 */
	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used when the edit row starts
        // PerformancePersonalGradeActivity. The list reloads only when that screen returns result
        // code 1.
        if (requestCode == 0&&resultCode==1) {
            reload();
        }
    }
	
	/**
	 * position is a row index into recordList. The record's "flag" value is read only when the
	 * user confirms and is sent as "ids" to the delete endpoint.
	 */
	public void checkDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage("确定要删除该条记录吗？");
		builder.setTitle("提示！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed before the request goes out. From here
				// deleteResponseListener shows the loading dialog and carries on.
				dialog.dismiss();
				Map<String, Object> param = new HashMap<>();
				param.put("ids", String.valueOf(recordList.get(position).get("flag")));
				param.put("hrpId", LoginMessage.getUserId());
				param.put("hrpPwd", LoginMessage.getUserPwd());
				param.put("hrpUnitId", LoginMessage.getUserUnitId());
				param.put("authDate", getDate());
				param.put("orgNo", LoginMessage.getOrgNo());
				JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_PERSONAL_RECORD_DELETE, param, new deleteResponseListener());
				Netroid.addRequest(request);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Changes the alpha of the whole activity window, not of a single view. The popups use it to
	 * dim and undim the screen.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	/**
	 * Binds each record map to a row with name text and edit, delete and detail buttons. It holds
	 * the list reference it was built with, which getListResponseListener sets to recordList.
	 */
	private class RecordAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		/**
		 * One field reused across calls. It always points at the holder of the row being bound.
		 */
		private ViewHolder holder = null;

		public RecordAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(PerformancePersonalRecordActivity.this);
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
			if (convertView == null) {
				holder = new ViewHolder();
				// Views are looked up once per new row and cached in the tag, so recycled rows
				// skip findViewById.
				convertView = mInflater.inflate(R.layout.listitem_performance_personal_record, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_performance_personal_record_name);
				holder.llEdit = (LinearLayout) convertView.findViewById(R.id.ll_item_performance_personal_record_edit);
				holder.llDelete = (LinearLayout) convertView.findViewById(R.id.ll_item_performance_personal_record_delete);
				holder.llDetail = (LinearLayout) convertView.findViewById(R.id.ll_item_performance_personal_record_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvName.setText(String.valueOf(list.get(position).get("name")));
			holder.llEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes every field of the record as a String extra. String.valueOf turns a
					// missing key into the text "null".
					Intent intent = new Intent();
					intent.setClass(PerformancePersonalRecordActivity.this, PerformancePersonalGradeActivity.class);
					intent.putExtra("deptId",String.valueOf(list.get(position).get("deptId")));
					intent.putExtra("deptName",String.valueOf(list.get(position).get("deptName")));
					intent.putExtra("remark",String.valueOf(list.get(position).get("remark")));
					intent.putExtra("id",String.valueOf(list.get(position).get("id")));
					intent.putExtra("deptScore",String.valueOf(list.get(position).get("deptScore")));
					intent.putExtra("personName",String.valueOf(list.get(position).get("personName")));
					intent.putExtra("personId",String.valueOf(list.get(position).get("personId")));
					intent.putExtra("score",String.valueOf(list.get(position).get("score")));
					intent.putExtra("time",String.valueOf(list.get(position).get("time")));
					intent.putExtra("flag",String.valueOf(list.get(position).get("flag")));
					intent.putExtra("recordType",String.valueOf(list.get(position).get("recordType")));
					startActivityForResult(intent, 0);
				}
			});
			
			holder.llDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkDialog(position);
				}
			});
			
			holder.llDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored scores are always non-negative, so the sign shown comes from
					// recordType alone. For example, grjf -2.5 is stored as "2.5"; with recordType
					// "1" it appears red as "-2.5", and otherwise green as "+2.5".
					String type = String.valueOf(list.get(position).get("recordType"));
					if("1".equals(type)){
						tvIndexScore.setTextColor(getResources().getColor(R.color.money_red));
						tvIndexScore.setText("-"+list.get(position).get("score"));
					}
					else{
						tvIndexScore.setTextColor(getResources().getColor(R.color.main_color));
						tvIndexScore.setText("+"+list.get(position).get("score"));
					}
					tvIndexName.setText(String.valueOf(list.get(position).get("name")));
					tvRemark.setText(String.valueOf(list.get(position).get("remark")));
					tvTime.setText(String.valueOf(list.get(position).get("time")));
					// The detail popup is reused across records, so the remark is scrolled back to
					// the top before each showing.
					tvRemark.scrollTo(0, 0);
					if (detailWindow.isShowing()) {
						detailWindow.dismiss();
					}
					detailWindow.showAtLocation(findViewById(R.id.ll_performance_personal_record),
							Gravity.CENTER, 0, 0);
					backgroundAlpha(0.5f);	
				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
			public LinearLayout llEdit,llDelete,llDetail;
		}
	}
	
	/**
	 * Handles the save request sent after a successful delete. It owns dismissing the loading
	 * dialog that deleteResponseListener showed, and on success reloads the list.
	 */
	private class saveResponseListener extends BasicResponseListener<JSONObject> {
		public void onPreExecute() {
			super.onPreExecute();
		}

		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		public void onSuccess(JSONObject jsonObject) {
			try {
				// The reply has two levels: "success" and "msg" at the top, then "flag" and
				// "message" inside "data". Either level can report failure, each with its own
				// message.
				Boolean success = jsonObject.getBoolean("success");
				String msg = jsonObject.getString("msg");
				if (success) {
					JSONObject allDataObject = jsonObject.getJSONObject("data");
					String allDataMsg = allDataObject.getString("message");
					Boolean allDataSuccess = allDataObject.getBoolean("flag");
					if (allDataSuccess) {
						reload();
					} else {
						ToastUtil.toast(PerformancePersonalRecordActivity.this, allDataMsg);
					}
				} else {
					Toast.makeText(PerformancePersonalRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Only a toast is shown here; the list keeps its current rows.
		 */
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformancePersonalRecordActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformancePersonalRecordActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformancePersonalRecordActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Shows the loading dialog when the delete starts. On success it keeps the dialog up and
	 * chains a save request with only the login fields, leaving the dismiss to
	 * saveResponseListener; every other outcome dismisses it here.
	 */
	private class deleteResponseListener extends BasicResponseListener<JSONObject> {
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		/**
		 * Leaves the dialog alone, since on success the chained save request still needs it shown.
		 */
		public void onFinish() {
			super.onFinish();
		}

		public void onSuccess(JSONObject jsonObject) {
			try {
				Boolean success = jsonObject.getBoolean("success");
				String msg = jsonObject.getString("msg");
				if (success) {
					JSONObject allDataObject = jsonObject.getJSONObject("data");
					String allDataMsg = allDataObject.getString("message");
					Boolean allDataSuccess = allDataObject.getBoolean("flag");
					if (allDataSuccess) {
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("hrpId", LoginMessage.getUserId());
						param.put("hrpPwd", LoginMessage.getUserPwd());
						param.put("hrpUnitId", LoginMessage.getUserUnitId());
						param.put("authDate", getDate());
						param.put("orgNo", LoginMessage.getOrgNo());
						JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, param,new saveResponseListener());
						Netroid.addRequest(request);
				
					} else {
						ToastUtil.toast(PerformancePersonalRecordActivity.this, allDataMsg);
						loadingDialog.dismiss();
					}
				} else {
					Toast.makeText(PerformancePersonalRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}

		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformancePersonalRecordActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformancePersonalRecordActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformancePersonalRecordActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			loadingDialog.dismiss();
		}
	}
	/**
	 * Turns the list reply into recordList rows and switches the screen between the list and the
	 * loading view's states 1 and 2.
	 */
	private class getListResponseListener extends BasicResponseListener<JSONObject> {
		public void onPreExecute() {
			super.onPreExecute();
		}

		public void onFinish() {
			super.onFinish();
			// Runs after success and after error, so the pull-to-refresh indicator always stops.
			mLv.stopRefresh();
		}

		public void onSuccess(JSONObject jsonObject) {
			try {
				Boolean success = jsonObject.getBoolean("success");
				String msg = jsonObject.getString("msg");
				if (success) {
					JSONObject allDataObject = jsonObject.getJSONObject("data");
					JSONArray rootArray = allDataObject.getJSONArray("root");
					int total =  allDataObject.getJSONArray("root").length();
					// recordList was emptied by the caller before the request, so this branch is
					// taken when the reply's "root" array is empty, showing state 1.
					if (total <= 0 && recordList.size() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setLoadingState(1);
					} else {
						for (int i = 0; i < rootArray.length(); i++) {
							JSONObject rootObject = rootArray.getJSONObject(i);
							String name = rootObject.getString("zbmc");
							// Stored as an absolute value, so -3.0 becomes "3.0". The sign comes
							// back in the detail popup from recordType.
							String score = String.valueOf(rootObject.getDouble("grjf")<0?-rootObject.getDouble("grjf"):rootObject.getDouble("grjf"));
							String remark = "";
							// A JSON null and the literal text "null" both leave the remark as "".
							if(!rootObject.isNull("sxsm")){
								if(!"null".equals(rootObject.getString("sxsm"))){
									remark = rootObject.getString("sxsm");
								}
							}
							String time = rootObject.getString("jlsj");
							String flag = rootObject.getString("flag");
							// Defaults to "1" when the field is absent or null. Rows then show a
							// negative score in the detail popup.
							String recordType = "1";
							if(!rootObject.isNull("recordType")){
								recordType = rootObject.getString("recordType");
							}
							String deptId = rootObject.getString("ksbh");
							String deptName = rootObject.getString("ksmc");
							String id = rootObject.getString("zbbh");
							// Made non-negative in the same way as score, then only passed on to
							// the edit screen.
							String deptScore= String.valueOf(rootObject.getDouble("ksjf")<0?-rootObject.getDouble("ksjf"):rootObject.getDouble("ksjf"));
							String personName = rootObject.getString("grmc");
							String personId = rootObject.getString("grbh");
							
							Map<String, String> map = new HashMap<>();
							map.put("name", name);
							map.put("score", score);
							map.put("remark", remark);
							map.put("time", time);
							map.put("flag", flag);
							map.put("recordType", recordType);
							map.put("deptId", deptId);
							map.put("deptName", deptName);
							map.put("id", id);
							map.put("deptScore", deptScore);
							map.put("personName", personName);
							map.put("personId", personId);
							recordList.add(map);
						}
						// A new adapter is built on each successful load instead of notifying the
						// old one, so it always wraps the current recordList.
						recordAdapter = new RecordAdapter(recordList);
						mLv.setAdapter(recordAdapter);
					}
				} else {
					// The server reported failure: its message is shown and the loading view goes
					// to state 2, whose click retries with onRefresh.
					Toast.makeText(PerformancePersonalRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
					mLv.setVisibility(View.GONE);
					mLoadingView.setLoadingState(2);
				}
			} catch (Exception e) {
				// Any missing key or wrong type in a row aborts the whole parse and shows state 2.
				// Rows already added stay in recordList but are never shown.
				e.printStackTrace();
				mLv.setVisibility(View.GONE);
				mLoadingView.setLoadingState(2);
			}
		}

		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformancePersonalRecordActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformancePersonalRecordActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformancePersonalRecordActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			// Network failures end in the same state 2 as a failed reply, so the user can tap the
			// loading view to retry.
			mLv.setVisibility(View.GONE);
			mLoadingView.setLoadingState(2);
		}
	}

}
