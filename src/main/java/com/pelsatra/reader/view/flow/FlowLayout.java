/*
 * Measures and places children in rows: each child follows the previous one after a fixed gap and
 * starts a new row when it would pass the content width. onMeasure and onLayout repeat the same
 * wrapping rule and must stay in step, or children land outside the measured height. setAdapter
 * rebuilds every child from the adapter.
 */
package com.pelsatra.reader.view.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelsatra.reader.util.DisplayUtil;

/**
 * Lays its children out left to right, wrapping to a new line when a child does not fit (search
 * word tags). The children come from a FlowAdapter.
 */
public class FlowLayout extends ViewGroup {

    /**
     * This is the gap in pixels between items on a row; verticalSpacing is the gap between rows.
     */
    private final int horizontalSpacing = DisplayUtil.dp2px(10);
    private final int verticalSpacing = DisplayUtil.dp2px(10);
    private FlowAdapter adapter;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FlowAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(this, i);
                // Null views from the adapter are skipped, so child indexes can differ from
                // adapter positions.
                if (child != null) {
                    addView(child);
                }
            }
        }
        requestLayout();
    }

    public FlowAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an unspecified width nothing wraps, and the layout is as wide as its single row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A child that is first on its row never wraps, even when it is wider than the row.
            // For example, with width 300 and a gap of 10, children 100 wide sit at x 0 and 110; a
            // third one would end at 320, so it starts a new row.
            if (!unbounded && x > 0 && x + w > maxWidth) {
                height += lineHeight + verticalSpacing;
                x = 0;
                lineHeight = 0;
            }
            x += w + horizontalSpacing;
            // Subtracting the gap leaves out the one after a row's last child.
            widest = Math.max(widest, x - horizontalSpacing);
            lineHeight = Math.max(lineHeight, h);
        }
        height += lineHeight;
        // When the width is bounded, the measured width is the full available width, not the
        // widest row.
        int width = unbounded ? widest : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // This is the same rule as in onMeasure, with x counted from the left padding and
            // maxRight as the content's right edge.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
