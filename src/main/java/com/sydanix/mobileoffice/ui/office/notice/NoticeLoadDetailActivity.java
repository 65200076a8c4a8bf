/*
 * Fetches a single notice from the server by the key in the EXTRA_KEY intent extra and renders it
 * with the same layout as NoticeDetailActivity. getLoadConfig sends mKey, which only onPreLoad
 * sets, so onPreLoad has to run before the request is built. onLoadFinish receives the response
 * JSON, sets the layout and parses its "data" object into a ComNotice for initView. Unlike the
 * list, the flag here comes from the top marker and the five-day age, not from read status.
 */
package com.sydanix.mobileoffice.ui.office.notice;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.ui.LoadingBaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.ComNotice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeLoadDetailActivity extends LoadingBaseActivity {

	public static final String EXTRA_KEY = "key";

	private String mKey;

	// UI
	private ImageView mCoverIv;
	private TextView mFlagTv;
	private TextView mTimeTv;
	private TextView mTitleTv;
	private TextView mContentTv;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mDisplayImageOptions;

	@Override
	protected LoadConfig getLoadConfig() {

		Map<String, Object> params = new HashMap<String, Object>();
		// A missing extra leaves mKey null, and that null is put into the request parameters.
		params.put("key", mKey);

		return new LoadConfig(getString(R.string.title_notice), "",
				AppConfig.NetWork.URI_FETCH_NOTICE_DETAIL, params);
	}

	@Override
	protected void onPreLoad(Bundle savedInstanceState) {
		super.onPreLoad(savedInstanceState);
		mKey = getIntent().getStringExtra(EXTRA_KEY);
	}

	@Override
	protected void onLoadFinish(Bundle savedInstanceState, JSONObject jsonObject)
			throws Exception {
		// The layout is set only after loading finishes, so the views that initView looks up exist
		// only from this point.
		setContentView(R.layout.activity_notice_detail);
		setLeftTitle(R.string.title_notice);
		initView(jsonObject);
	}

	public void initView(JSONObject jsonObject) throws JSONException {

		// If "data" is missing, a JSONException is thrown here and propagates out of onLoadFinish.
		ComNotice comNotice = JsonUtil.toBean(jsonObject.getJSONObject("data"),
				ComNotice.class);

		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).displayer(new CircleDisplayer()).build();

		mFlagTv = (TextView) findViewById(R.id.flag_tv);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTimeTv = (TextView) findViewById(R.id.time_tv);
		mCoverIv = (ImageView) findViewById(R.id.cover_iv);
		mContentTv = (TextView) findViewById(R.id.content_tv);

		if (TextUtils.isEmpty(comNotice.getCoverUrl())) {
			mCoverIv.setVisibility(View.GONE);
		} else {
			mImageLoader.displayImage(comNotice.getCoverUrl(), mCoverIv,
					mDisplayImageOptions);
		}
		mTimeTv.setText(DateUtil.getDateStr(comNotice.getCreateTime(),
				"yyyy-MM-dd HH:mm"));
		mTitleTv.setText(comNotice.getTitle());
		// A top notice shows the top flag. Otherwise a notice created within the last five days
		// shows "new", and any other notice shows no flag.
		if (comNotice.isTop()) {
			mFlagTv.setVisibility(View.VISIBLE);
			mFlagTv.setText(R.string.flag_top);
			mFlagTv.setBackgroundResource(R.drawable.shape_bg_flag_red);
		} else if (isNew(comNotice.getCreateTime())) {
			mFlagTv.setVisibility(View.VISIBLE);
			mFlagTv.setText(R.string.flag_new);
			mFlagTv.setBackgroundResource(R.drawable.shape_bg_flag_green);
		} else {
			mFlagTv.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(comNotice.getContent())) {
			mContentTv.setText("");
		} else {
			mContentTv.setText(Html.fromHtml(comNotice.getContent()));
		}
	}

	/**
	 * Example: if now is the 10th at noon, the cutoff is the 5th at noon, so a creation time on
	 * the 4th returns false and the flag is hidden.
	 */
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
