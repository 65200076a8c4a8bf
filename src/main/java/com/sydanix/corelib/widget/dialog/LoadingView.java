/*
 * Shows a centered image and text describing the state of a data load, such as loading, empty,
 * failed or offline, in place of content. The state codes index a table of image and text
 * resources. A click while the recorded state is failed or empty switches back to loading and
 * notifies the matching listener, so the caller can retry. The overloads that take resource ids
 * change the visuals without touching the recorded state, so click handling follows the last
 * code-based call.
 */
package com.sydanix.corelib.widget.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.R;

public class LoadingView extends LinearLayout {
	public static final int STATE_LOADING = 0;
	public static final int STATE_LOAD_EMPTY = 1; 
	public static final int STATE_LOAD_FAIL = 2;
	public static final int STATE_NO_NETWORK = 3;
	public static final int STATE_NONE = 4;
	
	/**
	 * Rows are indexed by state code 0 to 3, with the image first and the text second. STATE_NONE
	 * has no row and is handled before any lookup.
	 */
	private static int[][] LOADING_CONFIG = new int[][]{
		{R.drawable.anim_loading, R.string.loading_data},		// STATE_LOADING
		{R.mipmap.face_nothing, R.string.warn_no_data},	// STATE_LOAD_EMPTY
		{R.mipmap.face_error, R.string.warn_request_fail},		// STATE_LOAD_FAIL
		{R.mipmap.face_error, R.string.warn_check_network},		// STATE_NO_NETWORK

	};
	
	private OnLoadFailClickListener mOnLoadFailClickListener;
	private OnLoadEmptyClickListener mOnLoadEmptyClickListener;
	private ImageView mLoadingIv;
	private TextView mLoadingTv;
	
	private int mState = STATE_LOADING;
	
	public LoadingView(Context context) {
		super(context);
		initViews();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews(){
		removeAllViews();
		setOrientation(LinearLayout.VERTICAL);
		// Takes the platform id android.R.id.empty, the id that list screens such as ListActivity
		// look up for their empty view.
		setId(android.R.id.empty);
		setGravity(Gravity.CENTER);
		
		// image view
		mLoadingIv = new ImageView(getContext());
		LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLoadingIv.setLayoutParams(ivLayoutParams);
		addView(mLoadingIv);
		
		// text view
		mLoadingTv = new TextView(getContext());
		LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLayoutParams.setMargins(20, 20, 20, 20);
		mLoadingTv.setLayoutParams(tvLayoutParams);
		mLoadingTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_30px));
		mLoadingTv.setTextColor(getResources().getColor(R.color.loading_text));
		addView(mLoadingTv);
		
		// Starts by showing the loading row of the table.
		setLoadingState(STATE_LOADING);
		
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// STATE_NO_NETWORK passes this check but has no listener, so a click in that state
				// does nothing.
				if(mState == STATE_LOAD_FAIL || mState == STATE_NO_NETWORK || mState == STATE_LOAD_EMPTY){
					if (mState == STATE_LOAD_FAIL && mOnLoadFailClickListener != null) {
						// The state switches to loading before the callback runs, which also keeps
						// the empty check below from firing on the same click.
						setLoadingState(STATE_LOADING);
						mOnLoadFailClickListener.onClick();
					}
					if (mState == STATE_LOAD_EMPTY && mOnLoadEmptyClickListener != null) {
						setLoadingState(STATE_LOADING);
						mOnLoadEmptyClickListener.onClick();
					}
				}
			}
		});
		
	}
	
	public void setLoadingState(int state) {
		// STATE_NONE clears the image and text but leaves mState as it was; codes outside 0 to 4
		// are ignored.
		if(STATE_NONE == state){
			mLoadingIv.setImageDrawable(null);
			mLoadingTv.setText("");
		}else if(state >= STATE_LOADING && state <= STATE_NO_NETWORK){
			mState = state;
			mLoadingIv.setImageResource(LOADING_CONFIG[state][0]);
			Drawable drawable = mLoadingIv.getDrawable();
			if (drawable instanceof AnimationDrawable) {
				((AnimationDrawable) drawable).start();
			}
			mLoadingTv.setText(LOADING_CONFIG[state][1]);
		}
	}
	
	public void setLoadingState(int resId, int tvId) {
		setLoadingState(resId, getResources().getString(tvId));
	}
	
	/**
	 * Sets any drawable and text directly, while mState keeps its last value.
	 */
	public void setLoadingState(int resId, String text) {
		Drawable drawable = getResources().getDrawable(resId);
		mLoadingIv.setImageDrawable(drawable);
		if(drawable instanceof AnimationDrawable){
			((AnimationDrawable)drawable).start();
		}
		mLoadingTv.setText(text);
	}
	
	public void setLoadingState(String code, int textId){
		setLoadingState(code, getResources().getString(textId));
	}
	
	public void setLoadingState(String code, String text) {
		// Parses the code as a decimal number, so a non-numeric code throws NumberFormatException.
		// The given text replaces the table's text, while the image still comes from the table.
		int state = Integer.valueOf(code);
		if(STATE_NONE == state){
			mLoadingIv.setImageDrawable(null);
			mLoadingTv.setText("");
		}else if(state >= STATE_LOADING && state <= STATE_NO_NETWORK){
			mState = state;
			mLoadingIv.setImageResource(LOADING_CONFIG[state][0]);
			Drawable drawable = mLoadingIv.getDrawable();
			if (drawable instanceof AnimationDrawable) {
				((AnimationDrawable) drawable).start();
			}
			mLoadingTv.setText(text);
		}
	}

	public OnLoadFailClickListener getOnLoadFailClickListener() {
		return mOnLoadFailClickListener;
	}

	public void setOnLoadFailClickListener(OnLoadFailClickListener mListener) {
		this.mOnLoadFailClickListener = mListener;
	}
	
	public void setOnLoadEmptyClickListener(OnLoadEmptyClickListener mListener) {
		this.mOnLoadEmptyClickListener = mListener;
	}

	public interface OnLoadFailClickListener {
		void onClick();
	}
	
	public interface OnLoadEmptyClickListener {
		void onClick();
	}
}
