/*
 * Draws a ring whose arc follows an integer progress from 0 (nothing) to 100 (a full circle),
 * starting at the top. Stroke widths and colours come through setters that each trigger a redraw,
 * and setProgress animates the drawn value toward its target.
 */
package com.sydanix.mobileoffice.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：底环加按进度（0-100）画出的进度弧，从顶部顺时针
 */
public class CircularProgressView extends View {

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();
    private int mProgress;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackPaint.setStyle(Paint.Style.STROKE);
        mProgPaint.setStyle(Paint.Style.STROKE);
        mProgPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The square is inset by the wider stroke so neither ring is clipped, since strokes
        // straddle the path by half their width on each side.
        float stroke = Math.max(mBackPaint.getStrokeWidth(), mProgPaint.getStrokeWidth());
        // Example: in a 200 by 150 view with strokes 10 and 6, size is 140, and the square sits at
        // left 30 and top 5.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mRectF.set(left, top, left + size, top + size);
        canvas.drawArc(mRectF, 0, 360, false, mBackPaint);
        // -90 degrees is the top of the circle, and the sweep grows clockwise, so progress 25
        // sweeps 90 degrees, a quarter ring.
        canvas.drawArc(mRectF, -90, 360 * mProgress / 100f, false, mProgPaint);
    }

    public void setBackWidth(int width) {
        mBackPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setProgWidth(int width) {
        mProgPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * @param colorRes 颜色资源 ID
     */
    public void setBackColor(int colorRes) {
        mBackPaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    /**
     * @param colorRes 颜色资源 ID
     */
    public void setProgColor(int colorRes) {
        mProgPaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    /**
     * 以动画从当前进度走到 progress
     */
    public void setProgress(int progress, long animTime) {
        // The animation starts from the value currently stored, before it is replaced below.
        ValueAnimator animator = ValueAnimator.ofInt(mProgress, progress);
        animator.setDuration(animTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        // The target is stored before the animation starts. Update frames then overwrite it with
        // intermediate values until the last frame sets it to progress again.
        mProgress = progress;
        animator.start();
    }
}
