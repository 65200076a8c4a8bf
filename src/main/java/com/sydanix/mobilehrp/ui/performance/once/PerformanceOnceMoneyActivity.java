/*
 * Shows a paged list of per-department bonus amounts fetched from the server, with
 * pull-to-refresh, load-more and a popup filter for month and keyword. onCreate builds the views
 * and the filter popup, then calls onRefresh. reload, onRefresh and onLoadMore each build the same
 * parameter map from shared fields (page, size, time, keyWord and login data) and queue a request
 * whose listener appends rows to moneyList. The mode field, set before each request, tells the
 * listener whether to attach a fresh adapter or only notify the existing one. Tapping a row opens
 * a detail screen with that row's raw JSON.
 */
package com.sydanix.mobilehrp.ui.performance.once;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobilehrp.widget.MyNumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the list listener so the list's pull-down and pull-up gestures call onRefresh and
 * onLoadMore.
 */
public class PerformanceOnceMoneyActivity extends BaseActivity implements XListView.IXListViewListener {

	private LoadingDialog loadingDialog;
	private LoadingView mLoadingView;
	private ArrayList<Map<String, String>> moneyList;
	private XListView mLv;
	private MoneyAdapter moneyAdapter;
	private DisplayMetrics dm;

	/**
	 * Row offset rather than a page number: onLoadMore adds size each time, so with size 20 the
	 * requests send 0, then 20, then 40.
	 */
	private int page;
	/**
	 * Either "refresh" or "loadmore"; read by the response listener to choose between setAdapter
	 * and notifyDataSetChanged.
	 */
	private String mode;
	private PopupWindow searchWindow;

	private MyNumberPicker npYear;
	private MyNumberPicker npMonth;
	private Calendar c;
	/**
	 * Year and month track the picker selection; month is the zero-based Calendar month, used
	 * directly as an index into months.
	 */
	private int year;
	private int month;
	private String[] years;
	/**
	 * Indexed by Calendar.MONTH, where 0 is January, so months[month] gives the two-digit month
	 * text.
	 */
	private String[] months = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };

	/**
	 * Sent as the page length and compared with the returned row count to decide whether another
	 * page may exist.
	 */
	private int size = 20;
	/**
	 * Empty means no month filter; the filter commit sets it to a one-month range.
	 */
	private String time = "";
	private String keyWord = "";
	/**
	 * These flags are sent unchanged with every request.
	 */
	private String sumFlag = "false";
	private String scoreToMoney = "1";
	private String dfFlag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_once_money);

		setLeftTitle(R.string.title_activity_performance_once);
		setSubtitle("奖金");

		init();
		// Must follow init, because the popup width is computed from dm, which init fills.
		initSearchWindow();

		onRefresh();
	}

	private void init() {
		loadingDialog = new LoadingDialog(this);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The loading view is also the list's empty view; tapping it in the failed or empty state
		// retries through onRefresh.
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

		mLv = (XListView) findViewById(R.id.lv_performance_once_money);
		mLv.setPullRefreshEnable(true);
		// Load-more starts off; the response listener turns it on only after a full page arrives.
		mLv.setPullLoadEnable(false);
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(PerformanceOnceMoneyActivity.this, PerformanceOnceMoneyDetailActivity.class);
				// The row is read from the adapter the list currently shows, which maps the
				// list position past the header to its data index.
				intent.putExtra("detail", String.valueOf(((Map<?, ?>) parent.getItemAtPosition(position)).get("detail")));
				startActivity(intent);
			}
		});

		setOnHeaderRightTextClickListener("筛选", true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A popup that is already showing is dismissed first, so it is shown again rather
				// than stacked.
				if (searchWindow.isShowing()) {
					searchWindow.dismiss();
				}
				searchWindow.showAtLocation((View) findViewById(R.id.ll_performance_once_money), Gravity.CENTER, 0, 0);
				// Dims the activity window; the popup's dismiss listener restores full opacity.
				backgroundAlpha(0.5f);
			}
		});
	}

	private void initSearchWindow() {
		View popupView = getLayoutInflater().inflate(R.layout.pop_performance_once_money_search, null);

		ImageView imgClose = (ImageView) popupView.findViewById(R.id.imgv_performance_once_money_search_close);
		final EditText etSearch = (EditText) popupView.findViewById(R.id.et_performance_once_money_search);
		TextView tvReset = (TextView) popupView.findViewById(R.id.tv_performance_once_money_search_reset);
		TextView tvCommit = (TextView) popupView.findViewById(R.id.tv_performance_once_money_search_commit);
		npYear = (MyNumberPicker) popupView.findViewById(R.id.np_performance_once_money_search_year);
		npMonth = (MyNumberPicker) popupView.findViewById(R.id.np_performance_once_money_search_month);
		// Needs npYear and npMonth, so it runs only after both are looked up.
		timePicker();

		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchWindow.dismiss();
			}
		});
		tvReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
				// Clearing time affects requests sent before the next commit, such as
				// pull-to-refresh; commit rebuilds time from the pickers anyway.
				time = "";
			}
		});
		tvCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchWindow.dismiss();
				// Start and end are the same month, e.g. year Y with month index 4 gives
				// "Y-05,Y-05".
				time = year + "-" + months[month] + "," + year + "-" + months[month];
				keyWord = String.valueOf(etSearch.getText());
				reload();
			}
		});

		// Two thirds of the screen width, e.g. 1080 px gives a 720 px popup.
		int width = dm.widthPixels * 2 / 3;
		// The popup is focusable so the search field can take keyboard input.
		searchWindow = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so touches outside the popup dismiss it.
		searchWindow.setBackgroundDrawable(new BitmapDrawable());
		searchWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the dimming from the filter button, however the popup was closed.
				backgroundAlpha(1f);
			}
		});
	}

	private void timePicker() {
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);

		// 初始化年
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		npYear.setDisplayedValues(years);
		npYear.setMinValue(0);
		npYear.setMaxValue(years.length - 1);
		// Index 50 selects the current year.
		npYear.setValue(50);
		// Blocks focus on the picker's inner text field so it acts as a scroll wheel only and does
		// not raise the keyboard.
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npYear.setNumberPickerDividerColor(npYear);

		// 初始化月
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		npMonth.setValue(month);
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npMonth.setNumberPickerDividerColor(npMonth);

		// 响应年改变事件
		npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// newVal is an index into years, so the displayed text is parsed back to the year
				// number.
				c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
				year = c.get(Calendar.YEAR);
			}
		});

		// 响应月改变事件
		npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The day is reset first so a lenient Calendar does not roll over: on day 31,
				// choosing February would otherwise normalise into March and give the wrong month.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, newVal);
				month = c.get(Calendar.MONTH);
			}
		});
	}

	/**
	 * Same request as onRefresh, but first hides the list and shows the loading state; used after
	 * a filter commit.
	 */
	public void reload() {
		page = 0;
		mode = "refresh";
		moneyList = new ArrayList<Map<String, String>>();
		// The new adapter is attached only when the response arrives, so the old rows stay visible
		// until then.
		moneyAdapter = new MoneyAdapter(moneyList);

		mLv.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.setLoadingState(LoadingView.STATE_LOADING);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("size", size);
		params.put("time", time);
		params.put("keyWord", keyWord);
		params.put("sumFlag", sumFlag);
		params.put("scoreToMoney", scoreToMoney);
		params.put("dfFlag", dfFlag);
		// Every request carries the login credentials and organisation read from LoginMessage.
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getLastMonth());
		params.put("orgNo", LoginMessage.getOrgNo());

		JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_ONCE_MONEY_DETAIL, params, new getDetailResponseListener());
		Netroid.addRequest(request);
	}

	@Override
	public void onRefresh() {
		page = 0;
		mode = "refresh";
		moneyList = new ArrayList<Map<String, String>>();
		moneyAdapter = new MoneyAdapter(moneyList);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("size", size);
		params.put("time", time);
		params.put("keyWord", keyWord);
		params.put("sumFlag", sumFlag);
		params.put("scoreToMoney", scoreToMoney);
		params.put("dfFlag", dfFlag);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getLastMonth());
		params.put("orgNo", LoginMessage.getOrgNo());

		JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_ONCE_MONEY_DETAIL, params, new getDetailResponseListener());
		Netroid.addRequest(request);
	}

	@Override
	public void onLoadMore() {
		// The offset is advanced before sending; moneyList is kept so new rows are appended after
		// the old ones.
		page += size;
		mode = "loadmore";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("size", size);
		params.put("time", time);
		params.put("keyWord", keyWord);
		params.put("sumFlag", sumFlag);
		params.put("scoreToMoney", scoreToMoney);
		params.put("dfFlag", dfFlag);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getLastMonth());
		params.put("orgNo", LoginMessage.getOrgNo());

		JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_ONCE_MONEY_DETAIL, params, new getDetailResponseListener());
		Netroid.addRequest(request);
	}

	/**
	 * A new instance is created per request; onFinish stops both the refresh and load-more
	 * indicators, whichever one was active.
	 */
	private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onFinish() {
			super.onFinish();
			mLv.stopRefresh();
			mLv.stopLoadMore();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean status = response.getBoolean("success");
				String msg = response.getString("msg");

				if (status) {
					// This local size shadows the page-size field, which is reached below through
					// the outer instance.
					int size = response.getJSONObject("data").getJSONArray("root").length();

					// The empty state appears only when nothing came back and nothing is loaded; a
					// load-more returning zero rows keeps the existing rows and just turns
					// load-more off.
					if (size <= 0 && moneyList.size() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// Fewer rows than the page size marks the last page. An exactly full page
						// turns load-more on, and a following empty page then turns it off.
						if (size < PerformanceOnceMoneyActivity.this.size) {
							mLv.setPullLoadEnable(false);
						} else {
							mLv.setPullLoadEnable(true);
						}

						JSONArray array = response.getJSONObject("data").getJSONArray("root");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							// Both a JSON null and the literal text "null" become an empty string.
							String deptName = object.isNull("dept_name") || "null".equals(object.getString("dept_name")) ? "" : object.getString("dept_name");
							String sfjj = object.isNull("sfjj") || "null".equals(object.getString("sfjj")) ? "" : object.getString("sfjj");

							Map<String, String> map = new HashMap<String, String>();
							map.put("deptName", deptName);
							map.put("sfjj", sfjj);
							// The whole row is kept as JSON text and passed to the detail screen
							// on tap.
							map.put("detail", String.valueOf(object));

							moneyList.add(map);
						}

						// On refresh the new adapter is attached; on load-more the current adapter
						// shares moneyList, so a notify is enough.
						if (mode.equals("refresh")) {
							mLv.setAdapter(moneyAdapter);
						} else {
							moneyAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// success false shows the server's message and the failure state, whose tap
					// retries.
					Toast.makeText(PerformanceOnceMoneyActivity.this, msg, Toast.LENGTH_SHORT).show();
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
			// The toast text depends on the error type, whether a timeout, a server error or any
			// other failure; all three end in the failure state.
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformanceOnceMoneyActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformanceOnceMoneyActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformanceOnceMoneyActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}

			mLv.setVisibility(View.GONE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, from 0.0 transparent to 1.0 opaque.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	private class MoneyAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		/**
		 * A single holder field is reassigned on every getView call, either to a new holder or to
		 * the one tagged on the recycled view.
		 */
		private ViewHolder holder = null;

		public MoneyAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			this.mInflater = LayoutInflater.from(PerformanceOnceMoneyActivity.this);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are inflated only when none is recycled; recycled views bring their holder
			// through the tag, saving findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_performance_once_money, null);
				holder.tvDept = (TextView) convertView.findViewById(R.id.tv_item_performance_once_money_dept);
				holder.tvTotal = (TextView) convertView.findViewById(R.id.tv_item_performance_once_money_total);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// String.valueOf turns a missing key into the text "null"; the listener always stores
			// both keys, so each row has a value for both.
			String deptName = String.valueOf(list.get(position).get("deptName"));
			String sfjj = String.valueOf(list.get(position).get("sfjj"));

			holder.tvDept.setText(deptName);
			holder.tvTotal.setText(MoneyUtil.getMoneyWith2Decimal(sfjj));

			return convertView;
		}

		class ViewHolder {
			public TextView tvDept;
			public TextView tvTotal;
		}
	}
}
