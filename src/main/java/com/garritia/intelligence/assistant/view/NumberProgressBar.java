/*
 * Draws a horizontal progress bar as three parts from left to right: a reached segment, a percent
 * label and an unreached segment. The constructor reads every size, color and the label's
 * visibility once from styled attributes, falling back to the default style for anything not set.
 * After that only the current progress changes, through setProgress, which requests a redraw.
 * onMeasure makes the view as tall as the tallest of the label and the two bars. onDraw splits the
 * width left between the paddings among the three parts.
 */
package com.garritia.intelligence.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garritia.intelligence.assistant.R;

/**
 * A horizontal bar: the reached part, the percent text, then the unreached part. Its look comes
 * from R.styleable.NumberProgressBar, with R.style.NumberProgressBar_Default for what is not set.
 */
public class NumberProgressBar extends View {

    /**
     * The visibility attribute shows the label only when it equals this value; any other value
     * hides it.
     */
    private static final int TEXT_VISIBLE = 0;

    private int mCurrentProgress;
    private final int mMaxProgress;
    private final float mReachedBarHeight;
    private final float mUnreachedBarHeight;
    private final float mTextOffset;
    private final boolean mTextVisible;
    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar,
                0, R.style.NumberProgressBar_Default);
        mCurrentProgress = a.getInt(R.styleable.NumberProgressBar_progress_current, 0);
        mMaxProgress = a.getInt(R.styleable.NumberProgressBar_progress_max, 100);
        mReachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, 0);
        mUnreachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, 0);
        mTextOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, 0);
        mTextVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, TEXT_VISIBLE) == TEXT_VISIBLE;
        mReachedPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_reached_color, 0));
        mUnreachedPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, 0));
        mTextPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_text_color, 0));
        mTextPaint.setTextSize(a.getDimension(R.styleable.NumberProgressBar_progress_text_size, 0));
        a.recycle();
    }

    public void setProgress(int progress) {
        mCurrentProgress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Label height runs from ascent to descent; a hidden label adds nothing to the height.
        float textHeight = mTextVisible ? mTextPaint.descent() - mTextPaint.ascent() : 0;
        // Example: a 12.4 px label, 2 px bars and 4 px padding at top and bottom give ceil(12.4) +
        // 8 = 21.
        int height = (int) Math.ceil(Math.max(textHeight, Math.max(mReachedBarHeight, mUnreachedBarHeight)))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer arithmetic truncates: 37 of 200 gives 3700 / 200 = 18%. The max must not be
        // zero, since it is used as a divisor here.
        String text = mCurrentProgress * 100 / mMaxProgress + "%";
        // The label slot includes the offset on both sides, and is zero when the label is hidden,
        // so the bars then take the whole width.
        float textWidth = mTextVisible ? mTextPaint.measureText(text) + 2 * mTextOffset : 0;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // Only the width left after the label slot is scaled, so at full progress the label ends
        // at the right edge. Example: 400 px, no padding, a 40 px slot and 50 of 100 give 360 * 50
        // / 100 = 180.
        float reachedEnd = left + (right - left - textWidth) * mCurrentProgress / mMaxProgress;
        // At zero or negative progress no reached segment is drawn.
        if (mCurrentProgress > 0) {
            canvas.drawRect(left, centerY - mReachedBarHeight / 2, reachedEnd,
                    centerY + mReachedBarHeight / 2, mReachedPaint);
        }
        if (mTextVisible) {
            // The baseline moves so that the text's vertical middle sits on centerY; ascent is
            // negative, so half of descent plus ascent is the offset from the baseline to the
            // text's middle.
            canvas.drawText(text, reachedEnd + mTextOffset,
                    centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
        // The unreached segment starts after the label slot and is drawn only while some width is
        // left before the right padding.
        if (reachedEnd + textWidth < right) {
            canvas.drawRect(reachedEnd + textWidth, centerY - mUnreachedBarHeight / 2, right,
                    centerY + mUnreachedBarHeight / 2, mUnreachedPaint);
        }
    }
}
