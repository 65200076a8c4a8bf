/*
 * Shows a department's score records in a pull-to-refresh list, fetched by one POST that asks for
 * page 0 with size 10000 so the whole set arrives in a single response. A filter popup sets a
 * keyword and a period (quarter, year, today or none) in fields that every list request reads, and
 * its commit calls reload. Each row opens an edit screen started for a result, a detail popup, or
 * a delete confirmation. Deleting is a chain: the delete request, then a save request if its flag
 * is true, then a reload if that flag is true, with the loading dialog up across the chain. Both
 * popups dim the window to half alpha when shown, and their dismiss listeners restore full alpha.
 */
package com.sydanix.mobilehrp.ui.performance.score.department;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.sydanix.corelib.widget.dialog.LoadingView.OnLoadEmptyClickListener;
import com.sydanix.corelib.widget.dialog.LoadingView.OnLoadFailClickListener;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.corelib.widget.xlistview.XListView.IXListViewListener;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerformanceDeptRecordActivity extends BaseActivity implements IXListViewListener {
	/**
	 * Replaced with a fresh empty list at the start of each list request; the rows shown are held
	 * by the adapter, not by this field.
	 */
	private ArrayList<Map<String, String>> recordList;
	private RecordAdapter recordAdapter;
	/**
	 * Filled in init with the screen metrics; both popup builders read widthPixels from it, so
	 * init must run before them.
	 */
	private DisplayMetrics dm;
	private XListView mLv;
	/**
	 * Taken from the launching intent's "id" extra and sent as bmKey on every list request.
	 */
	private String deptId;
	/**
	 * Sent as grKey; nothing in this class assigns it, so it keeps its initial value.
	 */
	private String personKey = "";
	/**
	 * Set from the search box only when the filter is committed, then sent as zbKey.
	 */
	private String keyWord = "";
	
	private PopupWindow searchWindow;
	private PopupWindow detailWindow;
	private LoadingDialog loadingDialog;
	private LoadingView mLoadingView;
	
	/**
	 * Views inside the detail popup, refilled from the chosen row each time a row's detail area is
	 * clicked.
	 */
	private TextView tvIndexName;
	private TextView tvIndexScore;
	private TextView tvRemark;
	private TextView tvTime;
	
	/**
	 * Assigned in initSearchWindow; the group's check listener tells the choice apart by comparing
	 * the checked id with their ids.
	 */
	private RadioButton rbMonth;
	private RadioButton rbSeason;
	private RadioButton rbYear;
	private RadioButton rbToday;
	/**
	 * year and month are rewritten from the current date on every check change; month is
	 * Calendar.MONTH, so it is zero-based and 0 means January.
	 */
	private int year;
	private int month;
	/**
	 * startTime and endTime are sent as time1 and time2 in "year-MM" form, and today as "1" or
	 * empty; all three start empty, the same values the Month choice sets.
	 */
	private String startTime = "";
	private String endTime = "";
	private String today = "";
	private String[] months = new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_dept_record);
		setLeftTitle("部门指标");
		deptId = getIntent().getStringExtra("id");
		// init must precede both popup builders because they size the popups from dm, and the
		// popups must exist before the header's filter text can be clicked.
		init();
		initSearchWindow();
		initDetailWindow();
		//加载网上数据
		onRefresh();
	}
	
	private void init(){
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		loadingDialog = new LoadingDialog(this);
		// The loading view is the list's empty view, so it takes the list's place while there are
		// no rows or no adapter.
		mLoadingView = (LoadingView) this.findViewById(android.R.id.empty);
		// Both the failure state and the empty state retry by calling onRefresh, which resends the
		// request with the current filter.
		mLoadingView.setOnLoadFailClickListener(new OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mLoadingView.setOnLoadEmptyClickListener(new OnLoadEmptyClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mLv = (XListView) findViewById(R.id.lv_performance_dept_record);
		mLv.setPullRefreshEnable(true);
		// Load-more is off because one request already asks for up to 10000 rows.
		mLv.setPullLoadEnable(false);
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);
		
		setOnHeaderRightTextClickListener("筛选", true, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// showAtLocation does nothing on a popup that is already showing, so it is closed
				// first; that dismiss restores full alpha, which the dimming below then overrides.
				if (searchWindow.isShowing()) {
					searchWindow.dismiss();
				}
				searchWindow.showAtLocation((View) findViewById(R.id.ll_performance_dept_record), Gravity.CENTER, 0, 0);
				backgroundAlpha(0.5f);
			}
		});
	}
	
	private void initSearchWindow(){
		View view = getLayoutInflater().inflate(R.layout.pop_performance_dept_record_search, null);
		RadioGroup rgSearch = (RadioGroup) view.findViewById(R.id.rg_performance_dept_record_search);
		ImageView imgCLose = (ImageView) view.findViewById(R.id.imgv_performance_dept_record_search_close);
		final EditText et = (EditText) view.findViewById(R.id.et_performance_dept_record_search);
		rbMonth = (RadioButton) view.findViewById(R.id.rb_performance_dept_record_search_month);
		rbSeason = (RadioButton) view.findViewById(R.id.rb_performance_dept_record_search_season);
		rbYear = (RadioButton) view.findViewById(R.id.rb_performance_dept_record_search_year);
		rbToday = (RadioButton) view.findViewById(R.id.rb_performance_dept_record_search_today);
		TextView tvReset = (TextView) view.findViewById(R.id.tv_performance_dept_record_search_reset);
		TextView tvCommit = (TextView) view.findViewById(R.id.tv_performance_dept_record_search_commit);
		
		// Runs only when the checked button changes, and recomputes the period from today's date
		// each time; the fields change at once, while keyWord changes only on commit, so a
		// pull-to-refresh in between sends the new period with the old keyword.
		rgSearch.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Calendar date = Calendar.getInstance();
				year = date.get(Calendar.YEAR);
				month = date.get(Calendar.MONTH);
				// Month clears all three period fields, so the request carries empty time1, time2
				// and today.
				if (checkedId == rbMonth.getId()) {
					startTime = "";
					endTime = "";
					today = "";
				}else if (checkedId == rbSeason.getId()) {
					// Picks the current quarter from the zero-based month; for example MONTH 7
					// (August) falls in 6..8, giving time1 year-07 and time2 year-09.
					if (month >= 0 && month <= 2) {
						startTime = year + "-01";
						endTime = year + "-03";
					}else if (month >= 3 && month <= 5) {
						startTime = year + "-04";
						endTime = year + "-06";
					}else if (month >= 6 && month <= 8) {
						startTime = year + "-07";
						endTime = year + "-09";
					}else {
						startTime = year + "-10";
						endTime = year + "-12";
					}
					today = "";
				}else if (checkedId == rbYear.getId()) {
					// The year choice spans the first to the last month of the current year.
					startTime = year + "-01";
					endTime = year + "-12";
					today = "";
				}else if (checkedId == rbToday.getId()) {
					startTime = "";
            		endTime = "";
            		today = "1";
				}
			}
		});
		// Reset clears the box and checks Month, which fires the check listener and empties the
		// period fields if another button was checked; no request is sent until commit or a
		// refresh.
		tvReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et.setText("");
				rbMonth.performClick();
			}
		});
		tvCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dismiss restores full alpha; reload then puts the loading view in its
				// loading state before the filtered request is sent.
				searchWindow.dismiss();
				keyWord = String.valueOf(et.getText());
				reload();
			}
		});
		imgCLose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchWindow.dismiss();
			}
		});
		// Popup width is three quarters of the screen; the multiplication runs before the integer
		// division, so 1080 px gives 3240 / 4 = 810, where 3/4 alone would be 0.
		int pWidth = dm.widthPixels * 3/ 4;
		// Focusable so the search box can take typed input and an outside touch can close the
		// popup.
		searchWindow = new PopupWindow(view, pWidth, LayoutParams.WRAP_CONTENT, true);
		// A non-null background lets outside touches and the back key dismiss the popup.
		searchWindow.setBackgroundDrawable(new BitmapDrawable());
		// Every way of closing the popup goes through this listener, so the dimming is undone
		// whatever the user taps.
		searchWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	
	private void initDetailWindow(){
		View view = getLayoutInflater().inflate(R.layout.pop_performance_dept_record_detail, null);
		tvIndexName = (TextView) view.findViewById(R.id.tv_performance_dept_record_detail_index_name);
		tvIndexScore = (TextView) view.findViewById(R.id.tv_performance_dept_record_detail_index_score);
		tvRemark = (TextView) view.findViewById(R.id.tv_performance_dept_record_detail_remark);
		// Lets a long remark scroll inside its view; the detail click scrolls it back to the top
		// before the popup is shown.
		tvRemark.setMovementMethod(new ScrollingMovementMethod());
		tvTime = (TextView) view.findViewById(R.id.tv_performance_dept_record_detail_time);
		ImageView imgClose = (ImageView) view.findViewById(R.id.imgv_performance_dept_record_detail_close);
		imgClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				detailWindow.dismiss();
			}
		});
		int pWidth = dm.widthPixels * 3 / 4;
		detailWindow = new PopupWindow(view, pWidth, LayoutParams.WRAP_CONTENT, true);
		detailWindow.setBackgroundDrawable(new BitmapDrawable());
		detailWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * Sends the same request as onRefresh but first hides the list and shows the loading state; it
	 * is called after a filter commit, after the edit screen reports success, and at the end of
	 * the delete chain.
	 */
	public void reload(){
		recordList = new ArrayList<Map<String, String>>();
		mLv.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
		
		Map<String, Object> map = new HashMap<String, Object>();
		// Page 0 with size 10000 asks the server for every matching record in one response.
		map.put("page", 0);
		map.put("size", 10000);
		map.put("grKey", personKey);
		map.put("bmKey", deptId);
		map.put("zbKey", keyWord);
		map.put("dev", "1");
		// Every request in this class carries the login identity from LoginMessage together with
		// authDate and orgNo.
		map.put("hrpId", LoginMessage.getUserId());
		map.put("hrpPwd", LoginMessage.getUserPwd());
		map.put("hrpUnitId", LoginMessage.getUserUnitId());
		map.put("authDate", getLastMonth());
		map.put("orgNo", LoginMessage.getOrgNo());
		map.put("time1", startTime);
		map.put("time2", endTime);
		map.put("today", today);
		// Each request gets its own listener instance, which fills the list from that response.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_PERSONAL_RECORD, map, new getListResponseListener()));
	}
	
	/**
	 * Turns the list response into row maps and puts the list or the loading view into the
	 * matching state.
	 */
	private class getListResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Stops the pull-to-refresh header when the request finishes, for requests started by
			// reload as well as by a pull.
			mLv.stopRefresh();
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					JSONArray root = data.getJSONArray("root");
					// An empty root shows the empty state, whose click triggers onRefresh again.
					if (data.getJSONArray("root").length() <= 0 && recordList.size() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}else {
						ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
						for (int i = 0; i < root.length(); i++) {
							JSONObject item = root.getJSONObject(i);
							String name = item.getString("zbmc");
							// Scores are stored as absolute values and the sign is chosen later
							// from recordType; for example grjf -2.5 is stored as "2.5".
							String score = String.valueOf(item.getDouble("grjf")<0?-item.getDouble("grjf"):item.getDouble("grjf"));
							// A JSON null and the literal text "null" both become an empty remark.
							String remark = (item.isNull("sxsm") || "null".equals(item.getString("sxsm")))?"":item.getString("sxsm");
							String time = item.getString("jlsj");
							String flag = item.getString("flag");//这个用来作为删除的参数
							// A null recordType defaults to "1", which the detail popup shows as a
							// red minus score.
							String recordType = item.isNull("recordType")?"1":item.getString("recordType");
							// getString throws on a missing key, so one row lacking a field sends
							// the whole response to the catch and the failure state.
							String deptId = item.getString("ksbh");
							String deptName = item.getString("ksmc");
							String id = item.getString("zbbh");//这个用来作为修改的指标参数
							String deptScore = String.valueOf(item.getDouble("ksjf")<0?-item.getDouble("ksjf"):item.getDouble("ksjf"));
							// The literal text "null" in grmc becomes an empty person name.
							String personName = "null".equals(item.getString("grmc"))?"":item.getString("grmc");
							String personId = item.getString("grbh");
							Map<String, String> items = new HashMap<String, String>();
							items.put("name", name);
							items.put("score", score);
							items.put("remark", remark);
							items.put("time", time);
							items.put("flag", flag);
							items.put("recordType", recordType);
							items.put("deptId", deptId);
							items.put("deptName", deptName);
							items.put("id", id);
							items.put("deptScore", deptScore);
							items.put("personName", personName);
							items.put("personId", personId);
							rows.add(items);
						}
						// A new adapter is built on each success around a list filled by this
						// response alone. checkDialog reads rows through the adapter.
						recordAdapter = new RecordAdapter(rows);
						mLv.setAdapter(recordAdapter);
					}
				}else {
					// A false success flag shows the server's msg and the failure state, whose
					// click retries.
					Toast.makeText(PerformanceDeptRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
					mLv.setVisibility(View.GONE);
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mLv.setVisibility(View.GONE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Timeout, server error and any other failure each get their own message; all three
			// end in the failure state with a retry.
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformanceDeptRecordActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformanceDeptRecordActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformanceDeptRecordActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			mLv.setVisibility(View.GONE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}
	
	@Override
	public void onRefresh() {
		recordList = new ArrayList<Map<String, String>>();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", 0);
		map.put("size", 10000);
		map.put("grKey", personKey);
		map.put("bmKey", deptId);
		map.put("zbKey", keyWord);
		map.put("dev", "1");
		map.put("hrpId", LoginMessage.getUserId());
		map.put("hrpPwd", LoginMessage.getUserPwd());
		map.put("hrpUnitId", LoginMessage.getUserUnitId());
		map.put("authDate", getLastMonth());
		map.put("orgNo", LoginMessage.getOrgNo());
		map.put("time1", startTime);
		map.put("time2", endTime);
		map.put("today", today);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_PERSONAL_RECORD, map, new getListResponseListener()));
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the edit screen started from a row; only result code 1 reloads, so any
		// other result leaves the list as it is.
		if (requestCode == 0) {
			if (resultCode == 1) {
				reload();
			}
		}
	}
	
	/**
	 * Binds each row map to an item showing the name, with edit, delete and detail areas.
	 */
	private class RecordAdapter extends BaseAdapter  {
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater = null;
		private ViewHolder holder = null;
		
		public RecordAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(PerformanceDeptRecordActivity.this);
		}
		
		public int getCount() {
			return list.size();
		}

		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The position is copied into a final local so the click listeners can use it; the
			// listeners are set again on every bind, so a recycled view always acts on its current
			// row.
			final int pos = position;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_performance_dept_record, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_performance_dept_record_name);
				holder.llEdit = (LinearLayout) convertView.findViewById(R.id.ll_item_performance_dept_record_edit);
				holder.llDelete = (LinearLayout) convertView.findViewById(R.id.ll_item_performance_dept_record_delete);
				holder.llDetail = (LinearLayout) convertView.findViewById(R.id.ll_item_performance_dept_record_detail);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// String.valueOf turns a missing value into the text "null" rather than throwing.
			holder.tvName.setText(String.valueOf(list.get(position).get("name")));
			// Passes every field of the row to the grade screen as string extras, and starts it
			// with request code 0 so onActivityResult can reload.
			holder.llEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(PerformanceDeptRecordActivity.this, PerformanceDeptGradeActivity.class);
					intent.putExtra("deptId", String.valueOf(list.get(pos).get("deptId")));
					intent.putExtra("deptName", String.valueOf(list.get(pos).get("deptName")));
					intent.putExtra("remark", String.valueOf(list.get(pos).get("remark")));
					intent.putExtra("id", String.valueOf(list.get(pos).get("id")));
					intent.putExtra("deptScore", String.valueOf(list.get(pos).get("deptScore")));
					intent.putExtra("personName", String.valueOf(list.get(pos).get("personName")));
					intent.putExtra("personId", String.valueOf(list.get(pos).get("personId")));
					intent.putExtra("score", String.valueOf(list.get(pos).get("score")));
					intent.putExtra("time", String.valueOf(list.get(pos).get("time")));
					intent.putExtra("flag", String.valueOf(list.get(pos).get("flag")));
					intent.putExtra("recordType", String.valueOf(list.get(pos).get("recordType")));
					startActivityForResult(intent, 0);
				}
			});
			holder.llDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					checkDialog(pos);
				}
			});
			holder.llDetail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail popup shows the department score, not the personal one:
					// recordType "1" shows it red with a minus, anything else in the main color
					// with a plus, so deptScore "2.5" with type "1" reads "-2.5".
					if ("1".equals(String.valueOf(list.get(pos).get("recordType")))) {
						tvIndexScore.setTextColor(getResources().getColor(R.color.money_red));
						tvIndexScore.setText("-"+list.get(pos).get("deptScore"));
					}else {
						tvIndexScore.setTextColor(getResources().getColor(R.color.main_color));
						tvIndexScore.setText("+"+list.get(pos).get("deptScore"));
					}
					tvIndexName.setText(String.valueOf(list.get(pos).get("name")));
					tvRemark.setText(String.valueOf(list.get(pos).get("remark")));
					tvTime.setText(String.valueOf(list.get(pos).get("time")));
					tvRemark.scrollTo(0, 0);
					if (detailWindow.isShowing()) {
						detailWindow.dismiss();
					}
					detailWindow.showAtLocation((View) findViewById(R.id.ll_performance_dept_record), Gravity.CENTER, 0, 0);
					backgroundAlpha(0.5f);
				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
			public LinearLayout llEdit;
			public LinearLayout llDelete;
			public LinearLayout llDetail;
		}
	}
	
	public void checkDialog(final int position){
        // The row map is read when the dialog is built, so the record that gets deleted stays
        // fixed even if a later response replaces the adapter.
        final Map<String, String> record = recordAdapter.getItem(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setMessage("确定要删除该条记录吗？");
        builder.setTitle("提示！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
				Map<String, Object> map = new HashMap<String, Object>();
				// The server identifies the record to delete by the row's flag value, sent under
				// "ids".
				map.put("ids",String.valueOf(record.get("flag")));
				map.put("hrpId", LoginMessage.getUserId());
				map.put("hrpPwd", LoginMessage.getUserPwd());
				map.put("hrpUnitId", LoginMessage.getUserUnitId());
				map.put("authDate", getLastMonth());
				map.put("orgNo", LoginMessage.getOrgNo());
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_PERSONAL_RECORD_DELETE, map, new deleteResponseListener()));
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
	
	/**
	 * First step of the delete chain; it keeps the loading dialog up when it starts the save
	 * request.
	 */
	private class deleteResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Shown here but not closed in onFinish, so it stays up when the chain goes on to the
			// save request; every other path below closes it.
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					String message = data.getString("message");
					Boolean flag = data.getBoolean("flag");
					// A true flag sends the save request, which carries only the login fields; a
					// false flag shows the server's message and ends the chain.
					if (flag) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("hrpId", LoginMessage.getUserId());
						map.put("hrpPwd", LoginMessage.getUserPwd());
						map.put("hrpUnitId", LoginMessage.getUserUnitId());
						map.put("authDate", getLastMonth());
						map.put("orgNo", LoginMessage.getOrgNo());
						Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, map, new saveResponseListener()));
					}else {
						ToastUtil.toast(PerformanceDeptRecordActivity.this, message);
						loadingDialog.dismiss();
					}
				}else {
					Toast.makeText(PerformanceDeptRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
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
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformanceDeptRecordActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformanceDeptRecordActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformanceDeptRecordActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Last step of the delete chain: reloads the list when the save reports success.
	 */
	private class saveResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Closes the loading dialog opened by the delete step, whatever the save's outcome.
			loadingDialog.dismiss();
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					String message = data.getString("message");
					Boolean flag = data.getBoolean("flag");
					if (flag) {
						// Only a true flag refreshes the list; a false flag shows the server's
						// message and leaves the deleted row on screen.
						reload();
					}else {
						ToastUtil.toast(PerformanceDeptRecordActivity.this, message);
					}
				}else {
					Toast.makeText(PerformanceDeptRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Only a message is shown here; the list keeps its rows and the loading dialog is
			// closed in onFinish.
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformanceDeptRecordActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformanceDeptRecordActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformanceDeptRecordActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Dims or restores the whole activity window; the popups pass 0.5 when shown and 1 from their
	 * dismiss listeners.
	 */
	public void backgroundAlpha(float bgAlpha)  {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
}
