/*
 * Shows one person's score-entry records in a pull-to-refresh list. Each fetch is a single POST
 * carrying the person and department keys from the launching Intent, the login fields and the
 * filter values picked in a centered search popup. getListResponseListener turns every JSON row
 * into a string map and installs a new RecordAdapter. Each row can open the edit screen, a detail
 * popup or a delete confirmation. A confirmed delete chains two requests, delete then grade-save,
 * and saveResponseListener reloads the list when the second succeeds.
 */
package com.sydanix.mobilehrp.ui.performance.score.personal;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考核评价记录表的列表
 * 
 */
public class PerformancePersonalRecordActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * Filled in init; both popups take 3/4 of its widthPixels, so init must run before
	 * initSearchWindow and initDetailWindow.
	 */
	private DisplayMetrics dm;
	private LoadingView mLoadingView;
	private XListView mLv;
	/**
	 * Stays open across the whole delete chain: deleteResponseListener shows it, and it closes on
	 * a delete failure or in saveResponseListener.onFinish.
	 */
	private LoadingDialog loadingDialog;

	private RecordAdapter recordAdapter;//评分录入记录的适配器
	/**
	 * Reset to an empty list before every request and never filled, so the emptiness check in
	 * onSuccess depends only on the length of root.
	 */
	private ArrayList<Map<String, String>> recordList;//评分录入记录的list

	private PopupWindow searchWindow;//搜索的弹出框
	private RadioButton rbMonth, rbSeason, rbYear, rbToday;
	/**
	 * These three are sent as time1, time2 and today; all start empty, which is the same state the
	 * month option sets.
	 */
	private String startTime = "";
	private String endTime = "";
	private String today = "";
	/**
	 * Set by the radio listener from the current date; month is Calendar's zero-based value.
	 */
	private int year, month;

	/**
	 * Sent as zbKey; it changes only when the filter is committed, not while typing.
	 */
	private String keyWord = "";//查询的关键字
	private PopupWindow detailWindow;//详情弹出框
	private TextView tvIndexName;
	private TextView tvIndexScore;
	private TextView tvRemark;
	private TextView tvTime;
	
	/**
	 * deptId and personKey come from the "deptId" and "id" Intent extras and are sent as bmKey and
	 * grKey.
	 */
	private String deptId;
	private String personKey;
	private String[] months = {"01","02","03","04","05","06","07","08","09","10","11","12"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_personal_record);
		setLeftTitle("个人指标");
		personKey = getIntent().getStringExtra("id");
		deptId = getIntent().getStringExtra("deptId");
		// init must come first because it fills dm, which the popups need for their width; the
		// header click also relies on searchWindow existing.
		init();
		initSearchWindow();
		initDetailWindow();
		onRefresh();//加载数据
	}
	/**
	 * 初始化布局
	 */
	private void init() {
		dm = new DisplayMetrics();
		// Fills dm with the current display size in pixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		loadingDialog = new LoadingDialog(this);
		mLoadingView = (LoadingView) this.findViewById(android.R.id.empty);
		// The fail and empty states of the LoadingView both retry through onRefresh, with the same
		// filters still applied.
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onRefresh();//失败后重新加载数据
			}

		});
		//加载为空的重新加载
		mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}

		});

		mLv = (XListView) findViewById(R.id.lv_performance_personal_record);
		mLv.setPullRefreshEnable(true);
		// Load-more stays off because each request asks for page 0 with size 10000, so onLoadMore
		// has nothing to fetch.
		mLv.setPullLoadEnable(false);//没有加载更多
		// The LoadingView takes the list's place while no rows exist; the response handlers also
		// hide mLv explicitly on empty or failure.
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);

		this.setOnHeaderRightTextClickListener("筛选", true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first fires the dismiss listener, which restores alpha 1; the dimming
				// is then set again after the popup reopens in the center.
				if (searchWindow.isShowing()) {
					searchWindow.dismiss();
				}
				searchWindow.showAtLocation((View) findViewById(R.id.ll_performance_personal_record),//屏幕居中
						Gravity.CENTER, 0, 0);
				// Dims the whole window to half opacity; the popup's dismiss listener sets it back
				// to 1.
				backgroundAlpha(0.5f);
			}
		});
	}

	/**
	 * 初始化筛选的弹出框
	 */
	private void initSearchWindow() {
		View searchView = getLayoutInflater().inflate(
				R.layout.pop_performance_personal_record_search, null);
		RadioGroup rg = (RadioGroup) searchView
				.findViewById(R.id.rg_performance_personal_record_search);
		ImageView imgvClose = (ImageView) searchView
				.findViewById(R.id.imgv_performance_personal_record_search_close);
		final EditText etSearch = (EditText) searchView
				.findViewById(R.id.et_performance_personal_record_search);
		rbMonth = (RadioButton) searchView
				.findViewById(R.id.rb_performance_personal_record_search_month);
		rbSeason = (RadioButton) searchView
				.findViewById(R.id.rb_performance_personal_record_search_season);
		rbYear = (RadioButton) searchView
				.findViewById(R.id.rb_performance_personal_record_search_year);
		rbToday = (RadioButton) searchView
				.findViewById(R.id.rb_performance_personal_record_search_today);
		TextView tvReset = (TextView) searchView
				.findViewById(R.id.tv_performance_personal_record_search_reset);
		TextView tvCommit = (TextView) searchView
				.findViewById(R.id.tv_performance_personal_record_search_commit);

		//时间范围的单选框
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A new Calendar on every change, so season and year ranges use the date at the
				// moment of the click.
				Calendar calendar = Calendar.getInstance();
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);//从零开始
				// The month option clears the range and the today flag, sending the same empty
				// values as the initial state.
				if (checkedId == rbMonth.getId()) {
					startTime = "";
					endTime = "";
					today = "";
				} else if (checkedId == rbSeason.getId()) {
					// Quarter from the zero-based month: in August month is 7, which falls in
					// 6..8, so for year Y the range is Y-07 to Y-09.
					if(month>=0&&month<=2) {//如果判断为第一季度
						startTime = year +"-01";
						endTime = year +"-03";
					} else if(month>=3&&month<=5) {
						startTime = year +"-04";
						endTime = year +"-06";
					} else if(month>=6&&month<=8) {
						startTime = year +"-07";
						endTime = year +"-09";
					} else {
						startTime = year +"-10";
						endTime = year +"-12";
					}
					today = "";
				} else if (checkedId == rbYear.getId()) {
					startTime = year +"-01";
					endTime = year +"-12";
					today = "";
				}  else if (checkedId == rbToday.getId()) {
					// Today sends an empty range with today set to "1".
					startTime = "";
					endTime = "";
					today = "1";
				}
			}
		});
		// Reset empties the text and clicks the month option, which fires the change listener and
		// clears the times; it does not reload, and keyWord keeps its value until commit.
		tvReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etSearch.setText("");
				rbMonth.performClick();
			}
		});
		tvCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Radio choices have already written the time fields, so commit only copies the
				// keyword and reloads. A choice left uncommitted still reaches the next pull
				// refresh.
				searchWindow.dismiss();
				keyWord = String.valueOf(etSearch.getText());
				reload();//重新加载数据
			}
		});
		imgvClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchWindow.dismiss();
			}
		});
		//定义搜索弹出框的宽度
		int windowWidth = dm.widthPixels * 3 / 4;
		// Focusable is true so the search EditText can receive keyboard input.
		searchWindow = new PopupWindow(searchView, windowWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Giving the popup a background drawable lets outside touches and Back dismiss it on older
		// platform versions.
		searchWindow.setBackgroundDrawable(new BitmapDrawable());
		searchWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Every dismissal path, including the close icon, commit and outside touch, undoes
				// the dimming here.
				backgroundAlpha(1f);//恢复正常背景
			}
		});
	}

	/**
	 * Builds the detail popup once. Its four TextViews are kept in fields because each row's
	 * detail click fills them before showing the popup.
	 */
	private  void initDetailWindow() {
		View detailView = getLayoutInflater().inflate(
				R.layout.pop_performance_personal_record_detail, null);
		tvIndexName = (TextView) detailView
				.findViewById(R.id.tv_performance_personal_record_detail_index_name);
		tvIndexScore = (TextView) detailView
				.findViewById(R.id.tv_performance_personal_record_detail_index_score);
		tvRemark = (TextView) detailView
				.findViewById(R.id.tv_performance_personal_record_detail_remark);
		// Makes a long remark scroll inside its fixed area; the detail click scrolls it back to
		// the top.
		tvRemark.setMovementMethod(new ScrollingMovementMethod());
		tvTime = (TextView) detailView
				.findViewById(R.id.tv_performance_personal_record_detail_time);
		ImageView imgvClose = (ImageView) detailView
				.findViewById(R.id.imgv_performance_personal_record_detail_close);
		imgvClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				detailWindow.dismiss();
			}
		});

		//指定详情窗口显示的宽度
		int windowWidth = dm.widthPixels * 3 / 4;
		detailWindow = new PopupWindow(detailView, windowWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		detailWindow.setBackgroundDrawable(new BitmapDrawable());
		detailWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);//恢复正常背景色
			}
		});
	}
	/**
	 * 刷新数据
	 */
	public void reload() {
		// Same request as onRefresh, but it also hides the list and shows the loading state. It
		// runs after a filter commit, after the edit screen returns, and after a successful
		// delete-and-save.
		recordList = new ArrayList<Map<String, String>>();
		mLv.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
		Map<String, Object> map = new HashMap<String, Object>();
		// Page 0 with size 10000 fetches every record in a single response.
		map.put("page", 0);
		map.put("size", 10000);
		map.put("grKey", personKey);
		map.put("bmKey", deptId);
		map.put("zbKey", keyWord);
		map.put("dev", "1");
		map.put("hrpId", LoginMessage.getUserId());
		map.put("hrpPwd", LoginMessage.getUserPwd());
		map.put("hrpUnitId", LoginMessage.getUserUnitId());
		// authDate takes the value of getLastMonth(), the same as in the delete and save requests.
		map.put("authDate", getLastMonth());
		map.put("orgNo", LoginMessage.getOrgNo());
		map.put("time1", startTime);
		map.put("time2", endTime);
		map.put("today", today);
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_PERSONAL_RECORD,
				map, new getListResponseListener()));
	}

	/**
	 * Called on the first load, on pull-down and on LoadingView retries. It leaves the visible
	 * state alone and relies on the list header; onFinish stops the refresh.
	 */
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
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_PERSONAL_RECORD,
				map, new getListResponseListener()));
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 获取评分记录列表的响应监听
	 * 
	 */
	private class getListResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after both success and error, so the pull-to-refresh header always closes.
			mLv.stopRefresh();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A missing success or msg key throws JSONException, which the catch below turns
				// into the fail state.
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					JSONArray array = data.getJSONArray("root");
					// An empty root array shows the empty state, whose click retries through
					// onRefresh.
					if (data.getJSONArray("root").length()<=0&&recordList.size()==0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// Rows are built into a new list and a new adapter replaces the old one,
						// so nothing is appended to earlier results.
						ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String name = object.getString("zbmc");
							String scored = null;
							// Stores the absolute value: a grjf of -3.5 becomes "3.5", and 2
							// becomes "2.0". The sign is shown from recordType in the detail
							// popup.
							if (object.getDouble("grjf")<0) {
								scored = String.valueOf(-object.getDouble("grjf"));
							} else {
								scored = String.valueOf(object.getDouble("grjf"));
							}
							String remark = "";
							// isNull covers both a missing key and JSON null. The literal text
							// "null" also becomes an empty remark.
							if (!object.isNull("sxsm")&&!"null".equals(object.getString("sxsm"))) {
								remark = object.getString("sxsm");
							}
							String time = object.getString("jlsj");
							String flag = object.getString("flag");
							// Defaults to "1" when recordType is missing or null; "1" is what the
							// detail popup shows as a red negative score.
							String recordType = "1";
							if (!object.isNull("recordType")) {
								recordType = object.getString("recordType");
							}

							// This local shadows the activity's deptId field; it holds the row's
							// own ksbh value, which is passed on to the edit screen.
							String deptId = object.getString("ksbh");
							String deptName = object.getString("ksmc");
							String idTemp = object.getString("zbbh");
							String deptScore = null;//部门积分
							// Same absolute-value rule as the score above: a ksjf of -1.0 becomes
							// "1.0".
							if (object.getDouble("ksjf")<0) {
								deptScore = String.valueOf(-object.getDouble("ksjf"));
							} else {
								deptScore = String.valueOf(object.getDouble("ksjf"));
							}
							String personName = object.getString("grmc");
							String personId = object.getString("grbh");

							Map<String, String> map = new HashMap<String, String>();
							map.put("name", name);
							map.put("score", scored);
							map.put("remark", remark);
							map.put("time", time);
							map.put("flag", flag);
							map.put("recordType", recordType);
							map.put("deptId", deptId);
							map.put("deptName", deptName);
							map.put("id", idTemp);
							map.put("deptScore", deptScore);
							map.put("personName", personName);
							map.put("personId", personId);
							rows.add(map);
						}
						// The adapter keeps this rows list. checkDialog reads records from
						// recordAdapter, so deletions always match the list on screen.
						recordAdapter = new RecordAdapter(rows);//传入评分录入记录list
						mLv.setAdapter(recordAdapter);
					}
				} else {
					// The server reported failure, so its msg is shown and the view switches to
					// the retryable fail state.
					Toast.makeText(PerformancePersonalRecordActivity.this, msg,
							Toast.LENGTH_SHORT).show();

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
			// Only the toast text depends on the error type; every error ends in the same fail
			// state below.
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformancePersonalRecordActivity.this,
						"访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformancePersonalRecordActivity.this,
						"服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformancePersonalRecordActivity.this,
						"访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			mLv.setVisibility(View.GONE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}

	}
	/**
	 * 评分录入记录的列表适配器
	 * 
	 */
	private class RecordAdapter extends BaseAdapter {
		/**
		 * The rows are held by reference as passed in; getItem and the click listeners read
		 * positions from it.
		 */
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		/**
		 * A single holder field is reassigned on every getView call, and each call sets it before
		 * using it.
		 */
		private ViewHolder holder = null;

		public RecordAdapter(ArrayList<Map<String, String>> data) {
			this.list = data;
			mInflater = LayoutInflater.from(PerformancePersonalRecordActivity.this);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position doubles as the id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A recycled convertView already carries its ViewHolder as its tag, so it is not
			// inflated or looked up again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_performance_personal_record, null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_performance_personal_record_name);
				holder.llEdit = (LinearLayout) convertView
						.findViewById(R.id.ll_item_performance_personal_record_edit);
				holder.llDelete = (LinearLayout) convertView
						.findViewById(R.id.ll_item_performance_personal_record_delete);
				holder.llDetail = (LinearLayout) convertView
						.findViewById(R.id.ll_item_performance_personal_record_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// String.valueOf turns a missing value into the text "null".
			holder.tvName.setText(String.valueOf(list.get(position).get("name")));

			//点击编辑，跳转到评分页面
			holder.llEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Every row field goes to the edit screen as a string. Request code 0 pairs
					// with the check in onActivityResult.
					Intent intent = new Intent();
					intent.setClass(PerformancePersonalRecordActivity.this,
							PerformancePersonalGradeActivity.class);
					intent.putExtra("deptId", String.valueOf(list.get(position).get("deptId")));
					intent.putExtra("deptName", String.valueOf(list.get(position).get("deptName")));
					intent.putExtra("remark", String.valueOf(list.get(position).get("remark")));
					intent.putExtra("id", String.valueOf(list.get(position).get("id")));
					intent.putExtra("deptScore", String.valueOf(list.get(position).get("deptScore")));
					intent.putExtra("personName", String.valueOf(list.get(position).get("personName")));
					intent.putExtra("personId", String.valueOf(list.get(position).get("personId")));
					intent.putExtra("score", String.valueOf(list.get(position).get("score")));
					intent.putExtra("time", String.valueOf(list.get(position).get("time")));
					intent.putExtra("flag", String.valueOf(list.get(position).get("flag")));
					intent.putExtra("recordType", String.valueOf(list.get(position).get("recordType")));
					startActivityForResult(intent, 0);
				}
			});
			holder.llDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    // Only the position is passed; checkDialog looks the record up in
                    // recordAdapter.
                    checkDialog(position);
				}
			});

			//点击详情，为详情窗口赋值并显示
			holder.llDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// recordType "1" shows a red minus, anything else a main-color plus: a score
					// of "2.0" with recordType "1" shows as "-2.0".
					if ("1".equals(String.valueOf(list.get(position).get(
							"recordType")))) {
						tvIndexScore.setTextColor(getResources().getColor(
								R.color.money_red));
						tvIndexScore.setText("-"
								+ list.get(position).get("score"));
					} else {
						tvIndexScore.setTextColor(getResources().getColor(
								R.color.main_color));
						tvIndexScore
								.setText("+" + list.get(position).get("score"));
					}
					tvIndexName.setText(String.valueOf(list.get(position).get(
							"name")));
					tvRemark.setText(String.valueOf(list.get(position).get(
							"remark")));
					tvTime.setText(String.valueOf(list.get(position).get("time")));
					// The same TextView serves every row, so the scroll left over from the
					// previous remark is reset.
					tvRemark.scrollTo(0, 0);
					// Same dismiss-then-show sequence as the search popup, so the dimming is
					// restored and then applied again.
					if (detailWindow.isShowing()) {
						detailWindow.dismiss();
					}
					detailWindow.showAtLocation(
							(View) findViewById(R.id.ll_performance_personal_record),
							Gravity.CENTER, 0, 0);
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

	/**
	 * 从子Activity返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 编辑页面返回成功后刷新列表
		if (requestCode == 0 && resultCode == 1) {
			reload();
		}
	}
	/**
	 * 删除记录的确认对话框
	 * 
	 * @param position 要删除的记录位置
	 */
	public void checkDialog(final int position) {
		// The record is captured now, so the confirm button acts on this map even if a reload
		// replaces the adapter while the dialog is open.
		final Map<String, String> record = recordAdapter.getItem(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.setMessage("确定要删除该条记录吗？");
		builder.setTitle("提示！");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				//设置传递的参数,确定按钮删除此条记录。
				Map<String, Object> map = new HashMap<String, Object>();
				// The delete key sent as ids is the row's flag value, not its id.
				map.put("ids", String.valueOf(record
						.get("flag")));
				map.put("hrpId", LoginMessage.getUserId());
				map.put("hrpPwd", LoginMessage.getUserPwd());
				map.put("hrpUnitId", LoginMessage.getUserUnitId());
				map.put("authDate", getLastMonth());
				map.put("orgNo", LoginMessage.getOrgNo());
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_PERFORMANCE_PERSONAL_RECORD_DELETE, map,
						new deleteResponseListener()));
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
     * 设置添加屏幕的背景透明度 
     *  
     */  
    public void backgroundAlpha(float bgAlpha) {  
        // Alpha applies to the whole activity window: 0.5 is half transparent and 1 is fully
        // opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();  
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);  
    }
    /**
     * 删除评分记录的响应监听
     * 
     */
    private class deleteResponseListener extends BasicResponseListener<JSONObject> {
    	
    	@Override
    	public void onPreExecute() {
    		super.onPreExecute();
    		// Opens the dialog that the delete chain keeps up until saveResponseListener finishes
    		// or the delete fails.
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
    				// data.flag true starts the second step: a grade-save request with only the
    				// login fields. The loading dialog stays open until that request finishes.
    				if (data.getBoolean("flag")) {
    					Map<String, Object> map = new HashMap<String, Object>();
    					map.put("hrpId", LoginMessage.getUserId());
    					map.put("hrpPwd", LoginMessage.getUserPwd());
    					map.put("hrpUnitId", LoginMessage.getUserUnitId());
    					map.put("authDate", getLastMonth());
    					map.put("orgNo", LoginMessage.getOrgNo());
    					Netroid.addRequest(new JsonObjectPostRequest(
    							AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, map,
    							new saveResponseListener()));
    				} else {
    					// The delete was refused, the chain ends here, and the dialog closes.
    					ToastUtil.toast(PerformancePersonalRecordActivity.this, message);
    					loadingDialog.dismiss();
    				}
    			} else {
    				Toast.makeText(PerformancePersonalRecordActivity.this, msg,
    						Toast.LENGTH_SHORT).show();
    				loadingDialog.dismiss();
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			// A malformed delete response closes the dialog without a message or a reload.
    			loadingDialog.dismiss();
    		}
    	}
    	
    	@Override
    	public void onError(NetroidError error) {
    		super.onError(error);
    		if (error instanceof TimeoutError) {
    			Toast.makeText(PerformancePersonalRecordActivity.this,
    					"访问超时，请重新访问", Toast.LENGTH_SHORT).show();
    		} else if (error instanceof ServerError) {
    			Toast.makeText(PerformancePersonalRecordActivity.this,
    					"服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
    		} else {
    			Toast.makeText(PerformancePersonalRecordActivity.this,
    					"访问失败，请重新访问", Toast.LENGTH_SHORT).show();
    		}
    		// Network failure of the delete step ends the chain, so the dialog closes here.
    		loadingDialog.dismiss();
    	}
    }
    
    /**
     * 删除后保存评分的响应监听
     * 
     */
    private class saveResponseListener extends
    BasicResponseListener<JSONObject> {
    	
    	@Override
    	public void onPreExecute() {
    		super.onPreExecute();
    	}
    	
    	@Override
    	public void onFinish() {
    		super.onFinish();
    		// Closes the dialog opened by deleteResponseListener, after both success and error of
    		// the save.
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
    				if (data.getBoolean("flag")) {
    					// The list reloads only after both steps have reported flag true.
    					reload();
    				} else {
    					ToastUtil.toast(PerformancePersonalRecordActivity.this, message);
    				}
    			} else {
    				Toast.makeText(PerformancePersonalRecordActivity.this, msg,
    						Toast.LENGTH_SHORT).show();
    			}
    		} catch (Exception e) {
    			// A malformed save response is only logged; the list stays as it was until the
    			// next refresh.
    			e.printStackTrace();
    		}
    	}
    	
    	@Override
    	public void onError(NetroidError error) {
    		super.onError(error);
    		if (error instanceof TimeoutError) {
    			Toast.makeText(PerformancePersonalRecordActivity.this,
    					"访问超时，请重新访问", Toast.LENGTH_SHORT).show();
    		} else if (error instanceof ServerError) {
    			Toast.makeText(PerformancePersonalRecordActivity.this,
    					"服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
    		} else {
    			Toast.makeText(PerformancePersonalRecordActivity.this,
    					"访问失败，请重新访问", Toast.LENGTH_SHORT).show();
    		}
    	}
    }
}
