/*
 * Shows a loading dialog, built in code at construction, with an image above or beside a line of
 * text; the back key does not close it. show records the start time and clears the dismissed and
 * canceled flags. When a minimum display time is set, dismiss and cancel each schedule at most one
 * delayed close per show, through a Handler, once that time has passed since show. Setters return
 * this so they can be chained after the constructor.
 */
package com.sydanix.corelib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.R;

public class LoadingDialog extends Dialog {
	public static final int LOADING_MODE_VERTICAL = 0;
	public static final int LOADING_MODE_HORIZONTAL = 1;
	
	/**
	 * Any negative minimum time switches the delay off, so dismiss and cancel close at once.
	 */
	public static final long LOADING_MIN_TIME_NONE = 		-1l;
	public static final long LOADING_MIN_TIME_SHORT = 		1000l;
	public static final long LOADING_MIN_TIME_MIDDLE = 	3000l;
	public static final long LOADING_MIN_TIME_LONG = 		5000l;
	
	private int mMode = LOADING_MODE_VERTICAL;
	private LinearLayout mLoadingContainer;
	private ImageView mLoadingIv;
	private TextView mLoadingTv;
	private long mLodingMinTime = LOADING_MIN_TIME_NONE;
	
	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		initViews();
	}

	/**
	 * mMode still holds its initial vertical value here, so the first layout is always vertical;
	 * setLoadingMode changes it afterwards.
	 */
	private void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent window background, so only the container's own background drawable shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		// container
		mLoadingContainer = new LinearLayout(getContext());
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if(mMode == LOADING_MODE_VERTICAL){
			mLoadingContainer.setOrientation(LinearLayout.VERTICAL);
		}else{
			mLoadingContainer.setOrientation(LinearLayout.HORIZONTAL);
		}
		mLoadingContainer.setLayoutParams(lParams);
		mLoadingContainer.setGravity(Gravity.CENTER);
		
		// image view
		mLoadingIv = new ImageView(getContext());
		LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ivLayoutParams.setMargins(0, 10, 0, 0);
		mLoadingIv.setLayoutParams(ivLayoutParams);
		// Runs after mLoadingIv is created, because setLoadingDrawable writes to it.
		setLoadingDrawable(getContext().getResources().getDrawable(R.drawable.anim_freshing));
		mLoadingContainer.addView(mLoadingIv);
		
		// text view
		mLoadingTv = new TextView(getContext());
		LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLoadingTv.setLayoutParams(tvLayoutParams);
		mLoadingTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textsize_32px));
		mLoadingTv.setTextColor(Color.parseColor("#FFFFFF"));
		mLoadingTv.setPadding(20, 15, 20, 15);
		mLoadingTv.setText(R.string.loading_processing);
		mLoadingContainer.addView(mLoadingTv);
		
		mLoadingContainer.setBackgroundResource(R.drawable.shape_loading_background);
		setContentView(mLoadingContainer);
		// Neither the back key nor a touch outside closes the dialog; closing is left to dismiss
		// and cancel calls.
		setCancelable(false);
	}
	
	public ImageView getLoadingImageView() {
		return mLoadingIv;
	}
	
	public TextView getLoadingTextView() {
		return mLoadingTv;
	}
	
	public LoadingDialog setLoadingDrawable(Drawable drawable) {
		mLoadingIv.setImageDrawable(drawable);
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
		return this;
	}
	
	public LoadingDialog setLoadingText(String text) {
		mLoadingTv.setText(text);
		return this;
	}
	
	public LoadingDialog setLoadingMode(int mode) {
		mMode = mode;
		if(mMode == LOADING_MODE_VERTICAL){
			mLoadingContainer.setOrientation(LinearLayout.VERTICAL);
		}else{
			mLoadingContainer.setOrientation(LinearLayout.HORIZONTAL);
		}
		return this;
	}
	
	/**
	 * 设置LoadingDialog显示的最短时间，避免显示时间太短（类似闪屏）。
	 * <p>
	 * 在此时间内调用dismiss/cancel，会延迟到最短时间结束后才真正关闭。
	 * </p>
	 * @param minTime
	 * 			最短显示时间（ms），小于0表示不限制
	 * @return this
	 */
	public LoadingDialog setLoadingMinTime(long minTime) {
		mLodingMinTime = minTime;
		return this;
	}
	
	private long startTime = 0l;
	/**
	 * Created on the thread that builds the dialog, so the delayed close runs on that thread's
	 * Looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Stops a second delayed dismiss from being scheduled; only show resets it.
	 */
	private boolean dimessed = false;
	private boolean canceled = false;
	
	@Override
	public void show() {
		startTime = System.currentTimeMillis();
		dimessed = false;
		canceled = false;
		super.show();
	}

	@Override
	public void dismiss() {
		if(mLodingMinTime < 0) {
			super.dismiss();
			return;
		}
		if(dimessed) {
			return;
		}
		dimessed = true;
		
		long stopTime = System.currentTimeMillis();
		// Worked example: with a minimum time of 3000 ms, a dismiss 1200 ms after show gives a
		// delay of 1800 ms. A dismiss after 4000 ms gives -1000, which is clamped to 0. The upper
		// clamp only acts when the clock reads earlier than startTime.
		long delay = mLodingMinTime - (stopTime - startTime);
		if(delay < 0) delay = 0;
		else if(delay > mLodingMinTime) delay = mLodingMinTime;
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				LoadingDialog.super.dismiss();
			}
		}, delay);
	}

	@Override
	public void cancel() {
		if(mLodingMinTime < 0) {
			super.cancel();
			return;
		}
		if(canceled) {
			return;
		}
		canceled = true;
		
		long stopTime = System.currentTimeMillis();
		// Same delay rule as dismiss, but tracked by its own flag. So a dismiss and a cancel in
		// one showing can each schedule a close.
		long delay = mLodingMinTime - (stopTime - startTime);
		if(delay < 0) delay = 0;
		else if(delay > mLodingMinTime) delay = mLodingMinTime;
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				LoadingDialog.super.cancel();
			}
		}, delay);
	}
}
