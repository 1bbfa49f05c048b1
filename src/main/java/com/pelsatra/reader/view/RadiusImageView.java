package com.pelsatra.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.pelsatra.reader.R;

/**
 * ImageView with rounded corners (each corner its own radius) or cut to a circle. With
 * setImageColor it shows a plain shape of that colour instead of the image (banner dots).
 */
public class RadiusImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] radii = new float[8];
    private boolean circle;
    private boolean useColor;

    public RadiusImageView(Context context) {
        this(context, null);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadiusImageView);
            int radius = a.getDimensionPixelSize(R.styleable.RadiusImageView_riv_radius, 0);
            circle = a.getBoolean(R.styleable.RadiusImageView_riv_circle, false);
            a.recycle();
            setCornerRadius(radius, radius, radius, radius);
        }
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
        invalidate();
    }

    /** Radii of the left-top, right-top, right-bottom and left-bottom corners, in pixels. */
    public void setCornerRadius(int leftTop, int rightTop, int rightBottom, int leftBottom) {
        radii[0] = radii[1] = leftTop;
        radii[2] = radii[3] = rightTop;
        radii[4] = radii[5] = rightBottom;
        radii[6] = radii[7] = leftBottom;
        invalidate();
    }

    /** Shows a plain shape of this colour (ARGB). */
    public void setImageColor(int color) {
        colorPaint.setColor(color);
        useColor = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (circle) {
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        }
        if (useColor) {
            canvas.drawPath(clipPath, colorPaint);
            return;
        }
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
