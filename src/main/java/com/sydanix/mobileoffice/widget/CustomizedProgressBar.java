/*
 * Draws a horizontal progress bar: a full-size background rectangle with a filled rectangle over
 * it whose width is the current count's share of the max count. onMeasure stores the width and
 * height that onDraw later uses. The height defaults to 10dp unless it is given exactly. The count
 * changes either at once, capped at the max, or through a ValueAnimator that sets the count and
 * redraws on every frame.
 */
package com.sydanix.mobileoffice.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.sydanix.mobileoffice.R;

public class CustomizedProgressBar extends View {

    /**
     * Both counts are floats, so the division in onDraw gives a fraction rather than an integer
     * quotient; the max starts at 100.
     */
    private float mMaxCount = 100, mCurrentCount;
    private Context mContext;

    /**
     * view mHeight
     */
    private int mHeight;
    /**
     * view mWidth
     */
    private int mWidth;


    public CustomizedProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public CustomizedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomizedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.pg_bg));
        // The background always spans the whole measured area; the fill below is drawn over it
        // from the left edge.
        RectF rectF = new RectF(0, 0, mWidth, mHeight);
        canvas.drawRoundRect(rectF, 0, 0, paint);
        // Example: max 100, current 40 and width 500 give a fraction of 0.4, so the fill ends at
        // 200px.
        float persent = mCurrentCount / mMaxCount;
        rectF = new RectF(0, 0, mWidth * persent, mHeight);
        paint.setColor(getResources().getColor(R.color.pg_pg_bg));
        canvas.drawRoundRect(rectF, 0, 0, paint);


        if(mMaxCount != mCurrentCount){
            rectF = new RectF(mWidth * persent - 0, 0, mWidth * persent, mHeight);
            canvas.drawRect(rectF, paint);
        }

    }

    private int dipToPx(int dpValue) {
        // Adds or subtracts 0.5 before truncating so the result rounds half away from zero.
        // Example: 10dp at density 2.0 gives 20.5, truncated to 20px.
        return (int) (dpValue * this.getContext().getResources().getDisplayMetrics().density
                + (dpValue >= 0 ? 1 : -1) * 0.5f);
    }

    public void setMaxCount(int max) {
        // Takes effect at the next draw; the current count is not re-capped here.
        mMaxCount = max;
    }

    public void setCurrentCount(int currentCount) {
        // Example: with max 100, passing 150 stores 100.
        mCurrentCount = currentCount > mMaxCount ? mMaxCount : currentCount;
        invalidate();
    }

    public void setCurrentCount(int currentCount, long duration) {
        if(duration <= 0){
            setCurrentCount(currentCount);
            return;
        }

        // Unlike the one-argument overload, the target is not capped at the max, and the overshoot
        // interpolator carries the value briefly past the target before it settles.
        ValueAnimator anim = ValueAnimator.ofFloat(mCurrentCount, currentCount);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentCount = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(duration);
        anim.start();
    }

    public float getMaxCount() {
        return mMaxCount;
    }

    public float getCurrentCount() {
        return mCurrentCount;
    }

    /**
     * @param widthMeasureSpec 控件的宽并带有测量模式的值。
     * @param heightMeasureSpec 控件的高并带有测量模式的值。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Saves the size into mWidth and mHeight as well as reporting it, because onDraw reads
        // those fields rather than getWidth and getHeight.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            /** 宽度有限定时，将控件设为给定的宽度值。 */
            this.mWidth = widthSize;
        } else {
            /** 宽度未指定时，将控件宽度设为0。 */
            this.mWidth = 0;
        }

        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            /** 当控件的mHeight值为wrap_content或未指定时，将控件设为10dp。 */
            this.mHeight = dipToPx(10);
        } else {
            this.mHeight = heightSize;
        }

        setMeasuredDimension(this.mWidth, this.mHeight);
    }

}
