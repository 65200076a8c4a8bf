/*
 * Shows a read-only list of approval process steps that arrive as JSON array text in the
 * "processArray" intent extra. onCreate reads the extra, init creates the empty backing list and
 * finds the ListView, and initData parses the text into Process objects and attaches MyAdapter
 * over that same list. Each row shows a step's state, result text, approver, amount formatted to
 * two decimals, time and remark. Touching the screen hides the soft keyboard, and Back closes the
 * screen.
 */
package com.sydanix.mobilehrp.ui.repair.approve;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.repair.approve.Process;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RepairApproveProcessActivity extends BaseActivity {

	private Gson gson = new Gson();

	private String processArray;

	private ListView lv;
	private ArrayList<Process> list;
	private MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除默认的标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_approve_process);
		setLeftTitle(R.string.title_activity_repair_approve_process);

		// Kept as raw text and only parsed in initData.
		processArray = getIntent().getStringExtra("processArray");

		// init has to run first, because initData appends to list and sets the adapter on lv.
		init();
		initData();
	}

	private void init() {
		list = new ArrayList<>();
		lv = (ListView) findViewById(R.id.lv_repair_approve_process);
	}

	private void initData() {
		try {
			// Parsing here first means malformed text raises JSONException, which is caught below
			// before Gson is reached.
			JSONArray processArr = new JSONArray(processArray);
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// Process objects instead of generic maps.
			ArrayList<Process> processList = gson.fromJson(processArr.toString(), new TypeToken<ArrayList<Process>>() {
			}.getType());

			// The adapter is given this same list instance, so rows reflect its contents.
			list.addAll(processList);
			myAdapter = new MyAdapter(list);
			lv.setAdapter(myAdapter);

		} catch (JSONException e) {
			// The failure is only logged, so the ListView is left without an adapter and shows
			// nothing.
			e.printStackTrace();
		}
	}

	/**
	 * 设置主窗口背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// The window's attributes are copied out, changed and written back, since changing the
		// returned object alone does not update the window.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both checks prevent a NullPointerException when no view has focus or the focused view is
		// not attached to a window.
		if (RepairApproveProcessActivity.this.getCurrentFocus() != null) {
			if (RepairApproveProcessActivity.this.getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(RepairApproveProcessActivity.this.getCurrentFocus().getApplicationWindowToken(),
						0);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 返回键
		case KeyEvent.KEYCODE_BACK:
			// Only the first Back event finishes the screen, and auto-repeat events from a held
			// key fall through to super.
			if (event.getRepeatCount() == 0) {
				finish();
				// Returning true consumes the event, so super never sees that first press.
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyAdapter extends BaseAdapter {

		private ArrayList<Process> list;
		private LayoutInflater mInflater;
		/**
		 * Shared across getView calls and valid only within the call that set it.
		 */
		private ViewHolder holder = null;

		class ViewHolder {
			private TextView tvStatus, tvResult, tvName, tvPrice, tvTime, tvRemark;
		}

		private MyAdapter(ArrayList<Process> list) {
			this.list = list;
			mInflater = LayoutInflater.from(RepairApproveProcessActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Process getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.listitem_repair_approve_process, null);

				holder.tvStatus = (TextView) view.findViewById(R.id.tv_item_repair_approve_process_status);
				holder.tvResult = (TextView) view.findViewById(R.id.tv_item_repair_approve_process_result);
				holder.tvName = (TextView) view.findViewById(R.id.tv_item_repair_approve_process_person);
				holder.tvPrice = (TextView) view.findViewById(R.id.tv_item_repair_approve_process_price);
				holder.tvTime = (TextView) view.findViewById(R.id.tv_item_repair_approve_process_time);
				holder.tvRemark = (TextView) view.findViewById(R.id.tv_item_repair_approve_process_remark);

				// The tag caches the looked-up TextViews, so a recycled row skips findViewById.
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Process process = getItem(position);
			// The raw verify_state is shown here and its text form goes into the result field
			// below.
			holder.tvStatus.setText(process.getVerify_state());
			holder.tvResult.setText(process.getVerify_state_str());
			holder.tvName.setText(process.getVerify_user_name());
			// The total price is passed through MoneyUtil for two-decimal display.
			holder.tvPrice.setText(MoneyUtil.getMoneyWith2Decimal(process.getReality_totalPrice()));
			holder.tvTime.setText(process.getVerify_time());
			holder.tvRemark.setText(process.getVerify_result());

			return view;
		}

	}

}
