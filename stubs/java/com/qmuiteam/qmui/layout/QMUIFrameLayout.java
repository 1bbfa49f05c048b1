// Stand-in for QMUI (com.qmuiteam.qmui.layout.QMUIFrameLayout): a FrameLayout clipped to rounded corners, with an optional border.
package com.qmuiteam.qmui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * Children are clipped to a rounded rectangle of the set radius (through the view outline), and a
 * border of the set width and colour is drawn along its edge over the children.
 */
public class QMUIFrameLayout extends FrameLayout {

    private int mRadius;
    private int mBorderWidth;
    private int mBorderColor;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBorderRect = new RectF();

    public QMUIFrameLayout(Context context) {
        this(context, null);
    }

    public QMUIFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QMUIFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
            }
        });
    }

    public void setRadius(int radius) {
        mRadius = radius;
        setClipToOutline(radius > 0);
        invalidateOutline();
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mBorderWidth > 0) {
            float half = mBorderWidth / 2f;
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mBorderPaint.setColor(mBorderColor);
            mBorderRect.set(half, half, getWidth() - half, getHeight() - half);
            canvas.drawRoundRect(mBorderRect, mRadius, mRadius, mBorderPaint);
        }
    }
}
