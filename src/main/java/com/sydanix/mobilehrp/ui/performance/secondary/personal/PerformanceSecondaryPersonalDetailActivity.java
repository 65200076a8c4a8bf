/*
 * Shows one person's secondary performance detail. onCreate copies the intent extras into fields,
 * and init writes the time, name, department and money header from them. initData then posts a
 * request for the item list. The response listener fills itemList with code-to-name pairs and then
 * calls dealData. dealData parses the detail extra as JSON and appends one row to ll for each key
 * containing "lm", showing the key's value and the name found for that key in itemList. dealData
 * depends on itemList already being filled, so it is only called from the success path.
 */
package com.sydanix.mobilehrp.ui.performance.secondary.personal;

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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceSecondaryPersonalDetailActivity extends BaseActivity {
	/**
	 * detail is a JSON object string whose keys containing "lm" become rows; money is formatted to
	 * two decimals in init.
	 */
	private String dwbh, detail, time, name, dept, money;
	private TextView tvTime, tvName, tvDept, tvMoney;
	private LoadingDialog loadingDialog;
	/**
	 * Filled by onSuccess; each map holds "value" (from lm_value, the key code) and "name" (from
	 * lm_name, its label), and dealData uses it as a lookup table.
	 */
	private ArrayList<Map<String, String>> itemList;
	/**
	 * Container to which dealData appends one horizontal row per matching detail key.
	 */
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置单一标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The no-title feature is requested before setContentView, as Android requires window
		// features to be set before content is added.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_performance_secondary_personal_detail);
		setLeftTitle("明细");

		dwbh = getIntent().getStringExtra("dwbh");
		detail = getIntent().getStringExtra("detail");
		time = getIntent().getStringExtra("time");
		name = getIntent().getStringExtra("name");
		dept = getIntent().getStringExtra("dept");
		money = getIntent().getStringExtra("money");

		// init runs before initData so loadingDialog already exists when the request's
		// onPreExecute shows it.
		init();
		initData();

	}

	private void init() {
		loadingDialog = new LoadingDialog(this);
		ll = (LinearLayout) findViewById(R.id.ll_performance_secondary_personal_detail);

		tvTime = (TextView) findViewById(R.id.tv_performance_secondary_personal_detail_time);
		tvTime.setText(time);
		tvName = (TextView) findViewById(R.id.tv_performance_secondary_personal_detail_name);
		tvName.setText(name);
		tvDept = (TextView) findViewById(R.id.tv_performance_secondary_personal_detail_dept);
		tvDept.setText(dept);
		tvMoney = (TextView) findViewById(R.id.tv_performance_secondary_personal_detail_money);
		tvMoney.setText(MoneyUtil.getMoneyWith2Decimal(money));
	}

	private void initData() {
		// The list is recreated on each call, so entries from an earlier request are not mixed in.
		itemList = new ArrayList<Map<String, String>>();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("hbdwbh", LoginMessage.getHbdwbh());
		paramMap.put("dwbh", dwbh);
		paramMap.put("hrpId", LoginMessage.getUserId());
		paramMap.put("hrpPwd", LoginMessage.getUserPwd());
		paramMap.put("hrpUnitId", LoginMessage.getUserUnitId());
		paramMap.put("authDate", getDate());
		paramMap.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_PERFORMANCE_SECONDARY_DETAIL_ITEM,
				paramMap, new getListResponseListener()));
	}

	/**
	 * Callbacks for the item-list request: the loading dialog is shown before the request and
	 * dismissed in onFinish.
	 */
	private class getListResponseListener extends BasicResponseListener<JSONObject> {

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
				// getBoolean and getString throw JSONException when a key is missing; the catch
				// below only logs it, so such a response shows neither rows nor a toast.
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");

				if (success) {
					// Every element needs both lm_value and lm_name. A missing field stops the
					// loop and skips dealData, leaving the entries read so far in itemList.
					JSONArray array = response.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						String value = item.getString("lm_value");
						String name = item.getString("lm_name");
						Map<String, String> map = new HashMap<String, String>();
						map.put("value", value);
						map.put("name", name);
						itemList.add(map);
					}
					dealData();
				} else {
					// When success is false, the server's msg is shown as a toast and no rows are
					// built.
					Toast.makeText(PerformanceSecondaryPersonalDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Timeout is tested before server error; any other failure gets the generic "access
			// failed, please retry" message.
			if (error instanceof TimeoutError) {
				Toast.makeText(PerformanceSecondaryPersonalDetailActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(PerformanceSecondaryPersonalDetailActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PerformanceSecondaryPersonalDetailActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Row order follows JSONObject.keys(), which does not promise any sorted order.
	 */
	private void dealData() {
		try {
			JSONObject jobj = new JSONObject(detail);
			Iterator<String> it = jobj.keys();

			while (it.hasNext()) {
				String key = it.next();
				// The filter is a substring test, so keys such as "lm01" and "xlm" both pass.
				if (!key.contains("lm")) {
					continue;
				}
				String value = jobj.getString(key);
				// 循环查找
				String name = "";
				// This is a linear search; name stays empty when no entry matches. For example,
				// key "lm03" with an item {value "lm03", name "Bonus"} gives the row label
				// "Bonus".
				for (int i = 0; i < itemList.size(); i++) {
					if (key.equals(String.valueOf(itemList.get(i).get("value")))) {
						name = String.valueOf(itemList.get(i).get("name"));
						break;
					}
				}

				// 动态添加数据
				// LinearLayout布局容器参数
				LinearLayout.LayoutParams llContainerParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// 图标
				LinearLayout.LayoutParams ivContainerParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// A 5dp right margin separates the icon from the text column.
				ivContainerParams.setMargins(0, 0,
						this.getResources().getDimensionPixelOffset(R.dimen.distance_5dp), 0);
				// 线性布局容器参数
				LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// 线性布局(水平)容器参数
				LinearLayout.LayoutParams l2ContainerParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Item容器文本框参数
				LinearLayout.LayoutParams tvleftContainerParams = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				LinearLayout.LayoutParams tvrightContainerParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// 分割线容器参数
				LinearLayout.LayoutParams ivFooterContainerParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						this.getResources().getDimensionPixelOffset(R.dimen.distance_1dp));

				// ll布局
				LinearLayout llContainer = new LinearLayout(this);
				llContainer.setGravity(Gravity.CENTER_VERTICAL);
				llContainer.setOrientation(LinearLayout.HORIZONTAL);
				llContainer.setLayoutParams(llContainerParams);
				// 图标
				ImageView iv = new ImageView(this);
				iv.setBackgroundResource(R.mipmap.ic_zcpd_money);
				iv.setLayoutParams(ivContainerParams);
				llContainer.addView(iv);
				// 线性布局(垂直)
				LinearLayout lContainer = new LinearLayout(this);
				lContainer.setOrientation(LinearLayout.VERTICAL);
				lContainer.setLayoutParams(lContainerParams);
				// 线性布局(水平)
				LinearLayout l2Container = new LinearLayout(this);
				l2Container.setOrientation(LinearLayout.HORIZONTAL);
				l2Container.setLayoutParams(l2ContainerParams);
				// 数值
				TextView tvLeft = new TextView(this);
				tvLeft.setGravity(Gravity.CENTER_VERTICAL);
				tvLeft.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.distance_16_5dp), 0,
						getResources().getDimensionPixelOffset(R.dimen.distance_16_5dp));
				tvLeft.setSingleLine(true);
				tvLeft.setTextColor(this.getResources().getColor(R.color.main_text));
				// COMPLEX_UNIT_PX is used because getDimension already returns pixels; an SP unit
				// would scale the size a second time.
				tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.textsize_30px));
				tvLeft.setText(value);
				tvLeft.setLayoutParams(tvleftContainerParams);
				l2Container.addView(tvLeft);
				// 名称
				TextView tvRight = new TextView(this);
				tvRight.setTextColor(this.getResources().getColor(R.color.zcpd_undo_search_text));
				tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.textsize_26px));
				tvRight.setText(name);
				tvRight.setLayoutParams(tvrightContainerParams);
				l2Container.addView(tvRight);
				// 加入线性布局(垂直)
				lContainer.addView(l2Container);
				// 分割线
				ImageView ivFooter = new ImageView(this);
				ivFooter.setBackgroundResource(R.color.zcpd_list_divider);
				ivFooter.setLayoutParams(ivFooterContainerParams);
				lContainer.addView(ivFooter);
				// 添加竖直线性布局
				llContainer.addView(lContainer);
				ll.addView(llContainer);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
