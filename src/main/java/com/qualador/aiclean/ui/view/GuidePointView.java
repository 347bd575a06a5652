/*
 * Draws a row of indicator points, as ovals or rectangles, each outlined in white, with the
 * selected one also filled, and lets a tap pick a point. onMeasure takes the point width from the
 * height and sizes the row from the point count. onDraw rebuilds the point rectangles from that
 * width and the view height, and onTouchEvent hit-tests those same rectangles, so taps match the
 * last draw. A new selection only redraws, while a new count or shape also requests a layout.
 */
package com.qualador.aiclean.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualador.aiclean.util.Screen;

import java.util.ArrayList;
import java.util.List;

public class GuidePointView extends View {

    public final static int POINT_TYPE_OVAL = 0;
    public final static int POINT_TYPE_RECT = 1;
    /**
     * Number of points; zero or less draws nothing and measures to zero width.
     */
    int viewCount;
    /**
     * Index of the filled point; a value outside 0..viewCount-1 leaves every point outlined only.
     */
    int selectIndex;
    /**
     * Width of one point, set in onMeasure: the height for ovals, twice the height for rectangles.
     */
    int itemWidth;
    Paint mPaint;
    /**
     * Point bounds in left-to-right order, rebuilt on each draw and read by touch handling.
     */
    List<RectF> mPointPositionList;

    OnGuidePointClickListener mOnGuidePointClickListener;
    int pointType = POINT_TYPE_OVAL;

    public GuidePointView(Context context) {
        this(context, null);
    }

    public GuidePointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuidePointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
        // Layout is requested too because the measured width depends on the count.
        invalidate();
        requestLayout();
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        // Only a redraw is needed, since the size does not depend on the selection.
        invalidate();
    }

    public void setOnGuidePointClickListener(OnGuidePointClickListener onGuidePointClickListener) {
        this.mOnGuidePointClickListener = onGuidePointClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ovals are one point width apart: height 20 and 3 points give itemWidth 20 and width
        // 3*20*2-20 = 100. Rectangles are twice as wide as tall, with half a width between them:
        // height 20 and 3 points give itemWidth 40 and width 3*40+2*40/2 = 160.
        int width = 0;
        if (viewCount > 0) {
            if (pointType == POINT_TYPE_OVAL) {
                itemWidth = MeasureSpec.getSize(heightMeasureSpec);
                width = viewCount * itemWidth * 2 - itemWidth;
            } else {
                itemWidth = MeasureSpec.getSize(heightMeasureSpec) * 2;
                width = viewCount * itemWidth + (viewCount - 1) * itemWidth / 2;
            }
        }
        setMeasuredDimension(width, heightMeasureSpec);
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPositionList = new ArrayList<>();
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift counts as a tap; returning true for every event keeps the gesture
        // on this view so the lift arrives here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < viewCount; i++) {
                // Each point containing the lift position is selected and reported, in index
                // order.
                if (mPointPositionList.get(i).contains(event.getX(), event.getY())) {
                    setSelectIndex(i);
                    if (mOnGuidePointClickListener != null) {
                        mOnGuidePointClickListener.onPointClick(i);
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.STROKE);
        if (viewCount > 0) {
            createPointRectFList();
            for (int i = 0; i < viewCount; i++) {
                // Reset on each pass because a selected point switches the paint to fill.
                mPaint.setStyle(Paint.Style.STROKE);
                drawPoint(canvas, mPointPositionList.get(i));
                if (selectIndex == i) {
                    mPaint.setStyle(Paint.Style.FILL);
                    RectF rectF = mPointPositionList.get(i);
                    // The fill is inset 1.5 dp on every side, so a ring of the outline stays
                    // visible around it.
                    drawPoint(canvas, new RectF(rectF.left + Screen.dip2px(1.5f), rectF.top + Screen.dip2px(1.5f), rectF.right - Screen.dip2px(1.5f), rectF.bottom - Screen.dip2px(1.5f)));
                }
            }
        }
    }

    private void drawPoint(Canvas canvas, RectF rectF) {
        if (pointType == POINT_TYPE_RECT) {
            canvas.drawRect(rectF, mPaint);
        } else {
            canvas.drawOval(rectF, mPaint);
        }
    }

    private void createPointRectFList() {
        mPointPositionList.clear();
        int startPosition = 0;
        for (int i = 0; i < viewCount; i++) {
            if (pointType == POINT_TYPE_OVAL) {
                // Ovals advance by two widths: with itemWidth 20 they start at 0, 40 and 80, and
                // the last ends at the measured 100.
                mPointPositionList.add(new RectF(startPosition, 0, startPosition + itemWidth, getHeight()));
                startPosition = startPosition + itemWidth * 2;
            } else {
                // Rectangles advance by one and a half widths: with itemWidth 40 they start at 0,
                // 60 and 120, and the last ends at the measured 160.
                mPointPositionList.add(new RectF(startPosition, 0, startPosition + itemWidth, getHeight()));
                startPosition = startPosition + itemWidth + itemWidth / 2;
            }
        }
    }


    /**
     * Receives the index of a tapped point after the view has already made it the selected one.
     */
    public interface OnGuidePointClickListener {
        void onPointClick(int selectIndex);
    }
}
