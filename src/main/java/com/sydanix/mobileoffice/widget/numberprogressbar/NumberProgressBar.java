/*
 * Draws a thin reached bar, the percentage text right after it, and a thinner unreached bar
 * filling the rest, with max fixed at 100.
 */
package com.sydanix.mobileoffice.widget.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar with the percentage drawn after the reached part.
 */
public class NumberProgressBar extends View {

    private int mMax = 100;
    private int mProgress;
    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mReachedPaint.setColor(Color.rgb(66, 145, 241));
        mUnreachedPaint.setColor(Color.rgb(204, 204, 204));
        mTextPaint.setColor(Color.rgb(66, 145, 241));
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer percent; for example, progress 37 of max 100 shows "37%".
        String text = mProgress * 100 / mMax + "%";
        float textWidth = mTextPaint.measureText(text);
        // Text width is taken off the bar length so the label still fits inside the padding at
        // 100%.
        float barWidth = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        // Example: 300 px of width between paddings and 30 px of text leave barWidth 270, so at
        // progress 50 the reached part is 135 px and the label starts there.
        float reached = barWidth * mProgress / mMax;
        float centerY = getHeight() / 2f;
        float left = getPaddingLeft();
        canvas.drawRect(left, centerY - 2, left + reached, centerY + 2, mReachedPaint);
        // Shifting by half of descent plus ascent centres the text vertically on centerY.
        canvas.drawText(text, left + reached, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        // The unreached part starts after the label, so the text sits in a gap in the line.
        canvas.drawRect(left + reached + textWidth, centerY - 1, left + barWidth + textWidth, centerY + 1, mUnreachedPaint);
    }

    public void setProgress(int progress) {
        // Values outside 0 to mMax are ignored and the last progress stays.
        if (progress <= mMax && progress >= 0) {
            mProgress = progress;
            invalidate();
        }
    }
}
