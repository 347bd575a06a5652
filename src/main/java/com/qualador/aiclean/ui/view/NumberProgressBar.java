/*
 * Custom view whose only state is a clamped percentage. setProgress stores it and asks for a
 * redraw, and onDraw lays out the reached line, the label and the unreached line across the width
 * inside the padding.
 */
package com.qualador.aiclean.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.qualador.aiclean.util.Screen;

/**
 * A horizontal bar with its percentage written where the reached part ends.
 */
public class NumberProgressBar extends View {
    private static final int REACHED_COLOR = Color.parseColor("#2982FC");
    private static final int UNREACHED_COLOR = Color.parseColor("#CCCCCC");

    private int mProgress;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarPaint.setStrokeWidth(Screen.dip2px(2));
        mTextPaint.setColor(REACHED_COLOR);
        mTextPaint.setTextSize(Screen.dip2px(12));
    }

    /**
     * 0 to 100; values outside are clamped.
     */
    public void setProgress(int progress) {
        // Clamped: 130 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = mProgress + "%";
        float textWidth = mTextPaint.measureText(text);
        float gap = Screen.dip2px(4);
        // The bar length excludes the label and a gap on each side so the label always fits. For
        // example, 300 px inside the padding with a 40 px label and 10 px gaps leaves 240 px.
        float barWidth = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - gap * 2;
        float centerY = getHeight() / 2f;
        // At 50 % with that 240 px bar, the reached part ends 120 px after the left padding.
        float reachedEnd = getPaddingLeft() + barWidth * mProgress / 100f;

        mBarPaint.setColor(REACHED_COLOR);
        canvas.drawLine(getPaddingLeft(), centerY, reachedEnd, centerY, mBarPaint);
        // Shifting the baseline by half of descent plus ascent centres the text vertically on the
        // line.
        canvas.drawText(text, reachedEnd + gap, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        mBarPaint.setColor(UNREACHED_COLOR);
        // The unreached part starts after the label and both gaps. At 100 % it starts exactly at
        // the right padding and has no length.
        canvas.drawLine(reachedEnd + textWidth + gap * 2, centerY, getWidth() - getPaddingRight(), centerY, mBarPaint);
    }
}
