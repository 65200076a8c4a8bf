/*
 * TextureView that keeps a chosen width-to-height ratio when measured. setAspectRatio stores the
 * ratio and requests layout, and onMeasure fits the largest box of that ratio inside the given
 * sizes.
 */
package com.sydanix.mobilehrp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 按设定宽高比测量的TextureView(相机预览用)
 */
public class MyTextureView extends TextureView {

	private int mRatioWidth = 0;
	private int mRatioHeight = 0;

	public MyTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(int width, int height) {
		mRatioWidth = width;
		mRatioHeight = height;
		// A new ratio takes effect at the next layout pass.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// A zero in either part means no ratio, so the given size is used as is.
		if (mRatioWidth == 0 || mRatioHeight == 0) {
			setMeasuredDimension(width, height);
		} else if (width < height * mRatioWidth / mRatioHeight) {
			setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
		} else {
			setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
		}
	}
}
