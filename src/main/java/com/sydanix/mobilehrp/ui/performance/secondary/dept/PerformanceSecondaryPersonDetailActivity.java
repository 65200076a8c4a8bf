/*
 * Shows one person's performance breakdown: the id, name and amount passed in by the list screen,
 * plus one row for each numbered column in the passed JSON. onCreate reads the intent extras, init
 * fills the header views, and initData posts a request for the list of column names. When that
 * request succeeds, the response listener fills itemList with value/name pairs and only then calls
 * dealData. dealData walks the detail JSON and builds each row in code, labelling it from
 * itemList. The listener shows the loading dialog before the request and dismisses it when the
 * request finishes.
 */
package com.sydanix.mobilehrp.ui.performance.secondary.dept;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.MoneyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceSecondaryPersonDetailActivity extends BaseActivity {
	// 界面控件
	private LinearLayout ll;

	private TextView tvId;
	private TextView tvName;
	private TextView tvMoney;

	// 从上一级页面获取的参数
	private String dwbh;
	/**
	 * JSON text of one row from the person list, parsed in dealData; its lm keys hold the values
	 * shown.
	 */
	private String detail;
	private String id;
	private String name;
	private String money;

	// 数据
	private ArrayList<Map<String, String>> itemList;
	/**
	 * Number of lm columns, derived in dealData from the key count of the detail JSON.
	 */
	private int itemSize;

	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because window features can only be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_secondary_person_detail);
		setLeftTitle("明细");

		// getStringExtra returns null for any extra the caller did not set; detail must hold valid
		// JSON or dealData prints the error and adds no rows.
		dwbh = getIntent().getStringExtra("dwbh");
		detail = getIntent().getStringExtra("detail");
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		money = getIntent().getStringExtra("money");

		// init runs first so the views and loadingDialog exist before the request's callbacks use
		// them.
		init();
		initData();
	}

	private void init() {
		loadingDialog = new LoadingDialog(this);

		ll = (LinearLayout) findViewById(R.id.ll_performance_secondary_person_detail);

		tvId = (TextView) findViewById(R.id.tv_performance_secondary_person_detail_id);
		tvId.setText(id);
		tvName = (TextView) findViewById(R.id.tv_performance_secondary_person_detail_name);
		tvName.setText(name);
		tvMoney = (TextView) findViewById(R.id.tv_performance_secondary_person_detail_money);
		// The amount string is passed through MoneyUtil before display.
		tvMoney.setText(MoneyUtil
				.getMoneyWith2Decimal(money));
	}

	private void initData() {
		// 获取json解析项
		itemList = new ArrayList<Map<String, String>>();
		Map<String, Object> params = new HashMap<String, Object>();
		// Login credentials and unit identifiers, plus dwbh from the intent and authDate from
		// getDate.
		params.put("hbdwbh", LoginMessage.getHbdwbh());
		params.put("dwbh", dwbh);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid
				.addRequest(new JsonObjectPostRequest(
						AppConfig.NetWork.URI_GET_PERFORMANCE_SECONDARY_DETAIL_ITEM,
						params, new getListResponseListener()));
	}

	/*
	 * Json解析
	 */
	private void dealData() {
		try {
			JSONObject detailObject = new JSONObject(detail);
			// Treats every key but three as a numbered column. For example, a detail object with 8
			// keys gives itemSize 5, so keys lm01 to lm05 are read.
			itemSize = detailObject.length() - 3;
			for (int i = 1; i < itemSize + 1; i++) {
				String key;
				// Pads single digits to two places: for i = 3 the key is lm03, and for i = 12 it
				// is lm12.
				if (i < 10)
					key = "lm0" + i;
				else
					key = "lm" + i;
				// getString throws JSONException if a key in the sequence is missing. That ends
				// the whole loop in the catch, and rows added before the failure stay on screen.
				String value = detailObject.getString(key);
				String name = "";
				// Linear search of itemList for the entry whose value equals the key. If none
				// matches, the label stays empty.
				for (int j = 0; j < itemList.size(); j++) {
					if (key.equals(String.valueOf(itemList.get(j).get("value")))) {
						name = String.valueOf(itemList.get(j).get("name"));
						break;
					}
				}
				// 声明布局参数
				LinearLayout.LayoutParams MMlp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// WWlp gives the icon a 5dp right margin. WWlp1 has zero width and weight 1, so
				// the value text fills the spare width and pushes the name to the right edge. MDlp
				// makes a 1dp-high divider.
				LinearLayout.LayoutParams WWlp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				WWlp.setMargins(0, 0, getResources().getDimensionPixelOffset(
						R.dimen.distance_5dp), 0);
				LinearLayout.LayoutParams MWlp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams MWlp1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams WWlp1 = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				LinearLayout.LayoutParams WWlp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams MDlp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelOffset(
								R.dimen.distance_1dp));

				// 动态加载
				LinearLayout item = new LinearLayout(
						PerformanceSecondaryPersonDetailActivity.this);
				// Each row has an icon on the left, then a vertical block holding a horizontal
				// line of value and column name, followed by a divider.
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setOrientation(LinearLayout.HORIZONTAL);
				item.setLayoutParams(MMlp);

				ImageView iv = new ImageView(
						PerformanceSecondaryPersonDetailActivity.this);
				iv.setBackgroundResource(R.mipmap.ic_zcpd_money);
				iv.setLayoutParams(WWlp);
				item.addView(iv);

				LinearLayout ll = new LinearLayout(
						PerformanceSecondaryPersonDetailActivity.this);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setLayoutParams(MWlp);

				LinearLayout ll1 = new LinearLayout(
						PerformanceSecondaryPersonDetailActivity.this);
				ll1.setOrientation(LinearLayout.HORIZONTAL);
				ll1.setLayoutParams(MWlp1);

				TextView tv1 = new TextView(
						PerformanceSecondaryPersonDetailActivity.this);
				tv1.setGravity(Gravity.CENTER_VERTICAL);
				tv1.setPadding(0, getResources().getDimensionPixelOffset(
						R.dimen.distance_16_5dp), 0, getResources()
						.getDimensionPixelOffset(R.dimen.distance_16_5dp));
				// A single line keeps long values from wrapping and changing the row height.
				tv1.setSingleLine(true);
				tv1.setTextColor(getResources().getColor(R.color.main_text));
				// The unit is pixels: getDimension already returns pixels, so the size is not
				// scaled twice.
				tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.textsize_30px));
				// tv1 shows the column value; tv2 shows the column name looked up in itemList.
				tv1.setText(value);
				tv1.setLayoutParams(WWlp1);
				ll1.addView(tv1);

				TextView tv2 = new TextView(
						PerformanceSecondaryPersonDetailActivity.this);
				tv2.setTextColor(getResources().getColor(
						R.color.zcpd_undo_search_text));
				tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.textsize_26px));
				tv2.setText(name);
				tv2.setLayoutParams(WWlp2);
				ll1.addView(tv2);

				ll.addView(ll1);

				ImageView iv2 = new ImageView(
						PerformanceSecondaryPersonDetailActivity.this);
				iv2.setBackgroundResource(R.color.zcpd_list_divider);
				iv2.setLayoutParams(MDlp);
				ll.addView(iv2);

				item.addView(ll);

				// The local ll shadows the field, so this.ll is needed to reach the container from
				// the layout.
				this.ll.addView(item);
			}
		} catch (JSONException e) {
			// On a parse failure the error is only printed; the user sees no message.
			e.printStackTrace();
		}
	}

	/*
	 * 网络访问处理
	 */
	private class getListResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Paired with the dismiss in onFinish, so the dialog covers the whole request.
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				// getBoolean and getString throw if success or msg is missing. Control then lands
				// in the catch, and nothing is shown.
				Boolean success = jsonObject.getBoolean("success");
				String msg = jsonObject.getString("msg");
				if (success) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String value = obj.getString("lm_value");
						String name = obj.getString("lm_name");
						Map<String, String> item = new HashMap<String, String>();
						item.put("value", value);
						item.put("name", name);
						itemList.add(item);
					}
					// dealData is called only here, after every name pair is stored, so each row's
					// label can be resolved.
					dealData();
				} else
					Toast.makeText(PerformanceSecondaryPersonDetailActivity.this, msg, Toast.LENGTH_SHORT)
							.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// The error type picks the toast text. The screen keeps only the header, and no retry
			// is offered.
			if (error instanceof TimeoutError)
				Toast.makeText(PerformanceSecondaryPersonDetailActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			else if (error instanceof ServerError)
				Toast.makeText(PerformanceSecondaryPersonDetailActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(PerformanceSecondaryPersonDetailActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
		}

	}
}
