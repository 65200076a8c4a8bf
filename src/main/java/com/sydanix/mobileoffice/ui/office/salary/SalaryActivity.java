/*
 * Shows the signed-in employee's payslips for one month and lets the user switch months. The
 * selected "yyyy-MM" month is kept in mChooseYM, which is shared by the month strip, the request
 * body and the header text. The flow is: initView fills the header and the last twelve months,
 * then loadSalary posts a request, and SalaryResponseListener parses the JSON into SalaryItem
 * objects for SalaryAdapter. Tapping a row opens SalaryItemActivity with that item, and tapping a
 * month clears the list and reloads.
 */
package com.sydanix.mobileoffice.ui.office.salary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.SalaryExtItemValue;
import com.sydanix.mobileoffice.data.SalaryItem;
import com.sydanix.mobileoffice.data.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalaryActivity extends BaseActivity {

	private TextView mNameTv;
	private ImageView mIconIv;
	private TextView mFinalPayingAmountTv;
	private TextView mTotalPayAmountTv;
	private TextView mTotalDeductedAmountTv;
	private LinearLayout mMonthContainer;
	private ListView mListView;
	private TextView mMonthTv;
	/**
	 * Rebuilt for every successful response; it holds that response's SalaryItem list.
	 */
	private SalaryAdapter mSalaryAdapter;

	private LayoutInflater mLayoutInflater;
	private DisplayImageOptions mDisplayImageOptions;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private LoadingView mLoadingView;

	private UserInfo mUserInfo;
	private Button btnAll;

	/**
	 * Intent key for a preselected month in "yyyy-MM" form. When it is absent or empty, the
	 * current month is used.
	 */
	public static final String EXTRA_YM = "ym";
	/**
	 * Selected month as "yyyy-MM". It is read when the request is built and when the header text
	 * is drawn, so it must be set before loadSalary runs.
	 */
	private String mChooseYM;

	private static final Log logger = LogFactory
			.getLog(SalaryActivity.class);

	/**
	 * Pads month numbers to two digits; for example, 3 becomes "03".
	 */
	private DecimalFormat df = new DecimalFormat("00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salary);
		setLeftTitle(R.string.title_salary, getResources().getColor(R.color.white));
		initView();
	}

	private void initView() {
		mLayoutInflater = LayoutInflater.from(this);
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_mine_head)
				.showImageOnFail(R.mipmap.ic_mine_head).cacheOnDisk(true)
				.displayer(new CircleDisplayer()).build();

		mUserInfo = UserInfo.getUserInfo();

		// The header button leads to DeptSalaryActivity, but it is hidden a few lines below, so
		// its listener only matters if the button is made visible elsewhere.
		btnAll=(Button) findViewById(R.id.header_right_btn);
		btnAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SalaryActivity.this, DeptSalaryActivity.class);
				startActivity(intent);
			}
		});
		btnAll.setVisibility(View.GONE);
		mNameTv = (TextView) findViewById(R.id.name_tv);
		// Shows the name and job number joined by " | ".
		mNameTv.setText(mUserInfo.getName() + " | "
				+ mUserInfo.getEmployee().getJobNum());
		mIconIv = (ImageView) findViewById(R.id.icon_iv);
		mImageLoader.displayImage(mUserInfo.getIconUrl(), mIconIv,
				mDisplayImageOptions);

		// Resolve the month before initMonthContainer, which marks the matching month view as
		// selected.
		mChooseYM = getIntent().getStringExtra(EXTRA_YM);
		if (TextUtils.isEmpty(mChooseYM)) {
			mChooseYM = DateUtil.getDateStr(GregorianCalendar.getInstance()
					.getTime(), "yyyy-MM");
		}
		initMonthContainer();
		mTotalPayAmountTv = (TextView) findViewById(R.id.total_pay_amount_tv);
		mTotalDeductedAmountTv = (TextView) findViewById(R.id.total_deducted_amount_tv);
		mFinalPayingAmountTv = (TextView) findViewById(R.id.final_paying_amount_tv);

		mListView = (ListView) findViewById(android.R.id.list);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// On a failed load, a tap on the loading view retries the same month.
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

			@Override
			public void onClick() {
				loadSalary();
			}
		});
		// The list shows mLoadingView whenever it has no adapter or an empty one. That is why
		// reloads and errors call setAdapter(null): the loading, fail or empty state becomes
		// visible again.
		mListView.setEmptyView(mLoadingView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getView stores the row's SalaryItem as the view tag, so the tapped row carries
				// its own data.
				SalaryItem salaryItem = (SalaryItem) view.getTag();
				Intent intent = new Intent(SalaryActivity.this,
						SalaryItemActivity.class);
				intent.putExtra(SalaryItemActivity.EXTRA_SALARY_ITEM,
						salaryItem);
				startActivity(intent);
			}
		});
		mMonthTv = (TextView) findViewById(R.id.query_month_tv);

		// Placeholders until a response arrives. onPreExecute resets them the same way on every
		// load.
		mFinalPayingAmountTv.setText(getString(
				R.string.this_month_final_paying_amount, "--.--"));
		mTotalPayAmountTv.setText(getString(
				R.string.this_month_total_pay_amount, "--.--"));
		mTotalDeductedAmountTv
				.setText(getString(R.string.this_month_total_deducted_amount,
						"--.--"));

		loadSalary();
	}

	/**
	 * Builds one tappable view per month for the twelve months ending with the current one. Each
	 * view stores its "yyyy-MM" string under R.id.data and stores its selected flag in the plain
	 * tag.
	 */
	private void initMonthContainer() {
		mMonthContainer = (LinearLayout) findViewById(R.id.month_container);
		List<MonthItem> datas = new ArrayList<MonthItem>();
		Calendar c = GregorianCalendar.getInstance();
		// Step back 12 months, then add one month per pass. The first item is therefore eleven
		// months ago and the last is the current month.
		c.add(Calendar.MONTH, -12);
		for (int i = 0; i < 12; i++) {
			c.add(Calendar.MONTH, 1);
			MonthItem monthItem = new MonthItem();
			// Calendar.MONTH is zero-based, which is why the label below adds 1; for example, 0
			// becomes "01".
			monthItem.month = c.get(Calendar.MONTH);
			monthItem.year = c.get(Calendar.YEAR);
			monthItem.ym = DateUtil.getDateStr(c.getTime(), "yyyy-MM");
			datas.add(monthItem);
		}
		for (MonthItem datum : datas) {
			View view = mLayoutInflater.inflate(R.layout.item_choose_month,
					mMonthContainer, false);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// the tag is null until a month has been clicked, so compare references
					if ((Boolean) v.getTag() != Boolean.TRUE) {
						// Select only the tapped child and clear the flag and selection on every
						// other child. An already-selected month whose tag is TRUE skips all of
						// this, so no duplicate request is made.
						for (int i = 0; i < mMonthContainer.getChildCount(); i++) {
							View childView = mMonthContainer.getChildAt(i);
							if (childView == v) {
								final View view = v;
								Handler handler = new Handler();
								// The selected state is applied through a posted Runnable, so it
								// takes effect after this click finishes dispatching.
								handler.post(new Runnable() {

									@Override
									public void run() {
										view.setSelected(true);
									}
								});
								v.setTag(true);
							} else {
								childView.setSelected(false);
								childView.setTag(false);
							}
						}
						// Only the month string changes here; loadSalary reads it when it builds
						// the new request body.
						mChooseYM = (String) v.getTag(R.id.data);
						mListView.setAdapter(null);
						mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
						loadSalary();
					}
				}
			});
			TextView monthTv = (TextView) view.findViewById(R.id.month_tv);
			TextView yearTv = (TextView) view.findViewById(R.id.year_tv);
			monthTv.setText(df.format(datum.month + 1) + "");
			yearTv.setText(datum.year + "");
			view.setTag(R.id.data, datum.ym);
			// Highlights the month that matches the initial choice. Its plain tag stays null, so
			// tapping it once still reloads. A chosen month outside these twelve leaves no view
			// highlighted.
			if (datum.ym.equals(mChooseYM)) {
				view.setSelected(true);
			}
			// Inserting at index 0 reverses the order, so the current month ends up as the first
			// child.
			mMonthContainer.addView(view, 0);
		}
	}

	/**
	 * Chooses the endpoint and body by the logged-in organisation number. Two groups of fixed
	 * organisation numbers post user GUID, month, unit id and organisation number to the HRP
	 * salary URI, and the second group also sends a "key" field. Every other organisation posts
	 * organisation id, employee id and month to the salary-month URI. All three branches share one
	 * response listener type.
	 */
	private void loadSalary() {
		if("yncsyy".equals(LoginMessage.getOrgNo())){
			Map<String, Object> body = new HashMap<>();
			body.put("userGuid", LoginMessage.getUserGuid());
			body.put("ym", mChooseYM);
			body.put("hrpUnitId", LoginMessage.getUserUnitId());
			body.put("orgNo", LoginMessage.getOrgNo());
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_HRP_SALARY_INFO, body, new SalaryResponseListener()));
		}
		else if("zzsyy".equals(LoginMessage.getOrgNo())||"lysrmyy".equals(LoginMessage.getOrgNo())
				||"fjykdxfsdiyy".equals(LoginMessage.getOrgNo())||"qzrmyy".equals(LoginMessage.getOrgNo())){
			Map<String, Object> body = new HashMap<>();
			body.put("userGuid", LoginMessage.getUserGuid());
			body.put("ym", mChooseYM);
			body.put("hrpUnitId", LoginMessage.getUserUnitId());
			body.put("orgNo", LoginMessage.getOrgNo());
			body.put("key", "YOUR_API_KEY");
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_HRP_SALARY_INFO, body, new SalaryResponseListener()));
		}
		else{
			Map<String, Object> body = new HashMap<>();
			body.put("orgId", UserInfo.getOrgId());
			body.put("employeeId", UserInfo.getEmployeeId());
			body.put("ym", mChooseYM);
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_SALARY_MONTH, body, new SalaryResponseListener()));
		}
	}

	/**
	 * Read-only adapter over a fixed list. Each row shows time, final amount and title, and the
	 * row view is tagged with its SalaryItem for the click handler.
	 */
	private class SalaryAdapter extends BaseAdapter {

		private Context mContext;
		private List<SalaryItem> mSalaryItems;

		private SalaryAdapter(Context context, List<SalaryItem> salaryItems) {
			mContext = context;
			mSalaryItems = salaryItems;
		}

		@Override
		public int getCount() {
			return mSalaryItems.size();
		}

		@Override
		public SalaryItem getItem(int position) {
			return mSalaryItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reuses a recycled row when the list supplies one; it inflates a new row only on
				// first use.
				convertView = getLayoutInflater().inflate(R.layout.item_salary,
						parent, false);
			}
			SalaryItem item = getItem(position);
			convertView.setTag(item);
			TextView titleTv = (TextView) convertView
					.findViewById(R.id.salary_title_tv);
			TextView timeTv = (TextView) convertView
					.findViewById(R.id.salary_time_tv);
			TextView amountTv = (TextView) convertView
					.findViewById(R.id.salary_amount_tv);

			timeTv.setText(item.getTime());
			amountTv.setText(item.getFinalPayingAmount());
			titleTv.setText(item.getTitle());
			return convertView;
		}
	}

	private class SalaryResponseListener extends
			BasicResponseListener<JSONObject> {

		/**
		 * Runs before the request: it shows the loading state and resets the header to the chosen
		 * month with "--" as the payment count, so stale numbers from the previous month are never
		 * shown.
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
			Date date = DateUtil.toDate(mChooseYM, "yyyy-MM");
			mMonthTv.setText("工资发放(" + DateUtil.getDateStr(date, "yyyy") + "年"
					+ DateUtil.getDateStr(date, "MM") + "月" + " -- 笔)");
			mFinalPayingAmountTv.setText(getString(
					R.string.this_month_final_paying_amount, "--.--"));
			mTotalPayAmountTv.setText(getString(
					R.string.this_month_total_pay_amount, "--.--"));
			mTotalDeductedAmountTv.setText(getString(
					R.string.this_month_total_deducted_amount, "--.--"));
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			mListView.setAdapter(null);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}

		/**
		 * Expects {"data": {"salarys": [...], totals}}. A null or missing "data" shows the empty
		 * state. Inside each salary, every listed field and both item arrays are required, and any
		 * missing one throws JSONException, which shows the fail state for the whole month.
		 */
		@Override
		public void onSuccess(JSONObject response) {
			try {
				JSONObject dataObject = null;
				if (!response.isNull("data")) {
					dataObject = response.getJSONObject("data");
				}
				if (dataObject != null) {
					JSONArray salarys = null;
					salarys = dataObject.getJSONArray("salarys");
					List<SalaryItem> salaryItems = new ArrayList<>();
					for (int i = 0; i < salarys.length(); i++) {
						JSONObject salaryObject = salarys.getJSONObject(i);
						SalaryItem salaryItem = new SalaryItem();
						salaryItem.setTitle(salaryObject.getString("salaryName"));
						// createTime is parsed and written back in the same "yyyy-MM-dd HH:mm:ss"
						// pattern before it is shown in the row.
						salaryItem.setTime(DateUtil.getDateStr(DateUtil.toDate(
								salaryObject.getString("createTime"),
								"yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
						salaryItem.setFinalPayingAmount(salaryObject
								.getString("finalPayingAmount"));
						salaryItem.setTotalPayAmount(salaryObject
								.getString("totalPayAmount"));
						salaryItem.setTotalDeductedAmount(salaryObject
								.getString("totalDeductedAmount"));

						// Addition lines. SalaryItemActivity shows their values with a "+" prefix.
						JSONArray addItemsObject = salaryObject
								.getJSONArray("addItems");
						List<SalaryExtItemValue> addItems = new ArrayList<SalaryExtItemValue>();
						for (int j = 0; j < addItemsObject.length(); j++) {
							SalaryExtItemValue extItem = new SalaryExtItemValue();
							JSONObject extItemObject = addItemsObject
									.getJSONObject(j);
							extItem.setItem(extItemObject.getString("item"));
							extItem.setValue(extItemObject.getString("value"));
							extItem.setType(extItemObject.getInt("type"));
							extItem.setSort(extItemObject.getInt("sort"));
							addItems.add(extItem);
						}
						salaryItem.setAddItems(addItems);

						// Deduction lines. SalaryItemActivity shows their values with a "-"
						// prefix.
						JSONArray deduteItemsObject = salaryObject
								.getJSONArray("deduteItems");
						List<SalaryExtItemValue> deduteItems = new ArrayList<SalaryExtItemValue>();
						for (int j = 0; j < deduteItemsObject.length(); j++) {
							SalaryExtItemValue extItem = new SalaryExtItemValue();
							JSONObject extItemObject = deduteItemsObject
									.getJSONObject(j);
							extItem.setItem(extItemObject.getString("item"));
							extItem.setValue(extItemObject.getString("value"));
							extItem.setType(extItemObject.getInt("type"));
							extItem.setSort(extItemObject.getInt("sort"));
							deduteItems.add(extItem);
						}
						salaryItem.setDeduteItems(deduteItems);
						salaryItems.add(salaryItem);
					}
					// Month totals fall back to "--.--" when the server sends null, so a response
					// can succeed with a blank summary.
					String sumPay = dataObject.isNull("totalPayAmount")?"--.--":dataObject.getString("totalPayAmount");
					String sumDeducted = dataObject.isNull("totalDeductedAmount")?"--.--":dataObject.getString("totalDeductedAmount");
					String finalPaying = dataObject.isNull("finalPayingAmount")?"--.--":dataObject.getString("finalPayingAmount");

					mSalaryAdapter = new SalaryAdapter(SalaryActivity.this,
							salaryItems);
					mListView.setAdapter(mSalaryAdapter);
					// An empty "salarys" array still installs the adapter, but the empty view is
					// switched to its empty state.
					if (salaryItems.isEmpty()) {
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
					mFinalPayingAmountTv.setText(getString(
							R.string.this_month_final_paying_amount, finalPaying));
					mTotalPayAmountTv.setText(getString(
							R.string.this_month_total_pay_amount, sumPay));
					mTotalDeductedAmountTv
							.setText(getString(
									R.string.this_month_total_deducted_amount,
									sumDeducted));

					Date date = DateUtil.toDate(mChooseYM, "yyyy-MM");
					// The header count is the number of entries in "salarys"; for example, two
					// payslips give " 2 笔".
					mMonthTv.setText("工资发放("
							+ DateUtil.getDateStr(date, "yyyy") + "年"
							+ DateUtil.getDateStr(date, "MM") + "月" + " "
							+ salarys.length() + " 笔)");
				} else {
					mListView.setAdapter(null);
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mListView.setAdapter(null);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}
	}

	/**
	 * One entry in the month strip: month is zero-based, year is the four-digit year, and ym is
	 * the "yyyy-MM" string used for requests.
	 */
	private class MonthItem {
		private int month;
		private int year;
		private String ym;
	}
}
