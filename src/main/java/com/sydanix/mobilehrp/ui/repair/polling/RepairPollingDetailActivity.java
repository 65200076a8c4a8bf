/*
 * Shows one record fetched by cardGuid across a two-page ViewPager and posts an edited form for
 * it. The detail request carries the Intent's cardGuid and type plus the login credentials. When
 * the reply arrives, onLoadFinish builds the views, and initData fills page one with read-only
 * values and page two with a user spinner, state radio buttons and one built row per entry of
 * baoyang_itemList. Listeners keep the activity's fields and the maps in itemList in step with
 * every edit, and the date and period dialogs write their picks into the same fields. The commit
 * button reads all of them into one JSON form and posts it through HandleResponseListener.
 */
package com.sydanix.mobilehrp.ui.repair.polling;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog.Builder;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.MyPagerAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringtoMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 固定资产定期保养详情
 */
public class RepairPollingDetailActivity extends LoadingBaseActivity {

	/**
	 * Shared by timeDialog and its picker listeners. It is pinned to day 1 there, so changing the
	 * year or month reads the new month's length from getActualMaximum.
	 */
	private Calendar c;
	private RadioButton rbPage1, rbPage2;
	/**
	 * Page currently shown, 0 or 1. onPageSelected writes it and onKeyDown reads it to decide
	 * between closing the screen and going back a page.
	 */
	private int index;
	private List<View> viewList;// 用来填充viewpager
	private ViewPager vp;
	private Button btnNext, btnCommit;
	private LinearLayout llBottom1, llBottom2;
	/**
	 * baoyangCode and lastTime come from the loaded record and are echoed back on submit. thisTime
	 * starts from the record and is replaced when the date dialog is confirmed.
	 */
	private String baoyangCode, thisTime, lastTime;
	/**
	 * Picker state for timeDialog: month is zero-based like Calendar.MONTH, day is one-based, and
	 * maxDay is the length of the month currently picked.
	 */
	private int year, month, day, maxDay;
	/**
	 * Labels for the three pickers. Each picker value is an index into its array, so the confirmed
	 * date is read back through these arrays.
	 */
	private String[] years, months, days;

	/**
	 * months is set once because every month picker uses the same twelve two-digit labels; index 0
	 * shows "01", which matches the zero-based Calendar.MONTH.
	 */
	public RepairPollingDetailActivity() {
		index = 0;
		months = new String[] { "01", "02", "03", "04", "05", "06", "07",
				"08", "09", "10", "11", "12" };
	}

	/** 首页布局控件 */
	// 保养基础信息
	private TextView tvPage1Id, tvPage1Name, tvPage1Money, tvPage1Size,
			tvPage1UseTime, tvPage1Dept, tvPage1Place, tvPage1Type,
			tvPage1LastTime, tvPage1Space;

	/** 第二页布局控件 */
	// 保养信息
	private TextView tvPage2Id, tvPage2Person, tvPage2Type;
	/**
	 * etPage2Time opens the date dialog on click, and etPage2Price normalizes its own text and
	 * mirrors it into price. etPage2Remark is read only at commit time.
	 */
	private EditText etPage2Time, etPage2Price, etPage2Remark;
	/**
	 * initData fills this container with header titles, divider lines and one row per detail item,
	 * in the order of baoyang_itemList.
	 */
	private LinearLayout llPage2Items;
	/**
	 * Filled at load time with one radio button per entry of baoyang_stateList; each button's id
	 * is its position in that list.
	 */
	private RadioGroup rgPage2State;

	/** 选中的值 */
	// 选中的值
	private ArrayList<Map<String, String>> groupList, stateList, itemList;
	/**
	 * Values sent in the form: group holds a userid, state a setting_code and price the normalized
	 * price text. remark and item are rebuilt on each commit.
	 */
	private String group, state, price, remark, item;

	/** 表单的值 */
	// 表单的值
	private String hbdwbh, dwbh, deptIdName, applyUserGuid, type, space;

	/**
	 * Shown while the commit request runs and dismissed when it finishes, both by
	 * HandleResponseListener.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Its positions line up with the maps in groupList because initData fills both in the same
	 * loop.
	 */
	private Spinner spPage2Group;
	/**
	 * Key of the record to load; it is sent back as card_guid on submit.
	 */
	private String cardGuid;

	/**
	 * Copies the Intent extras into fields, because getLoadConfig reads cardGuid and type from
	 * them when it builds the request.
	 */
	@Override
	protected void onPreLoad(Bundle savedInstanceState) {
		super.onPreLoad(savedInstanceState);
		cardGuid = getIntent().getStringExtra("cardGuid");
		type = getIntent().getStringExtra("type");
	}

	/**
	 * Parameters for the detail load: the record key and type, a fixed isPhone of 1, and the login
	 * id, password, unit id, date and org number. The commit request repeats the same credential
	 * keys.
	 */
	@Override
	protected LoadConfig getLoadConfig() {
		Map<String, Object> map = new HashMap<>();
		map.put("cardGuid", cardGuid);
		map.put("type", type);
		map.put("isPhone", 1);
		map.put("hrpId", LoginMessage.getUserId());
		map.put("hrpPwd", LoginMessage.getUserPwd());
		map.put("hrpUnitId", LoginMessage.getUserUnitId());
		map.put("authDate", getDate());
		map.put("orgNo", LoginMessage.getOrgNo());
		return new LoadConfig(
				getString(R.string.title_activity_repair_polling), "",
				AppConfig.NetWork.URI_GET_REPAIR_POLLING_DETAIL, map);
	}

	/**
	 * Every view field stays null until this runs, because the content view is set here. init must
	 * come before initViewPager, since the page listener uses vp and the bottom bars.
	 * initViewPager must come before initData, since it looks up the page views that initData
	 * writes into.
	 */
	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject jsonObj) {

		setContentView(R.layout.activity_repair_polling_detail);
		// 标题栏
		setLeftTitle(R.string.title_activity_repair_polling);
		setSubtitle("资产基础信息");

		// 控件初始化
		init();

		// 初始化ViewPager
		initViewPager();

		// A reply with success false only shows its msg, so both pages stay built but empty. A
		// missing key here is only logged and leaves the same empty pages.
		try {
			Boolean success = jsonObj.getBoolean("success");
			String msg = jsonObj.getString("msg");
			if (success) {
				initData(jsonObj.getJSONObject("data"));
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 控件初始化
	 */
	private void init() {
		// Creates the lists that initData fills, then wires the tab buttons, the next button and
		// the commit button; initViewPager builds the pages themselves afterwards.
		groupList = new ArrayList<>();
		stateList = new ArrayList<>();
		itemList = new ArrayList<>();
		loadingDialog = new LoadingDialog(this);

		rbPage1 = (RadioButton) findViewById(R.id.rb_repair_polling_detail_page1);
		rbPage2 = (RadioButton) findViewById(R.id.rb_repair_polling_detail_page2);
		vp = (ViewPager) findViewById(R.id.vp_repair_polling_detail);
		btnCommit = (Button) findViewById(R.id.btn_repair_polling_detail_commit);
		btnNext = (Button) findViewById(R.id.btn_repair_polling_detail_next);
		llBottom1 = (LinearLayout) findViewById(R.id.ll_repair_polling_detail_bottom1);
		llBottom2 = (LinearLayout) findViewById(R.id.ll_repair_polling_detail_bottom2);

		// 标题栏的RadioGroup, 单个的RadioButton的点击事件
		rbPage1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page change listener then updates the bottom bars, subtitle and index, so a
				// tab click only has to move the pager.
				vp.setCurrentItem(0);
			}
		});

		rbPage2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vp.setCurrentItem(1);
			}
		});

		// 下一步按钮的点击事件
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only on page one, so pressing it while page two is shown does nothing.
				if (vp.getCurrentItem() == 0) {
					vp.setCurrentItem(1);
				}
			}
		});

		// 提交按钮的点击事件
		btnCommit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the form from the field values and itemList as they are at the moment of
				// the click. Fields the user never touched still hold what initData loaded.
				try {
					// The remark is the only page-two value read from its view here. Price, time,
					// state and group are already held in fields by their listeners.
					remark = String.valueOf(etPage2Remark.getText());
					// Reset on each click so a second commit does not append to the ids of the
					// first.
					item = "";
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("card_guid", cardGuid);
					jsonObj.put("hbdwbh", hbdwbh);
					jsonObj.put("dwbh", dwbh);
					jsonObj.put("dept_id_name", deptIdName);
					jsonObj.put("baoyang_interval", space);
					jsonObj.put("baoyang_code", baoyangCode);
					jsonObj.put("prev_time", lastTime);
					jsonObj.put("baoyang_time", thisTime);
					jsonObj.put("baoyang_state", state);
					jsonObj.put("baoyang_price", price);
					jsonObj.put("baoyang_remark", remark);
					jsonObj.put("baoyang_manager", group);
					jsonObj.put("apply_user_guid", applyUserGuid);
					jsonObj.put("baoyang_type", type);
					// 具体的保养项目
					// isFirst为空的是具体项目，需要上传并拼接到item中
					// isFirst不为空的是分组标题，跳过
					for (int i = 0; i < itemList.size(); i++) {
						// itemList holds headers and detail rows in load order. Every value passes
						// through String.valueOf, so a missing key becomes the text "null".
						String id = String.valueOf(itemList.get(i).get("id"));
						String result = String.valueOf(itemList.get(i).get(
								"result"));
						String baoyangRemark = String.valueOf(itemList.get(i)
								.get("remark"));
						String resultItem = String.valueOf(itemList.get(i).get(
								"resultItem"));
						// Only detail rows, whose isFirst is empty, are sent. Each one's id is
						// appended to the comma-separated list, e.g. ids 11, 12 and 13 give
						// "11,12,13".
						if ("".equals(String.valueOf(itemList.get(i).get(
								"isFirst")))) {
							if ("".equals(item)) {
								item = id;
							} else {
								item = item + "," + id;
							}
							// The key format follows the input kind that initData chose with the
							// same resultItem test. A resultItem that is non-empty, has no "/",
							// and contains neither "_" nor "周期" reaches neither inner branch, so
							// that row sends only its remark.
							if (!resultItem.contains("/") && !"".equals(resultItem)) {
								if (resultItem.contains("_")) {
									// For a two-field row, result has the form
									// "MDF:<first>,LDF:<second>" as built by the text watchers,
									// and its two parts are sent under separate keys.
									Map<String, String> levelMap = StringtoMap.splitStringtoMap(result);
									String firstLevel = String.valueOf(levelMap.get("MDF"));
									String secondLevel = String.valueOf(levelMap.get("LDF"));
									jsonObj.put(id + "_baoyangitemyesno_MDF", firstLevel);
									jsonObj.put(id + "_baoyangitemyesno_LDF", secondLevel);
								} else if (resultItem.contains("周期")) {
									// For a period row, result is the text set by periodDialog, or
									// "月周天时分" if the dialog was never confirmed.
									jsonObj.put(id + "_baoyangitemyesno_period", result);
								}
							} else {
								// A two-choice row sends its id joined with yes or no. For
								// example, id 12 with the second button chosen gives key
								// "12_baoyangitemyesno" and value "12_no".
								jsonObj.put(id + "_baoyangitemyesno", id + "_" + result);
							}
							// The remark key is sent for every detail row, with an empty value if
							// nothing was typed.
							jsonObj.put(id + "_baoyangremak", baoyangRemark);
						}
					}
					jsonObj.put("baoyang_item", item);
					Map<String, Object> params = new HashMap<>();
					// saveSubmit 0 and the whole form serialized into one string field go
					// alongside the same credential keys as the detail load.
					params.put("saveSubmit", 0);
					params.put("formData", String.valueOf(jsonObj));
					params.put("hrpId", LoginMessage.getUserId());
					params.put("hrpPwd", LoginMessage.getUserPwd());
					params.put("hrpUnitId", LoginMessage.getUserUnitId());
					params.put("authDate", getDate());
					params.put("orgNo", LoginMessage.getOrgNo());
					// HandleResponseListener handles the reply and shows the loading dialog while
					// the request runs.
					Netroid.addRequest(new JsonObjectPostRequest(
							AppConfig.NetWork.URI_REPAIR_POLLING_HANDLE,
							params, new HandleResponseListener()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		// Inflates both pages without a parent and keeps them in viewList for MyPagerAdapter.
		// Their child views are looked up before the adapter is attached.
		viewList = new ArrayList<>();
		LayoutInflater inflater = getLayoutInflater();
		View layoutFirst = inflater.inflate(
				R.layout.repair_polling_detail_page1, null);
		View layoutSecond = inflater.inflate(
				R.layout.repair_polling_detail_page2, null);
		viewList.add(layoutFirst);
		viewList.add(layoutSecond);

		// 首页布局初始化
		page1Init(layoutFirst);

		// 第二页布局初始化
		page2Init(layoutSecond);

		MyPagerAdapter vpAdapter = new MyPagerAdapter(viewList);

		// 设置适配器
		vp.setAdapter(vpAdapter);

		// 设置当前item
		vp.setCurrentItem(0);

		// Keeps the tab buttons, bottom bars, subtitle and index in step with the pager, whether
		// the page changed by swipe, tab click, next button or back key.
		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					// 首页时
					llBottom1.setVisibility(View.VISIBLE);
					llBottom2.setVisibility(View.GONE);
					rbPage1.setChecked(true);
					setSubtitle("资产基础信息");
					break;
				case 1:
					// 第二页时
					llBottom1.setVisibility(View.GONE);
					llBottom2.setVisibility(View.VISIBLE);
					rbPage2.setChecked(true);
					setSubtitle("保养信息");
					break;
				}
				// onKeyDown reads index, so it must follow every page change.
				index = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 首页布局初始化
	 */
	private void page1Init(View layout) {
		// Only stores references to the page-one text views; initData fills them later.
		tvPage1Id = (TextView) layout
				.findViewById(R.id.tv_repair_polling_detail_page1_id);
		tvPage1Name = (TextView) layout
				.findViewById(R.id.tv_repair_polling_detail_page1_name);
		tvPage1Money = (TextView) layout
				.findViewById(R.id.tv_repair_polling_detail_page1_money);
		tvPage1Size = (TextView) layout
				.findViewById(R.id.tv_repair_polling_detail_page1_size);
		tvPage1UseTime = (TextView) layout
				.findViewById(R.id.tv_repair_polling_detail_page1_use_time);
		tvPage1Dept = (TextView) layout
				.findViewById(R.id.tv_repair_polling_detail_page1_dept);
		tvPage1Place = (TextView) layout
				.findViewById(R.id.tv_repair_polling_detail_page1_place);
		tvPage1Type = (TextView) layout
				.findViewById(R.id.tv_repair_polling_detail_page1_type);
		tvPage1LastTime = (TextView) layout
				.findViewById(R.id.tv_repair_polling_detail_page1_last_time);
		tvPage1Space = (TextView) layout
				.findViewById(R.id.tv_repair_polling_detail_page1_space);
	}

	/**
	 * 第二页布局初始化
	 */
	private void page2Init(View layout) {
		// Stores the page-two references and attaches the keyboard, date and price listeners.
		// initData fills the spinner, the state buttons and the items later.
		tvPage2Id = (TextView) layout
				.findViewById(R.id.tv_repair_polling_detail_page2_id);
		tvPage2Person = (TextView) layout
				.findViewById(R.id.tv_repair_polling_detail_page2_person);
		tvPage2Type = (TextView) layout
				.findViewById(R.id.tv_repair_polling_detail_page2_type);
		spPage2Group = (Spinner) layout
				.findViewById(R.id.sp_repair_polling_detail_page2_group);
		etPage2Time = (EditText) layout
				.findViewById(R.id.et_repair_polling_detail_page2_time);
		etPage2Price = (EditText) layout
				.findViewById(R.id.et_repair_polling_detail_page2_price);
		etPage2Remark = (EditText) layout
				.findViewById(R.id.et_repair_polling_detail_page2_remark);
		llPage2Items = (LinearLayout) layout
				.findViewById(R.id.ll_repair_polling_detail_page2_items);
		rgPage2State = (RadioGroup) layout
				.findViewById(R.id.rg_repair_polling_detail_page2_state);
		// ScrollView的touch事件，点击别的地方键盘消失
		ScrollView sv = (ScrollView) layout
				.findViewById(R.id.sv_repair_polling_detail_page2);
		sv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getApplicationWindowToken(), 0);
				}
				// Returning false leaves the touch to the ScrollView, so scrolling still works
				// after the keyboard is hidden.
				return false;
			}
		});
		// 保养时间日期选择
		etPage2Time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				timeDialog();
			}
		});

		// 保养价格
		etPage2Price.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the view rather than s. Each setText below re-enters this watcher with the
				// corrected text, so corrections chain, e.g. "005" becomes "05" and then "5".
				String input = String.valueOf(etPage2Price.getText());
				// An emptied field becomes "0". initData's setText also passes through here, so an
				// empty loaded price is shown and stored as "0".
				if ("".equals(input)) {
					etPage2Price.setText("0");
				} else {
					// 不能以0开头
					if (input.startsWith("0") && input.length() > 1) {
						// A leading zero is dropped only from whole numbers, e.g. "07" becomes "7"
						// but "0.7" is kept. ".7" becomes "0.7" in the branch below.
						if (!input.contains(".")) {
							etPage2Price.setText(input.substring(1));
						}
					} else if (input.startsWith(".")) {
						etPage2Price.setText("0" + input);
					}
				}
				// Runs after any correction, so price matches the shown text. The cursor is then
				// moved to the end, since setText resets it.
				price = String.valueOf(etPage2Price.getText());
				etPage2Price.setSelection(String.valueOf(etPage2Price.getText())
						.length());
			}
		});
	}

	/**
	 * Callbacks for the commit request; the loading dialog covers the time between onPreExecute
	 * and onFinish.
	 */
	private class HandleResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				// Two checks in order: success reports on the call itself, and data.flag on
				// whether the form was accepted. The screen closes only when both are true;
				// otherwise the matching message is shown.
				if (success) {
					JSONObject data = response.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");
					if (flag) {
						ToastUtil.toast(RepairPollingDetailActivity.this, "提交成功！");
						// Result code 1 tells the opening screen that a submit succeeded.
						setResult(1);
						finish();
					} else {
						ToastUtil.toast(RepairPollingDetailActivity.this, message);
					}
				} else {
					Toast.makeText(RepairPollingDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Only picks the toast text by error type. The form keeps its values, so the user can
			// commit again.
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairPollingDetailActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairPollingDetailActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairPollingDetailActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData(JSONObject json) {
		// Record values are copied into fields, which are echoed back on submit, and again into
		// same-named locals used for display. After their declarations below, lastTime, space,
		// price, group, type and state in this method mean the locals.
		try {
			JSONObject cardMap = json.getJSONObject("cardMap");
			hbdwbh = cardMap.getString("hbdwbh");
			dwbh = cardMap.getString("dwbh");
			deptIdName = cardMap.getString("dept_id_name");
			space = cardMap.getString("baoyang_interval");
			baoyangCode = cardMap.getString("baoyang_code");
			lastTime = cardMap.getString("prev_time");
			thisTime = cardMap.getString("baoyang_time");
			state = cardMap.getString("baoyang_state");
			price = cardMap.getString("baoyang_price");
			group = cardMap.getString("baoyang_manager");
			applyUserGuid = cardMap.getString("apply_user_guid");
			
			// 第一个表
			String id = cardMap.getString("zicbh");
			String name = cardMap.getString("zicmc");
			String money = cardMap.getString("zicjz");
			String size = cardMap.getString("zicgg");
			String useTime = cardMap.getString("shiydate");
			String dept = cardMap.getString("dept_id_name");
			String place = cardMap.getString("cunfdd");
			String typeFirst = cardMap.getString("zicfl_id_name");
			String lastTime = cardMap.getString("prev_time");
			String space = cardMap.getString("baoyang_interval");

			String price = cardMap.getString("baoyang_price");
			String person = cardMap.getString("apply_user");
			String group = cardMap.getString("baoyang_manager");
			// This local holds baoyang_type and shadows the type field from the Intent. The type
			// lookup below matches against the record's own value, while submit still sends the
			// Intent's type.
			String type = cardMap.getString("baoyang_type");
			String state = cardMap.getString("baoyang_state");

			tvPage1Id.setText(id);
			tvPage1Name.setText(name);
			tvPage1Money.setText(money);
			tvPage1Size.setText(size);
			tvPage1UseTime.setText(useTime);
			tvPage1Dept.setText(dept);
			tvPage1Place.setText(place);
			tvPage1Type.setText(typeFirst);
			tvPage1LastTime.setText(lastTime);
			tvPage1Space.setText(space);

			tvPage2Id.setText(baoyangCode);
			etPage2Time.setText(thisTime);
			// setText runs the price watcher, which also rewrites the price field with the
			// normalized text.
			etPage2Price.setText(price);
			tvPage2Person.setText(person);
			// This local groupList is the JSON array; this.groupList is the list of id and name
			// maps that the spinner listener indexes.
			JSONArray groupList = json.getJSONArray("userList");
			String[] tempGroup = new String[groupList.length()];
			// Stays 0 when no userid equals the record's baoyang_manager, so the first user is
			// then shown. This local also shadows the page index field.
			int index = 0;
			for (int i = 0; i < groupList.length(); i++) {
				JSONObject o = groupList.getJSONObject(i);
				String id2 = o.getString("userid");
				String name2 = o.getString("truename");
				tempGroup[i] = name2;
				Map<String, String> g = new HashMap<>();
				g.put("id", id2);
				g.put("name", name2);
				this.groupList.add(g);
				// 人员的默认值
				if (id2.equals(group)) {
					index = i;
				}
			}
			// 绑定适配器
			ArrayAdapter<String> adpter = new ArrayAdapter<>(this,
					R.layout.sp_repair_accept_page2_repair_person, tempGroup);
			adpter.setDropDownViewResource(R.layout.sp_repair_accept_page2_repair_person);
			spPage2Group.setAdapter(adpter);
			spPage2Group.setSelection(index);
			spPage2Group
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(
								AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// position indexes this.groupList because tempGroup and the maps were
							// filled in the same order.
							RepairPollingDetailActivity.this.group = String
									.valueOf(RepairPollingDetailActivity.this.groupList
											.get(position).get("id"));
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
			// 保养类型
			JSONArray typeList = json.getJSONArray("baoyang_typeList");
			// Only looks up the display name for the record's type. If no setting_code matches,
			// tvPage2Type keeps whatever text the layout gave it.
			for (int i = 0; i < typeList.length(); i++) {
				JSONObject o = typeList.getJSONObject(i);
				String id1 = o.getString("setting_code");
				String name1 = o.getString("setting_value");
				if (id1.equals(type)) {
					tvPage2Type.setText(name1);
				}
			}
			// 保养状态
			JSONArray stateList = json.getJSONArray("baoyang_stateList");

			// Builds one radio button per state. Its id is its position i, and stateList keeps the
			// same order, so the click listener can map a position back to a setting_code.
			for (int i = 0; i < stateList.length(); i++) {
				JSONObject o = stateList.getJSONObject(i);
				String id1 = o.getString("setting_code");
				String name1 = o.getString("setting_value");
				Map<String, String> s = new HashMap<>();
				s.put("id", id1);
				s.put("name", name1);
				this.stateList.add(s);
			
				// Width 0 with weight 1 makes all state buttons share the row equally.
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0,
						LayoutParams.WRAP_CONTENT, 1);
				Drawable drawable = getResources().getDrawable(
						R.drawable.rb_performance_record_search);

				RadioButton rb = new RadioButton(this);
				rb.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
						null);
				rb.setCompoundDrawablePadding(getResources()
						.getDimensionPixelOffset(R.dimen.distance_5dp));
				rb.setText(name1);
				rb.setTextColor(getResources().getColor(R.color.main_text));
				rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.textsize_30px));
				// A drawable with a null bitmap hides the standard radio circle, leaving the left
				// compound drawable as the visible indicator.
				rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
				rb.setPadding(
						getResources().getDimensionPixelOffset(
								R.dimen.distance_1dp),
						getResources().getDimensionPixelOffset(
								R.dimen.distance_16_5dp), 0, getResources()
								.getDimensionPixelOffset(
										R.dimen.distance_16_5dp));
				rb.setId(i);
				rb.setLayoutParams(params);
				final int statePosition = i;
				rb.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						RepairPollingDetailActivity.this.state = String
								.valueOf(RepairPollingDetailActivity.this.stateList
										.get(statePosition).get("id"));
					}
				});

				// 状态默认值
				if (id1.equals(state)) {
					// performClick checks the button and runs its listener, so state takes this
					// code before the button joins the group.
					rb.performClick();
				}
				rgPage2State.addView(rb);
			}

			// 动态添加项目
			Boolean firstGroup = true;
			// firstGroup stays true until the first header is drawn, so no divider appears above the
			// first group. baseId is the id of the latest header.
			String baseId = "";
			// Each JSON entry, headers included, is added to this.itemList at index i. The final
			// position values captured by the listeners below therefore point at that row's own
			// map.
			JSONArray itemList = json.getJSONArray("baoyang_itemList");
			for (int i = 0; i < itemList.length(); i++) {
				JSONObject o = itemList.getJSONObject(i);
				String id2 = o.getString("item_id");
				String item_name = o.getString("item_name");
				// A null baoyang_result becomes empty, which selects the two-choice layout with
				// default labels; otherwise backslashes are stripped.
				String resultFron = o.isNull("baoyang_result") ? ""
						: o.getString("baoyang_result").replaceAll("\\\\", "");
				// is_first is optional, and a missing key means a detail row.
				String isFirst = o.has("is_first") ? o.getString("is_first")
						: "";

				Map<String, String> item = new HashMap<>();
				item.put("id", id2);
				item.put("name", item_name);
				// These placeholders are replaced below by the default result of whichever input
				// the row gets, and by the remark watcher.
				item.put("result", "");
				item.put("remark", "");
				// 可选的结果，决定右边控件的样式
				item.put("resultItem", resultFron);
				// isFirst用来判断本项目是否需要上传
				item.put("isFirst", isFirst);
				this.itemList.add(item);

				// Params are created fresh for each entry. A detail row splits its width 1 : 1.3 :
				// 0.5 between name, inputs and remark.
				LayoutParams llParams = new LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				llParams.setMargins(
						0,
						this.getResources().getDimensionPixelOffset(
								R.dimen.distance_3dp),
						0,
						this.getResources().getDimensionPixelOffset(
								R.dimen.distance_3dp));

				LayoutParams tvParams = new LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				LayoutParams ivParams = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						this.getResources().getDimensionPixelOffset(
								R.dimen.distance_1dp));
				// 项目名称
				LayoutParams detailTvParams = new LayoutParams(0,
						LayoutParams.WRAP_CONTENT, 1f);
				// 右边的项目和选择
				LayoutParams rightParams = new LayoutParams(0,
						LayoutParams.WRAP_CONTENT, 1.3f);
				rightParams.setMargins(
						this.getResources().getDimensionPixelOffset(
								R.dimen.distance_5dp), 0, 0, 0);
				// 第一个按钮
				LayoutParams btn1Params = new LayoutParams(0,
						LayoutParams.WRAP_CONTENT, 1f);
				// 第二个按钮
				LayoutParams btn2Params = new LayoutParams(0,
						LayoutParams.WRAP_CONTENT, 1f);
				btn2Params.setMargins(
						this.getResources().getDimensionPixelOffset(
								R.dimen.distance_5dp), 0, 0, 0);
				// 备注
				LayoutParams etParams = new LayoutParams(0,
						LayoutParams.WRAP_CONTENT, 0.5f);
				etParams.setMargins(this.getResources()
						.getDimensionPixelOffset(R.dimen.distance_5dp), 0, 0,
						0);
				// is_first不为空的是分组标题
				if (!"".equals(isFirst)) {
					// A divider goes before every header except the first, e.g. headers A, B and C
					// get dividers above B and C only.
					if (!firstGroup) {
						ImageView iv = new ImageView(this);
						iv.setLayoutParams(ivParams);
						iv.setBackgroundResource(R.color.zcpd_list_divider);
						this.llPage2Items.addView(iv);
					}
					TextView tv = new TextView(this);
					tv.setLayoutParams(tvParams);
					tv.setText(item_name);
					tv.setTextColor(getResources().getColor(R.color.main_text));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
							.getDimension(R.dimen.textsize_32px));
					this.llPage2Items.addView(tv);
					firstGroup = false;
					// Later detail rows compare their ids against baseId to decide whether they
					// still belong to this header.
					baseId = id2;
				} else {
					LinearLayout ll = new LinearLayout(this);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.setGravity(Gravity.CENTER_VERTICAL);
					ll.setLayoutParams(llParams);

					// 项目名称
					final TextView tv = new TextView(this);
					tv.setTextColor(getResources().getColor(R.color.main_text));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
							.getDimension(R.dimen.textsize_30px));
					tv.setLayoutParams(detailTvParams);
					// The leading full-width space indents detail names below their header.
					tv.setText("　" + item_name);
					ll.addView(tv);

					// 右边的项目和选择
					LinearLayout ll1 = new LinearLayout(this);
					ll1.setOrientation(LinearLayout.HORIZONTAL);
					ll1.setLayoutParams(rightParams);

					// Chooses the input kind from resultFron. Text with "_" and no "/" gives two
					// text fields, and text with "周期" and no "/" gives a period picker. Text with
					// "/", or an empty value, gives two choice buttons.
					if (!resultFron.contains("/")
							&& !"".equals(resultFron)) {
						if (resultFron.contains("_")) {
							// The two parts become hints, e.g. "A_B" shows A in the first field
							// and B in the second.
							String[] result = resultFron.split("_");
							final EditText etFirstLevel = new EditText(this);
							etFirstLevel.setGravity(Gravity.CENTER_VERTICAL);
							etFirstLevel.setTextColor(getResources().getColor(
									R.color.main_text));
							etFirstLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
									.getDimension(R.dimen.textsize_30px));
							etFirstLevel.setSingleLine(true);
							etFirstLevel.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.shape_zcpd_title_search));
							etFirstLevel.setPadding(0, getResources().getDimensionPixelOffset(
									R.dimen.distance_5dp), 0, getResources().getDimensionPixelOffset(
									R.dimen.distance_5dp));
							etFirstLevel.setLayoutParams(btn1Params);
							etFirstLevel.setHint(result[0]);
							ll1.addView(etFirstLevel);
							final EditText etSecondLevel = new EditText(this);
							etSecondLevel.setGravity(Gravity.CENTER_VERTICAL);
							etSecondLevel.setTextColor(getResources().getColor(
									R.color.main_text));
							etSecondLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
									.getDimension(R.dimen.textsize_30px));
							etSecondLevel.setSingleLine(true);
							etSecondLevel.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.shape_zcpd_title_search));
							etSecondLevel.setPadding(0, getResources().getDimensionPixelOffset(
									R.dimen.distance_5dp), 0, getResources().getDimensionPixelOffset(
									R.dimen.distance_5dp));
							etSecondLevel.setLayoutParams(btn2Params);
							etSecondLevel.setHint(result[1]);
							ll1.addView(etSecondLevel);
							final int position = i;
							// Default with both parts empty, so an untouched row still sends both
							// keys on commit.
							this.itemList.get(i).put("result", "MDF:,LDF:");
							// Each watcher rebuilds the whole result from its own new text and the
							// other field's current text, so the stored string always reflects
							// both fields, e.g. "3" and "5" give "MDF:3,LDF:5".
							etFirstLevel.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {

								}

								@Override
								public void beforeTextChanged(CharSequence s,
										int start, int count, int after) {

								}

								@Override
								public void afterTextChanged(Editable s) {
									String firstLevel = String.valueOf(s);
									RepairPollingDetailActivity.this.itemList
											.get(position).put(
													"result",
													"MDF:" + firstLevel
															+ ",LDF:"
															+ etSecondLevel.getText());
								}
							});
							etSecondLevel.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {

								}

								@Override
								public void beforeTextChanged(CharSequence s,
										int start, int count, int after) {

								}

								@Override
								public void afterTextChanged(Editable s) {
									String secondLevel = String.valueOf(s);
									RepairPollingDetailActivity.this.itemList
											.get(position).put(
													"result",
													"MDF:"
															+ etFirstLevel.getText()
															+ ",LDF:"
															+ secondLevel);
								}
							});
						} else if (resultFron.contains("周期")) {
							final EditText etPeriod = new EditText(this);
							etPeriod.setGravity(Gravity.CENTER_VERTICAL);
							etPeriod.setTextColor(getResources().getColor(
									R.color.main_text));
							etPeriod.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
									.getDimension(R.dimen.textsize_30px));
							etPeriod.setSingleLine(true);
							etPeriod.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.shape_zcpd_title_search));
							etPeriod.setPadding(0, getResources().getDimensionPixelOffset(
									R.dimen.distance_5dp), 0, getResources().getDimensionPixelOffset(
									R.dimen.distance_5dp));
							etPeriod.setLayoutParams(btn1Params);
							etPeriod.setHint("周期");
							// Not focusable, so a tap opens periodDialog instead of the keyboard.
							etPeriod.setFocusable(false);
							etPeriod.setFocusableInTouchMode(false);
							ll1.addView(etPeriod);
							final int position = i;
							etPeriod.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									periodDialog(position, etPeriod);
								}
							});
							// Default result for a period that was never confirmed.
							this.itemList.get(i).put("result", "月周天时分");
						}
					} else {
						// 用来记录第一个和第二个等别的名称
						String[] result = new String[2];
						// Only the first two parts are used as labels, e.g. "A/B" labels the
						// buttons A and B.
						if (resultFron.contains("/")) {
							result = resultFron.split("/");
						} else {
							result[0] = "正常";
							result[1] = "异常";
						}
						Drawable drawable1 = getResources().getDrawable(
								R.drawable.rb_performance_record_search);

						// These buttons sit in a plain LinearLayout rather than a RadioGroup, so
						// the click listeners below uncheck the other one themselves.
						RadioButton rb1 = new RadioButton(this);
						rb1.setCompoundDrawablesWithIntrinsicBounds(drawable1,
								null, null, null);
						rb1.setCompoundDrawablePadding(this.getResources()
								.getDimensionPixelOffset(
										R.dimen.distance_2dp));
						rb1.setText(result[0]);
						rb1.setTextColor(getResources().getColor(
								R.color.main_text));
						rb1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										getResources().getDimension(R.dimen.textsize_30px));
						rb1.setButtonDrawable(new BitmapDrawable(
								(Bitmap) null));
						rb1.setPadding(getResources()
								.getDimensionPixelOffset(R.dimen.distance_1dp),
								0, 0, 0);
						rb1.setId(R.id.repair_polling_detail_page2_rb1);
						rb1.setLayoutParams(btn1Params);
						ll1.addView(rb1);
						Drawable drawable2 = getResources().getDrawable(
								R.drawable.rb_performance_record_search);

						final RadioButton rb2 = new RadioButton(this);
						rb2.setCompoundDrawablesWithIntrinsicBounds(drawable2,
								null, null, null);
						rb2.setCompoundDrawablePadding(this.getResources()
								.getDimensionPixelOffset(
										R.dimen.distance_2dp));
						rb2.setText(result[1]);
						rb2.setTextColor(getResources().getColor(
								R.color.main_text));
						rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										getResources().getDimension(R.dimen.textsize_30px));
						rb2.setButtonDrawable(new BitmapDrawable(
								(Bitmap) null));
						rb2.setPadding(getResources()
								.getDimensionPixelOffset(R.dimen.distance_1dp),
								0, 0, 0);
						rb2.setId(R.id.repair_polling_detail_page2_rb2);
						rb2.setLayoutParams(btn2Params);
						ll1.addView(rb2);
						// The first choice starts checked, and result starts as "yes" to match.
						rb1.setChecked(true);
						rb2.setChecked(false);
						final int position = i;
						this.itemList.get(i).put("result", "yes");
						// Each click sets both check states and writes "yes" or "no" into this
						// row's map.
						rb1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								rb1.setChecked(true);
								rb2.setChecked(false);
								RepairPollingDetailActivity.this.itemList
										.get(position).put("result", "yes");
							}
						});
						rb2.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								rb1.setChecked(false);
								rb2.setChecked(true);
								RepairPollingDetailActivity.this.itemList
										.get(position).put("result", "no");
							}
						});
					}
					ll.addView(ll1);

					// 备注
					final EditText et = new EditText(this);
					et.setGravity(Gravity.CENTER_VERTICAL);
					et.setTextColor(getResources().getColor(R.color.main_text));
					et.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
							.getDimension(R.dimen.textsize_30px));
					et.setSingleLine(true);
					et.setHint("备注");
					et.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.shape_zcpd_title_search));
					et.setPadding(0, getResources().getDimensionPixelOffset(
							R.dimen.distance_5dp), 0, getResources()
							.getDimensionPixelOffset(R.dimen.distance_5dp));
					et.setLayoutParams(etParams);
					final int position = i;
					// Stores the remark on every change; the commit reads it from the map.
					et.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							String remark = String.valueOf(s);
							RepairPollingDetailActivity.this.itemList.get(
									position).put("remark", remark);
						}
					});
					ll.addView(et);

					// 不属于当前分组的项目前加分割线
					if (!id2.startsWith(baseId)) {
						// A detail row whose id does not start with the latest header's id gets a
						// divider above it. For example, after header "01", rows "0101" and "0201"
						// get a divider only before "0201".
						ImageView iv = new ImageView(this);
						iv.setLayoutParams(ivParams);
						iv.setBackgroundResource(R.color.zcpd_list_divider);
						this.llPage2Items.addView(iv);
					}
					this.llPage2Items.addView(ll);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择时间的dialog
	 */
	private void timeDialog() {

		// Date picker for the time field. It always opens at today's date, not at the date already
		// shown in etPage2Time.
		View layout = LayoutInflater.from(this).inflate(
				R.layout.dialog_repair_polling_time, null);
		Builder builder = new Builder(this);
		builder.setCancelable(true);
		builder.setView(layout);
		builder.setTitle("选择保养时间");

		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Zero-based, so it is used directly as the month picker's index.
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Read before the day is pinned, so it is the current month's length and sizes the first
		// day list.
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 固定到1号，切换年月时不会溢出到下个月
		c.set(Calendar.DAY_OF_MONTH, 1);

		final NumberPicker npYear = (NumberPicker) layout
				.findViewById(R.id.np_repair_polling_year);
		// 101 entries, from 50 years before the current year to 50 after; index 50 is the current
		// year.
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf((year - 50) + i);
		}
		npYear.setDisplayedValues(years);
		npYear.setMinValue(0);
		npYear.setMaxValue(years.length - 1);
		npYear.setValue(50);
		// Keeps the pickers' inner text fields from taking focus, so values are chosen by
		// scrolling or tapping rather than typing.
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker npMonth = (NumberPicker) layout
				.findViewById(R.id.np_repair_polling_mon);
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		npMonth.setValue(month);
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker npDay = (NumberPicker) layout
				.findViewById(R.id.np_repair_polling_day);
		// Labels are two digits, e.g. a 30-day month gives "01" to "30", and picker index i shows
		// day i + 1.
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf((i + 1));
			}
		}
		npDay.setDisplayedValues(days);
		npDay.setMinValue(0);
		npDay.setMaxValue(days.length - 1);
		npDay.setValue(day - 1);
		npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		npYear.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Only the year changes here, while the month and the pinned day 1 stay.
				// getActualMaximum then gives the picked month's length in the new year, e.g.
				// February drops from 29 to 28 days when leaving a leap year.
				c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
				year = c.get(Calendar.YEAR);
				maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if (i < 9) {
						days[i] = "0" + (i + 1);
					} else {
						days[i] = String.valueOf((i + 1));
					}
				}
				// 显示值数组须始终覆盖取值范围，变大时先换数组，变小时先改范围
				if (days.length - 1 > npDay.getMaxValue()) {
					npDay.setDisplayedValues(days);
					npDay.setMaxValue(days.length - 1);
				} else {
					npDay.setMaxValue(days.length - 1);
					npDay.setDisplayedValues(days);
				}
				npDay.setMinValue(0);
				// A remembered day past the new month's end is clamped, e.g. day 31 moved to a
				// 30-day month shows "30" and day becomes 30; otherwise the earlier day is kept.
				if (day > maxDay) {
					npDay.setValue(maxDay - 1);
					day = maxDay;
				} else {
					npDay.setValue(day - 1);
				}
			}
		});

		npMonth.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				// Re-pinned to day 1 before the month changes.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, arg2);
				month = c.get(Calendar.MONTH);
				maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if (i < 9) {
						days[i] = "0" + (i + 1);
					} else {
						days[i] = String.valueOf((i + 1));
					}
				}
				// 显示值数组须始终覆盖取值范围，变大时先换数组，变小时先改范围
				if (days.length - 1 > npDay.getMaxValue()) {
					npDay.setDisplayedValues(days);
					npDay.setMaxValue(days.length - 1);
				} else {
					npDay.setMaxValue(days.length - 1);
					npDay.setDisplayedValues(days);
				}
				npDay.setMinValue(0);
				if (day > maxDay) {
					npDay.setValue(maxDay - 1);
					day = maxDay;
				} else {
					npDay.setValue(day - 1);
				}
			}
		});

		npDay.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				// Only this listener records a manual day pick. The year and month listeners
				// change day only when it no longer fits.
				day = arg2 + 1;
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				// Reads the labels at the current picker indexes, giving a year-month-day string
				// with two-digit month and day joined by "-".
				String value = years[npYear.getValue()] + "-"
						+ months[npMonth.getValue()] + "-"
						+ days[npDay.getValue()];
				etPage2Time.setText(value);
				// The commit sends thisTime as baoyang_time.
				thisTime = value;
				dialog.dismiss();
			}
		});

		// Cancel leaves etPage2Time and thisTime as they were; the picker listeners changed only
		// the dialog's year, month and day fields.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * 选择周期的dialog
	 */
	private void periodDialog(final int mPosition, final EditText mEt) {
		// Asks for five numbers and joins them into one text. The same text is shown in the row's
		// field and stored as that row's result.
		View layout = LayoutInflater.from(this).inflate(
				R.layout.dialog_repair_polling_detail_period, null);
		Builder builder = new Builder(this);
		builder.setCancelable(true);
		builder.setView(layout);
		builder.setTitle("选择周期");

		final EditText etMonth = (EditText) layout
				.findViewById(R.id.et_dialog_repair_polling_detail_period_month);
		final EditText etWeek = (EditText) layout
				.findViewById(R.id.et_dialog_repair_polling_detail_period_week);
		final EditText etDay = (EditText) layout
				.findViewById(R.id.et_dialog_repair_polling_detail_period_day);
		final EditText etHour = (EditText) layout
				.findViewById(R.id.et_dialog_repair_polling_detail_period_hour);
		final EditText etMinute = (EditText) layout
				.findViewById(R.id.et_dialog_repair_polling_detail_period_minute);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				String month = String.valueOf(etMonth.getText());
				String week = String.valueOf(etWeek.getText());
				String day = String.valueOf(etDay.getText());
				String hour = String.valueOf(etHour.getText());
				String minute = String.valueOf(etMinute.getText());
				// Empty inputs stay empty in the text, e.g. month 1 and day 2 with the rest blank
				// give "1月周2天时分".
				mEt.setText(month + "月" + week + "周" + day + "天" + hour + "时"
						+ minute + "分");
				// mPosition is the row's index in itemList, captured when initData built the row.
				itemList.get(mPosition).put("result", String.valueOf(mEt.getText()));
				dialog.dismiss();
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
	 * 这个可以保证EditText以外的地方点击键盘消失，不影响别的控件的原有功能
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(), 0);
		}

		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key is handled here; repeats fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// On page one the screen closes without setResult; on page two it returns to page one.
			// Either way the key is consumed.
			if (index == 0) {
				finish();
			} else if (index == 1) {
				vp.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
