/*
 * Shows departments with their scores for a chosen period, loaded from a server, plus a popup
 * filter window that sets the year, month, period type and keyword. onCreateView runs init (list
 * and header button), then initSearchWindow (popup and pickers), then onRefresh. onRefresh posts a
 * save request, and its listener, whether it succeeds or fails, posts the department-record query;
 * reload sends that query directly after a filter commit. getDeptResponseListener appends rows to
 * the shared deptList and binds a new adapter, so deptList has to be replaced before each query.
 * The filter fields theYear, theMonth, dType and keyWord are shared by the popup handlers and
 * every query.
 */
package com.sydanix.mobilehrp.ui.performance.department;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sydanix.mobilehrp.ui.performance.PerformanceManageActivity;
import com.sydanix.mobilehrp.widget.MyNumberPicker;
import com.sydanix.mobilehrp.widget.MyRadioGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerformanceDeptFragment extends Fragment implements XListView.IXListViewListener {

	private View deptView;
	private LoadingDialog loadingDialog;
	private DisplayMetrics dm;
	private PerformanceManageActivity parentActivity;
	private XListView mLv;
	private LoadingView mLoadingView;
	private ArrayList<Map<String, String>> deptList;
	private DeptAdapter deptAdapter;
	private PopupWindow searchWindow;
	/**
	 * year and month hold the custom picker choice; month is 0-based like Calendar.MONTH and is
	 * used as an index into months.
	 */
	private MyNumberPicker npYear, npMonth;
	private String[] years;
	private Calendar c;
	private int year, month;
	private RadioButton rbMonth, rbSeason, rbYear, rbCustom;
	/**
	 * Two-digit month strings indexed by Calendar.MONTH, so January (0) maps to "01" and December
	 * (11) to "12".
	 */
	private String[] months = { "01", "02", "03", "04", "05", "06", "07", "08",
			"09", "10", "11", "12" };
	/**
	 * Filter values sent with each record query; dType gets "1" for month, "2" for season and "3"
	 * for year in the radio listener, and custom commits also use "1".
	 */
	private String theYear = "", theMonth = "", keyWord = "", dType = "1";
	/**
	 * Becomes false in init, so setUserVisibleHint skips header wiring while parentActivity and
	 * searchWindow are still null.
	 */
	private Boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The ViewPager is passed only for layout parameters; attachToRoot is false because the
		// fragment manager attaches the view itself.
		deptView = inflater.inflate(R.layout.fragment_performance_dept,
				(ViewGroup) getActivity().findViewById(
						R.id.vp_performance_manage), false);
		// init must run first because initSearchWindow reads dm; onRefresh comes last since its
		// listeners touch mLv and mLoadingView.
		init();
		initSearchWindow();
		onRefresh();
		return deptView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Each time this page becomes visible again, the activity's shared header button is
		// rebound to open this page's popup.
		if (!isFirst && isVisibleToUser) {
			parentActivity.setOnHeaderRightTextClickListener("筛选",
					Boolean.FALSE, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A popup that is already showing is dismissed before showAtLocation
							// is called again.
							if (searchWindow.isShowing()) {
								searchWindow.dismiss();
							}
							searchWindow.showAtLocation(
									getActivity().findViewById(
											R.id.ll_performance_manage),
									Gravity.CENTER, 0, 0);// 需要指定Gravity，默认情况是center.
							// Dims the activity window to half opacity; the popup's dismiss
							// listener restores it to 1.
							backgroundAlpha(0.5f);

						}
					});
		}

	}

	private void init() {
		isFirst = false;
		parentActivity = (PerformanceManageActivity) getActivity();
		loadingDialog = new LoadingDialog(getActivity());
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The LoadingView is the list's empty view, and tapping it after a failure or an empty
		// result reruns the full onRefresh cycle.
		mLoadingView = (LoadingView) deptView.findViewById(android.R.id.empty);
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
		mLv = (XListView) deptView.findViewById(R.id.lv_performance_dept);
		mLv.setPullRefreshEnable(true);
		// Load-more is off because every row arrives in one request (size 10000), which is also
		// why onLoadMore is empty.
		mLv.setPullLoadEnable(false);
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						PerformanceDeptRecordActivity.class);
				// Positions given here count the list's header row, so deptList row i arrives as
				// position i + 1.
				intent.putExtra(
						"id",
						String.valueOf(deptList.get(position - 1).get("id")));
				startActivity(intent);
			}
		});

		// The header button is bound at creation only when both LoginMessage flags are false;
		// otherwise it is bound later through setUserVisibleHint.
		if (!LoginMessage.getPerformanceRecord()
				&& !LoginMessage.getPerformancePersonal()) {
			parentActivity.setOnHeaderRightTextClickListener("筛选",
					Boolean.FALSE, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (searchWindow.isShowing()) {
								searchWindow.dismiss();
							}
							searchWindow.showAtLocation(
									getActivity().findViewById(
											R.id.ll_performance_manage),
									Gravity.CENTER, 0, 0);// 需要指定Gravity，默认情况是center.
							backgroundAlpha(0.5f);

						}
					});
		}

	}

	private void initSearchWindow() {
		final LayoutInflater mInflater = getActivity().getLayoutInflater();
		final View view = mInflater.inflate(
				R.layout.pop_performance_dept_search, null);
		ImageView imgvClose = (ImageView) view
				.findViewById(R.id.imgv_performance_dept_search_close);
		final EditText etSearch = (EditText) view
				.findViewById(R.id.et_performance_dept_search);
		TextView tvReset = (TextView) view
				.findViewById(R.id.tv_performance_dept_search_reset);
		TextView tvCommit = (TextView) view
				.findViewById(R.id.tv_performance_dept_search_commit);
		rbMonth = (RadioButton) view
				.findViewById(R.id.rb_performance_dept_search_month);
		rbSeason = (RadioButton) view
				.findViewById(R.id.rb_performance_dept_search_season);
		rbYear = (RadioButton) view
				.findViewById(R.id.rb_performance_dept_search_year);
		rbCustom = (RadioButton) view
				.findViewById(R.id.rb_performance_dept_search_custom);
		MyRadioGroup rgTime = (MyRadioGroup) view
				.findViewById(R.id.rg_performance_dept_search);

		npYear = (MyNumberPicker) view
				.findViewById(R.id.np_performance_dept_search_year);
		// Both pickers start disabled and are enabled only while the custom radio button is
		// checked.
		npYear.setEnabled(false);
		npMonth = (MyNumberPicker) view
				.findViewById(R.id.np_performance_dept_search_month);
		npMonth.setEnabled(false);

		// Must run after npYear and npMonth are found, since it configures them.
		timePicker();

		// -关闭窗口
		imgvClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchWindow.dismiss();
			}
		});

		rbCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					npYear.setEnabled(true);
					npMonth.setEnabled(true);
				} else {
					npYear.setEnabled(false);
					npMonth.setEnabled(false);
				}

			}
		});

		// Preset choices write the filter fields right away from today's date; for example, in
		// March Calendar.MONTH is 2, so theMonth becomes "03". The year choice forces theMonth to
		// "12". Custom has no branch here and is applied only on commit.
		rgTime.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				if (checkedId == rbMonth.getId()) {
					theYear = String.valueOf(year);
					theMonth = String.valueOf(months[month]);
					dType = "1";
				} else if (checkedId == rbSeason.getId()) {
					theYear = String.valueOf(year);
					theMonth = String.valueOf(months[month]);
					dType = "2";
				} else if (checkedId == rbYear.getId()) {
					theYear = String.valueOf(year);
					theMonth = "12";
					dType = "3";
				} 

			}
		});

		// Clears the keyword and unchecks the other buttons, and performClick on month fires the
		// group listener. It then resets the fields to the current month with dType "1". The
		// picker-held year and month are left unchanged.
		tvReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etSearch.setText("");
				rbSeason.setChecked(false);
				rbYear.setChecked(false);
				rbCustom.setChecked(false);
				rbMonth.performClick();
				Calendar c = Calendar.getInstance();
				int yearTemp = c.get(Calendar.YEAR);
				int monthTemp = c.get(Calendar.MONTH);
				theYear = String.valueOf(yearTemp);
				theMonth = String.valueOf(months[monthTemp]);
				dType = "1";
			}
		});

		// 提交整个查询
		tvCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchWindow.dismiss();
				// Custom uses the picker-held year and month with dType "1"; for example, picking
				// years index 48 and month index 5 gives two years back and "06".
				if (rbCustom.isChecked()) {
					theYear = String.valueOf(year);
					theMonth = String.valueOf(months[month]);
					dType = "1";
				}
				// The keyword is read only here, so text that is typed but not committed never
				// reaches a query.
				keyWord = String.valueOf(etSearch.getText());
				reload();
			}
		});

		// The popup is two thirds of the screen width, for example 720 px on a 1080 px screen. The
		// focusable flag lets the popup take input such as the edit text.
		int width = (dm.widthPixels * 2) / 3;
		// 生成显示内容的窗口
		searchWindow = new PopupWindow(view, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 不设置背景则窗口不能消失
		searchWindow.setBackgroundDrawable(new BitmapDrawable());
		// 添加退出监听，将阴影隐藏
		searchWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * Builds 101 year strings centred on the current year, so index 50 is this year and index 0 is
	 * fifty years back. The pickers report indices, and the listeners map them back through years
	 * and months.
	 */
	private void timePicker() {
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);

		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		npYear.setDisplayedValues(years);// 设置要展示的字符串
		npYear.setMinValue(0);// 设置数据的最小值
		npYear.setMaxValue(years.length - 1);// 设置数据的最大值
		npYear.setValue(50);// 设置默认选择的数据项
		// Blocking descendant focus keeps the picker's inner text field from taking focus and
		// opening the keyboard.
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npYear.setNumberPickerDividerColor(npYear);
		npMonth.setDisplayedValues(months);// 设置要展示的字符串
		npMonth.setMinValue(0);// 设置数据的最小值
		npMonth.setMaxValue(months.length - 1);// 设置数据的最大值
		npMonth.setValue(month);// 设置默认选择的数据项
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npMonth.setNumberPickerDividerColor(npMonth);

		// Sets the initial filter to the current month before any radio choice is made.
		theYear = String.valueOf(year);
		theMonth = String.valueOf(months[month]);

		// 添加新值的监听器，当所选的值改变时发出响应
		npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// The year is parsed from the displayed string because newVal is only an index
				// into years.
				c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
				year = c.get(Calendar.YEAR);
			}

		});

		npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// newVal runs from 0 to 11 and matches Calendar.MONTH directly.
				c.set(Calendar.MONTH, newVal);
				month = c.get(Calendar.MONTH);
			}

		});
	}

	/**
	 * Formats today's date as a four-digit year with two-digit month and day; every request sends
	 * this value as authDate.
	 */
	private String getDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		return format.format(date);
	}

	/**
	 * 主要用于筛选后进行的接口请求
	 */
	public void reload() {
		// A fresh list is needed because onSuccess appends to deptList. The list is hidden and the
		// loading view is set to state 0 while the request runs.
		deptList = new ArrayList<Map<String, String>>();
		mLv.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.setLoadingState(0);
		Map<String, Object> param = new HashMap<String, Object>();
		// Page 0 with size 10000 asks for all rows at once.
		param.put("page", 0);
		param.put("size", 10000);
		param.put("theYear", theYear);
		param.put("theMonth", theMonth);
		param.put("dType", dType);
		param.put("keyWord", keyWord);
		param.put("hrpId", LoginMessage.getUserId());
		param.put("hrpPwd", LoginMessage.getUserPwd());
		param.put("hrpUnitId", LoginMessage.getUserUnitId());
		param.put("authDate", getDate());
		param.put("orgNo", LoginMessage.getOrgNo());

		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_PERFORMANCE_DEPT_RECORD, param,
				new getDeptResponseListener());
		Netroid.addRequest(request);

	}

	/**
	 * Parses the department-record response into deptList, or moves the loading view to state 1
	 * when the result is empty and state 2 on failure.
	 */
	private class getDeptResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after every outcome, so the pull-to-refresh header always stops.
			mLv.stopRefresh();
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			// The response can arrive after the fragment is detached; getActivity is then null and
			// no UI work is done.
			if (getActivity() == null) {
				return;
			}
			try {
				// Expects a boolean success, a string msg and data.root, whose rows each carry mc,
				// bh and df. A missing key throws, and the catch block shows state 2.
				Boolean success = jsonObject.getBoolean("success");
				String msg = jsonObject.getString("msg");
				if (success) {
					JSONObject allDataObject = jsonObject.getJSONObject("data");
					JSONArray rootArray = allDataObject.getJSONArray("root");
					int total = allDataObject.getJSONArray("root").length();
					if (total <= 0) {
						// The empty state is shown only when no rows are held from earlier.
						if (deptList.size() == 0) {
							mLv.setVisibility(View.GONE);
							mLoadingView.setLoadingState(1);
						}
					} else {
						for (int i = 0; i < rootArray.length(); i++) {
							JSONObject rootObject = rootArray.getJSONObject(i);

							String name = rootObject.getString("mc");
							String id = rootObject.getString("bh");
							String score = rootObject.getString("df");
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", name);
							map.put("id", id);
							map.put("score", score);
							deptList.add(map);
						}

						// A new adapter wraps the same deptList instance that the click handler
						// reads by position.
						deptAdapter = new DeptAdapter(deptList);
						mLv.setAdapter(deptAdapter);
					}
				} else {
					// When success is false, the server's msg is shown and the view goes to the
					// failure state.
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
							.show();
					mLv.setVisibility(View.GONE);
					mLoadingView.setLoadingState(2);
				}

			} catch (Exception e) {
				e.printStackTrace();
				mLv.setVisibility(View.GONE);
				mLoadingView.setLoadingState(2);
			}

		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (getActivity() == null) {
				return;
			}
			// The toast text depends on the error type: timeout, server error, or anything else.
			if (error instanceof TimeoutError)
				Toast.makeText(getActivity(), "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			else if (error instanceof ServerError)
				Toast.makeText(getActivity(), "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getActivity(), "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			mLv.setVisibility(View.GONE);
			mLoadingView.setLoadingState(2);
		}
	}

	/**
	 * Whether the save request succeeds or fails, the same record query that reload builds is sent
	 * next. Unlike reload, it does not reset the list or the loading view first.
	 */
	private class saveResponseListener extends
			BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject jsonObject) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("page", 0);
			param.put("size", 10000);
			param.put("theYear", theYear);
			param.put("theMonth", theMonth);
			param.put("dType", dType);
			param.put("keyWord", keyWord);
			param.put("hrpId", LoginMessage.getUserId());
			param.put("hrpPwd", LoginMessage.getUserPwd());
			param.put("hrpUnitId", LoginMessage.getUserUnitId());
			param.put("authDate", getDate());
			param.put("orgNo", LoginMessage.getOrgNo());

			JsonObjectPostRequest request = new JsonObjectPostRequest(
					AppConfig.NetWork.URI_GET_PERFORMANCE_DEPT_RECORD, param,
					new getDeptResponseListener());
			Netroid.addRequest(request);
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("page", 0);
			param.put("size", 10000);
			param.put("theYear", theYear);
			param.put("theMonth", theMonth);
			param.put("dType", dType);
			param.put("keyWord", keyWord);
			param.put("hrpId", LoginMessage.getUserId());
			param.put("hrpPwd", LoginMessage.getUserPwd());
			param.put("hrpUnitId", LoginMessage.getUserUnitId());
			param.put("authDate", getDate());
			param.put("orgNo", LoginMessage.getOrgNo());

			JsonObjectPostRequest request = new JsonObjectPostRequest(
					AppConfig.NetWork.URI_GET_PERFORMANCE_DEPT_RECORD, param,
					new getDeptResponseListener());
			Netroid.addRequest(request);
		}
	}

	@Override
	public void onRefresh() {
		// Replaces deptList before the chain starts. Only credentials are sent to the save
		// endpoint; the filter fields go out only with the follow-up query.
		deptList = new ArrayList<Map<String, String>>();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("hrpId", LoginMessage.getUserId());
		param.put("hrpPwd", LoginMessage.getUserPwd());
		param.put("hrpUnitId", LoginMessage.getUserUnitId());
		param.put("authDate", getDate());
		param.put("orgNo", LoginMessage.getOrgNo());

		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_PERFORMANCE_GRADE_SAVE, param,
				new saveResponseListener());
		Netroid.addRequest(request);
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Reads rows from the list reference it was given, so rows added to that list later show up on
	 * the next redraw.
	 */
	private class DeptAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private DeptAdapter.ViewHolder holder = null;
		private ArrayList<Map<String, String>> list;

		public DeptAdapter(ArrayList<Map<String, String>> list) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the ViewHolder stored in the tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_performance_dept, null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_performance_dept_name);
				holder.tvScore = (TextView) convertView
						.findViewById(R.id.tv_item_performance_dept_score);
				convertView.setTag(holder);
			} else {
				holder = (DeptAdapter.ViewHolder) convertView.getTag();
			}

			// String.valueOf shows "null" instead of throwing when a key is missing.
			holder.tvName.setText(String.valueOf(list.get(position).get("name")));
			holder.tvScore.setText(String.valueOf(list.get(position).get("score")));

			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
			public TextView tvScore;
		}
	}

	/**
	 * Sets the activity window's alpha, where 0.5 dims it behind the popup and 1 restores it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}
}
