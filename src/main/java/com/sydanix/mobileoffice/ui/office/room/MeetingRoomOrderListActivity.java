/*
 * Lists the time slots of one meeting room on one day and lets the user pick free ones to book.
 * The loading base activity fetches the slots with the room id and day that onPreLoad reads from
 * the intent; onLoadFinish then inflates the layout and initView parses the JSON into OrderItem
 * rows. Tapping a row flips its checked flag and redraws through OrderListAdapter, which decides
 * per row whether the slot is booked, closed, already past or selectable. The order button gathers
 * the checked rows and hands them, with the room and day, to MeetingRoomOrderFormActivity.
 */
package com.sydanix.mobileoffice.ui.office.room;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.OrderItem;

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

public class MeetingRoomOrderListActivity extends LoadingBaseActivity {
	/**
	 * Same key strings as the form activity's extras of the same names; the values are forwarded
	 * to it unchanged.
	 */
	public static final String EXTRA_ROOM_NAME = "roomName";
	public static final String EXTRA_ROOM_ID = "roomId";
	public static final String EXTRA_YMD = "ymd";

	private String mYmd;
	private String mRoomId;
	private String mRoomName;
	private ListView mListView;
	private Button mOrderBtn;
	/**
	 * Parsed slots shared by the adapter and both click listeners; the checked flag on each item,
	 * not the CheckBox, holds the selection.
	 */
	private ArrayList<OrderItem> orderItems;

	private LoadingView mLoadingView;
	private TextView mRoomTv;
	private TextView mOrderDateTv;
	private OrderListAdapter mOrderListAdapter;

	@Override
	protected LoadConfig getLoadConfig() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("roomId", mRoomId);
		params.put("ymd", mYmd);
		return new LoadConfig(getString(R.string.title_order_list), "", AppConfig.NetWork.URI_FETCH_MEETING_ORDER_LIST,
				params);
	}

	@Override
	protected void onPreLoad(Bundle savedInstanceState) {
		super.onPreLoad(savedInstanceState);
		mRoomId = getIntent().getStringExtra(EXTRA_ROOM_ID);
		mYmd = getIntent().getStringExtra(EXTRA_YMD);
		mRoomName = getIntent().getStringExtra(EXTRA_ROOM_NAME);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject response) throws Exception {
		// The layout is set only once the response arrives, so every view lookup happens after
		// loading finishes.
		setContentView(R.layout.activity_meeting_room_order_list);
		initView(response);
	}

	private void initView(JSONObject response) {
		mRoomTv = (TextView) findViewById(R.id.room_tv);
		mRoomTv.setText(getString(R.string.label_meeting_room, mRoomName));
		logger.debug(mRoomName);
		logger.debug(getString(R.string.label_meeting_room, mRoomName));

		mOrderDateTv = (TextView) findViewById(R.id.order_date_tv);
		mOrderDateTv.setText(getString(R.string.label_order_date, mYmd));
		logger.debug(mYmd);
		logger.debug(getString(R.string.label_order_date, mYmd));

		mListView = (ListView) findViewById(android.R.id.list);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mListView.setEmptyView(mLoadingView);
		mOrderBtn = (Button) findViewById(R.id.order_btn);

		try {
			JSONArray array = response.getJSONArray("data");
			// The keys opId, startTime, endTime and status are required; if any is absent, a
			// JSONException sends the whole list to the failure branch. subject and applyer fall
			// back to empty text when null, and every slot starts unchecked.
			orderItems = new ArrayList<OrderItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject itemObj = array.getJSONObject(i);
				OrderItem item = new OrderItem();
				item.setOpId(itemObj.getString("opId"));
				item.setStartTime(itemObj.getString("startTime"));
				item.setEndTime(itemObj.getString("endTime"));
				item.setSubject(itemObj.isNull("subject") ? "" : itemObj.getString("subject"));
				item.setApplyer(itemObj.isNull("applyer") ? "" : itemObj.getString("applyer"));
				item.setStatus(itemObj.getInt("status"));
				item.setChecked(0);
				orderItems.add(item);
			}
			mOrderListAdapter = new OrderListAdapter(orderItems);
			mListView.setAdapter(mOrderListAdapter);

		} catch (JSONException e) {
			e.printStackTrace();
			// With no adapter, mOrderListAdapter stays null and the check at the end hides the
			// order button, so its handler never runs over an unfilled orderItems.
			mListView.setAdapter(null);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}

		mOrderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects checked slots in list order; with none, a toast asks for a time and no
				// activity is started.
				List<OrderItem> checkedItems = new ArrayList<OrderItem>();
				for (int i = 0; i < orderItems.size(); i++) {
					OrderItem item = orderItems.get(i);
					if (item.getChecked() == 1) {
						checkedItems.add(item);
					}
				}
				if (checkedItems.size() == 0) {
					ToastUtil.toast(MeetingRoomOrderListActivity.this, R.string.warn_order_times_empty);
					return;
				} else {
					Intent intent = new Intent(MeetingRoomOrderListActivity.this, MeetingRoomOrderFormActivity.class);
					intent.putExtra(MeetingRoomOrderFormActivity.EXTRA_ROOM_ID, mRoomId);
					intent.putExtra(MeetingRoomOrderFormActivity.EXTRA_ROOM_NAME, mRoomName);
					intent.putExtra(MeetingRoomOrderFormActivity.EXTRA_YMD, mYmd);
					// The cast holds because checkedItems was created as an ArrayList.
					intent.putParcelableArrayListExtra(MeetingRoomOrderFormActivity.EXTRA_ITEM,
							(ArrayList<OrderItem>) checkedItems);
					startActivity(intent);
				}

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's OrderItem comes from the tag that getView sets, not from the position.
				OrderItem item = (OrderItem) view.getTag();

				if (item.hasOrdered()) return;

				// The CheckBox enabled state set in getView filters out closed and past slots. The
				// click sets the item's flag from the box's current state, and the refresh then
				// redraws the box from that flag.
				if (item.isOpen() && view.findViewById(R.id.checker).isEnabled()) {
					CheckBox checkbox = (CheckBox) view.findViewById(R.id.checker);
					if (checkbox.isChecked()) {
						item.setChecked(0);
					} else {
						item.setChecked(1);
					}
					mOrderListAdapter.notifyDataSetChanged();
				}
			}

		});
		Calendar calendar = GregorianCalendar.getInstance();
		Date nowDate = calendar.getTime();
		// If the chosen day is before today, the button is disabled and relabelled. Rows on such a
		// day also fail the start-time check in getView, so none can be ticked.
		if (DateUtil.isBeforeDay(DateUtil.toDate(mYmd, "yyyy-MM-dd"), nowDate)) {
			mOrderBtn.setEnabled(false);
			mOrderBtn.setText("过期无法预约");
		}

		// Also hides the button when parsing failed or the day has no slots.
		if (mOrderListAdapter == null || mOrderListAdapter.getCount() == 0) {
			mOrderBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * Wraps the activity's orderItems list itself, so flag changes made by the click listener show
	 * after notifyDataSetChanged.
	 */
	private class OrderListAdapter extends BaseAdapter {
		private List<OrderItem> items;

		public OrderListAdapter(List<OrderItem> items) {
			super();
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public OrderItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given. Each branch below sets the subject text
			// and the checkbox enabled state, because a recycled row still carries the previous
			// slot's values.
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_order_list, parent, false);
			}

			CheckBox checkerView = (CheckBox) view.findViewById(R.id.checker);
			TextView timeSpanTv = (TextView) view.findViewById(R.id.time_span_tv);
			TextView subjectTv = (TextView) view.findViewById(R.id.subject_tv);
			TextView applyerTv = (TextView) view.findViewById(R.id.applyer_tv);
			OrderItem orderItem = getItem(position);
			// The tag lets the item click listener find this row's OrderItem.
			view.setTag(orderItem);
			applyerTv.setText(TextUtils.isEmpty(orderItem.getApplyer()) ? "" : orderItem.getApplyer());
			// A booked slot shows its subject, a slot that is not open shows the cannot-order
			// text, and an open slot is selectable only while its start is still ahead.
			if (!orderItem.hasOrdered()) {
				if (orderItem.isOpen()) {
					// 判断是否超出当前时间
					String dateTime = mYmd + " " + orderItem.getStartTime();
					// E.g. with a start of 09:30, the row is selectable until the clock reaches
					// that minute on mYmd; Date.before is strict, so at exactly 09:30 it counts as
					// past.
					Date targetDate = DateUtil.toDate(dateTime, "yyyy-MM-dd HH:mm");
					Date nowDate = new Date();
					if (nowDate.before(targetDate)) { // 可能预约
						subjectTv.setText(R.string.can_order);
						checkerView.setEnabled(true);
						if (orderItem.getChecked() == 1) { // 选中
							checkerView.setChecked(true);
						} else {
							checkerView.setChecked(false);
						}
					} else { // 时间已过，无法预约
						subjectTv.setText(getString(R.string.cannot_order) + "[时间已过]");
						checkerView.setEnabled(false);
					}

				} else {
					subjectTv.setText(R.string.cannot_order);
					checkerView.setEnabled(false);
				}
			} else {
				subjectTv.setText(orderItem.getSubject());
				checkerView.setEnabled(false);
			}
			timeSpanTv.setText(orderItem.getStartTime() + " - " + orderItem.getEndTime());
			return view;
		}
	}

}
