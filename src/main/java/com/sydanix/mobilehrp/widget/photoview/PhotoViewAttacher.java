/*
 * Adds pinch zoom and one-finger panning to an ImageView by driving its image matrix. The attacher
 * installs itself as the view's touch listener and keeps one cumulative Matrix. Scale gestures and
 * drags each add to that matrix and reapply it. cleanup detaches the listener.
 */
package com.sydanix.mobilehrp.widget.photoview;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上双指缩放和单指拖动
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	private ImageView mImageView;
	/**
	 * Starts as identity, so with MATRIX scaling the image first draws at its natural size in the
	 * top-left corner.
	 */
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scaling is about the fingers' midpoint and compounds on every event.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				mImageView.setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event goes to the scale detector first, so it can track the pinch.
		mScaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastX = event.getX();
			mLastY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
			mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			mImageView.setImageMatrix(mMatrix);
			mLastX = event.getX();
			mLastY = event.getY();
		}
		// Returning true takes every touch, so the image view's own click handling does not run.
		return true;
	}

	public void cleanup() {
		mImageView.setOnTouchListener(null);
		mImageView = null;
	}
}
