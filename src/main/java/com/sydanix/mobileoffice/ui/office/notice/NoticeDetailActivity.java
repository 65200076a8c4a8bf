/*
 * Displays one notice that arrives as a serializable ComNotice in the EXTRA_NOTICE intent extra.
 * It shows a circular cover image, hidden when there is no URL, along with the formatted creation
 * time, the title and HTML-rendered content. The flag view is always hidden on this screen.
 */
package com.sydanix.mobileoffice.ui.office.notice;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.ComNotice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NoticeDetailActivity extends BaseActivity {

	public static final String EXTRA_NOTICE = "notice";
	// UI
	private ImageView mCoverIv;
	private TextView mFlagTv;
	private TextView mTimeTv;
	private TextView mTitleTv;
	private TextView mContentTv;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mDisplayImageOptions;

	private ComNotice mComNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The extra must be present, because initView dereferences mComNotice without a null
		// check.
		mComNotice = (ComNotice) getIntent().getSerializableExtra(EXTRA_NOTICE);
		setContentView(R.layout.activity_notice_detail);
		setLeftTitle(R.string.title_detail);
		initView();
	}

	private void initView() {

		// The cover is drawn through CircleDisplayer and cached on disk; no placeholder is set for
		// a failed load.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).displayer(new CircleDisplayer()).build();

		mFlagTv = (TextView) findViewById(R.id.flag_tv);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTimeTv = (TextView) findViewById(R.id.time_tv);
		mCoverIv = (ImageView) findViewById(R.id.cover_iv);
		mContentTv = (TextView) findViewById(R.id.content_tv);

		if (TextUtils.isEmpty(mComNotice.getCoverUrl())) {
			mCoverIv.setVisibility(View.GONE);
		} else {
			mImageLoader.displayImage(mComNotice.getCoverUrl(), mCoverIv,
					mDisplayImageOptions);
		}
		mTimeTv.setText(DateUtil.getDateStr(mComNotice.getCreateTime(),
				"yyyy-MM-dd HH:mm"));
		mTitleTv.setText(mComNotice.getTitle());
		mFlagTv.setVisibility(View.GONE);
		// Null or empty content yields blank text instead of being passed to Html.fromHtml.
		if (TextUtils.isEmpty(mComNotice.getContent())) {
			mContentTv.setText("");
		} else {
			mContentTv.setText(Html.fromHtml(mComNotice.getContent()));
		}
	}

	/**
	 * Returns true when time is later than now minus five calendar days, the same cutoff as
	 * NoticeAdapter.isNew.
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
