/*
 * Shows a paged list of notices fetched from the server and keeps each employee's read status in
 * the local SQLite table NOTICE_INFO. onRefresh resets the offset and requests the first page, and
 * onLoadMore requests the next page from the current offset. Both send their result to
 * ComNoticeResponse, whose Boolean cookie decides whether the adapter's items are replaced or
 * appended, and which advances mStart. NoticeAdapter draws each row and queries NOTICE_INFO to
 * pick a "top" flag, a "new" flag or no flag. Tapping a row marks it read and opens
 * NoticeDetailActivity; the database opened in initView is closed in onDestroy.
 */
package com.sydanix.mobileoffice.ui.office.notice;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.ComNotice;
import com.sydanix.mobileoffice.data.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComNoticeActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mDisplayImageOptions;

	// UI
	private XListView mXListView;
	private NoticeAdapter mNoticeAdapter;
	private LoadingView mLoadingView;

	/**
	 * Opened once in initView and shared by both click listeners and NoticeAdapter.getView, so it
	 * must be open before the adapter draws any row.
	 */
	private SQLiteDatabase database;
	private DBHelper db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_notice);
		setLeftTitle(R.string.title_notice);
		initView();
	}

	private void initView() {
		db = new DBHelper(this);
		database = db.getWritableDatabase();

		// Empty or failed thumbnail URLs fall back to the ic_image_view placeholder, and loaded
		// images are cached on disk.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_image_view)
				.showImageOnFail(R.mipmap.ic_image_view).cacheOnDisk(true)
				.build();

		mXListView = (XListView) findViewById(android.R.id.list);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);

		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});

		// Because LoadingView is the list's empty view, its loading, failed and empty states show
		// only while the adapter has no items.
		mXListView.setEmptyView(mLoadingView);
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(true);
		// With pull-refresh off, a refresh happens only at startup and when the failure view is
		// clicked.
		mXListView.setPullRefreshEnable(false);
		mNoticeAdapter = new NoticeAdapter(this);
		mXListView.setAdapter(mNoticeAdapter);

		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the ComNotice that getView stored on this row's view.
				ComNotice tag = (ComNotice) view.getTag();
				Cursor cursor = database
						.rawQuery(
								"select * from NOTICE_INFO where op_id=? and employee_id=?",
								new String[] { tag.getOpId(),
										UserInfo.getEmployeeId() });
				// The update runs only when a row for this op_id and employee already exists, and
				// no row is inserted here. is_read is stored as the string "true", which getView
				// parses with Boolean.valueOf.
				if (cursor.moveToFirst()) {
					database.execSQL(
							"update NOTICE_INFO set is_read=? where op_id=? and employee_id=?",
							new String[] { "true", tag.getOpId(),
									UserInfo.getEmployeeId() });
				}
				cursor.close();
				// Redrawing makes getView re-read is_read, so the "new" flag disappears from the
				// tapped row.
				mNoticeAdapter.notifyDataSetChanged();
				Intent intent = new Intent(ComNoticeActivity.this,
						NoticeDetailActivity.class);
				intent.putExtra(NoticeDetailActivity.EXTRA_NOTICE, tag);
				startActivity(intent);
			}
		});

		// The header action marks every NOTICE_INFO row of the current employee as read. The
		// select only checks that at least one such row exists before updating.
		setOnHeaderRightTextClickListener("全部已读", true,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Cursor cursor = database
								.rawQuery(
										"select * from NOTICE_INFO where employee_id=?",
										new String[] { UserInfo.getEmployeeId() });
						if (cursor.moveToFirst()) {
							database.execSQL(
									"update NOTICE_INFO set is_read=? where employee_id=?",
									new String[] { "true",
											UserInfo.getEmployeeId() });
						}
						cursor.close();
						mNoticeAdapter.notifyDataSetChanged();
					}
				});

		onRefresh();
	}

	/**
	 * Resets the offset to 0 and posts the first page; the true cookie makes the response replace
	 * the list.
	 */
	@Override
	public void onRefresh() {

		Map<String, Object> params = new HashMap<String, Object>();
		mStart = 0;
		params.put("start", mStart + "");
		params.put("limit", mLimit + "");
		params.put("orgId", UserInfo.getOrgId());
		params.put("employeeId", UserInfo.getEmployeeId());

		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_FETCH_NOTICE, params,
				new ComNoticeResponse(true)));
	}

	/**
	 * Keeps mStart, which the previous response advanced by the number of rows it received; the
	 * false cookie makes the response append.
	 */
	@Override
	public void onLoadMore() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("start", mStart + "");
		params.put("limit", mLimit + "");
		params.put("orgId", UserInfo.getOrgId());
		params.put("employeeId", UserInfo.getEmployeeId());

		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_FETCH_NOTICE, params,
				new ComNoticeResponse(false)));
	}

	/**
	 * The cookie is the refresh flag; a null cookie is treated as a load-more.
	 */
	private class ComNoticeResponse extends BasicResponseListener<JSONObject> {

		public ComNoticeResponse(Object cookie) {
			super(cookie);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
		}

		@Override
		public void onSuccess(JSONObject response) {

			boolean refresh = getCookie() == null ? false
					: (Boolean) getCookie();
			try {
				// total is the server's count of all notices, not the size of this page.
				int total = response.getInt("total");
				if (total > 0) {

					if (refresh) {
						// Load-more is disabled when the whole set fits in 20 rows. For example, a
						// total of 15 disables it, while a total of 35 with 20 rows received keeps
						// it on.
						if (total <= 20) {
							mXListView.setPullLoadEnable(false);
						} else {
							mXListView.setPullLoadEnable(true);
						}

						JSONArray array = response.getJSONArray("rows");
						// The number of rows received becomes the offset for the next load-more.
						mStart = array.length();
						List<ComNotice> comNotice = JsonUtil.toBeanList(array,
								ComNotice.class);
						mNoticeAdapter.notifyDataSetInvalidated();
						mNoticeAdapter.getItems().clear();
						mNoticeAdapter.getItems().addAll(comNotice);
						mNoticeAdapter.notifyDataSetChanged();
					} else {
						JSONArray array = response.getJSONArray("rows");
						// Example: total 35, mStart 20, and the next page brings 15 rows, so
						// mStart becomes 35, which is >= 35, and load-more is turned off.
						mStart += array.length();
						if (mStart >= total) {
							mXListView.setPullLoadEnable(false);
						}
						List<ComNotice> comNotice = JsonUtil.toBeanList(array,
								ComNotice.class);
						mNoticeAdapter.notifyDataSetInvalidated();
						mNoticeAdapter.getItems().addAll(comNotice);
						mNoticeAdapter.notifyDataSetChanged();
					}
				} else {
					// A zero total on refresh clears the list and shows the empty state. On
					// load-more, a zero total leaves the items untouched.
					if (refresh) {
						mNoticeAdapter.getItems().clear();
						mNoticeAdapter.notifyDataSetChanged();
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				}
			} catch (JSONException e) {
				// A response without "total" or "rows" ends here. The failure state can be clicked
				// to retry through onRefresh.
				e.printStackTrace();
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			} finally {
				// Both indicators are stopped whatever the outcome.
				mXListView.stopLoadMore();
				mXListView.stopRefresh();
			}
		}

		@Override
		public void onError(NetroidError error) {
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			mXListView.stopLoadMore();
		}
	}

	/**
	 * getItems hands out the live backing list, which ComNoticeResponse mutates directly before
	 * notifying.
	 */
	private class NoticeAdapter extends BaseAdapter {

		private List<ComNotice> items;
		private LayoutInflater mLayoutInflater;

		public NoticeAdapter(Context context, List<ComNotice> items) {
			this.mLayoutInflater = LayoutInflater.from(context);
			this.items = items;
		}

		public NoticeAdapter(Context context) {
			this(context, new ArrayList<ComNotice>());
		}

		public List<ComNotice> getItems() {
			// The list is created lazily when null; getCount and getItem read the field directly,
			// without this check.
			if (items == null) {
				items = new ArrayList<ComNotice>();
			}
			return items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ComNotice getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_com_notice, parent, false);
			}
			// Views are looked up again on every bind, including recycled convertViews.
			TextView mFlagTv = (TextView) convertView
					.findViewById(R.id.flag_tv);
			TextView mTitleTv = (TextView) convertView
					.findViewById(R.id.title_tv);
			TextView mContentTv = (TextView) convertView
					.findViewById(R.id.content_tv);
			TextView mTimeTv = (TextView) convertView
					.findViewById(R.id.time_tv);
			ComNotice notice = getItem(position);
			mTitleTv.setText(notice.getTitle());
			mContentTv.setText(notice.getAbst());
			ImageView thumb = (ImageView) convertView
					.findViewById(R.id.thumb_iv);
			if (TextUtils.isEmpty(notice.getThumbUrl())) {
				thumb.setVisibility(View.GONE);
			} else {
				thumb.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(notice.getThumbUrl(), thumb,
						mDisplayImageOptions);
			}
			mTimeTv.setText(DateUtil.getDateStr(notice.getCreateTime(),
					"yyyy-MM-dd HH:mm"));
			// Read status is queried per row on every bind. A notice with no NOTICE_INFO row
			// counts as unread.
			Cursor cursor = database.rawQuery(
					"select * from NOTICE_INFO where op_id=? and employee_id=?",
					new String[] { notice.getOpId(), UserInfo.getEmployeeId() });
			boolean isRead = false;
			if (cursor.moveToFirst()) {
				// Boolean.valueOf treats only "true" (any case) as read; null or any other text
				// counts as unread.
				isRead = Boolean.valueOf(cursor.getString(cursor
						.getColumnIndexOrThrow("is_read")));
			}
			cursor.close();
			// A top notice always shows the top flag, even when read. Otherwise an unread notice
			// shows "new", and a read one shows no flag.
			if (notice.isTop()) {
				mFlagTv.setVisibility(View.VISIBLE);
				mFlagTv.setText(R.string.flag_top);
				mFlagTv.setBackgroundResource(R.drawable.shape_bg_flag_red);
			} else if (!isRead) {
				mFlagTv.setVisibility(View.VISIBLE);
				mFlagTv.setText(R.string.flag_new);
				mFlagTv.setBackgroundResource(R.drawable.shape_bg_flag_green);
			} else {
				mFlagTv.setVisibility(View.GONE);
			}
			// The item click listener reads this tag to find the notice.
			convertView.setTag(notice);
			return convertView;
		}

		@SuppressWarnings("unused")
		private boolean isNew(long time) {
			Calendar now = GregorianCalendar.getInstance();
			now.setTimeInMillis(time);
			Calendar day = GregorianCalendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, -5);
			if (now.getTimeInMillis() > day.getTimeInMillis()) {
				return true;
			}
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (database != null) {
			database.close();
		}
		if (db != null) {
			db.close();
		}
	}
}
