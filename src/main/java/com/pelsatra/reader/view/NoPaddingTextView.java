/*
 * Removes the font's extra space above and below a single-line TextView in two ways. Font padding
 * is turned off at construction. If padding is later turned back on, the measured height shrinks
 * and drawing shifts up by the same font-metric gaps. Measuring and drawing share one
 * FontMetricsInt field, refilled from the current paint each time, so the trim always matches the
 * current text size.
 */
package com.pelsatra.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView without the font's extra space above and below the glyphs, so big numbers sit tight
 * against the views around them.
 */
public class NoPaddingTextView extends AppCompatTextView {

    private final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

    public NoPaddingTextView(Context context) {
        this(context, null);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The trim applies only to single-line text whose height the parent did not fix; an
        // EXACTLY height is kept as given.
        if (getIncludeFontPadding() && getLineCount() == 1
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            getPaint().getFontMetricsInt(fontMetrics);
            // ascent and top are negative, and bottom and descent positive. For example, top -40,
            // ascent -35, descent 9 and bottom 11 give 5 + 2 = 7 px removed, and max keeps the
            // height from going below 0.
            int trim = (fontMetrics.ascent - fontMetrics.top) + (fontMetrics.bottom - fontMetrics.descent);
            int height = Math.max(0, getMeasuredHeight() - trim);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getIncludeFontPadding() && getLineCount() == 1 && getLayout() != null) {
            getPaint().getFontMetricsInt(fontMetrics);
            canvas.save();
            // Moving up by the top gap (5 px in the example above) fits the glyphs into the
            // shortened height. save and restore keep the shift from reaching later drawing.
            canvas.translate(0, -(fontMetrics.ascent - fontMetrics.top));
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
