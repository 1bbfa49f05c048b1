/*
 * Shows an end-side clear mark only while the field is focused and holds text, draws a label over
 * that mark and empties the text when the mark is tapped. updateClearMark is the only place that
 * sets the end drawable, and onDraw and onTouchEvent both act only when it is there. An internal
 * TextWatcher refreshes the mark on each change, then forwards every callback to the one listener
 * from setOnTextChangeListener.
 */
package com.pelsatra.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelsatra.reader.R;

/**
 * EditText with a clear mark at its end while it holds text (tapping the mark empties it), and
 * one text watcher set through setOnTextChangeListener. The placeholder mark carries the word 清除.
 */
public class PowerEditText extends AppCompatEditText {

    private Drawable clearDrawable;
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is a single slot: setting a listener replaces the previous one, and null stops the
     * forwarding.
     */
    private TextWatcher textChangeListener;

    public PowerEditText(Context context) {
        this(context, null);
    }

    public PowerEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PowerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = ContextCompat.getDrawable(context, R.drawable.common_edit_clear);
        if (clearDrawable != null) {
            // Bounds are set by hand because setCompoundDrawables uses the drawable's own bounds.
            // The label size is half the drawable's height.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
            wordPaint.setTextSize(clearDrawable.getIntrinsicHeight() * 0.5f);
        }
        wordPaint.setColor(ContextCompat.getColor(context, R.color.common_text_dark));
        wordPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textChangeListener != null) {
                    textChangeListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The mark is refreshed before the caller's listener runs, so that listener
                // already sees the new end drawable.
                updateClearMark();
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    textChangeListener.afterTextChanged(s);
                }
            }
        });
        // This uses the view's one focus-change slot. A caller that sets its own focus listener
        // replaces this one, and the mark then stops following focus.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                updateClearMark();
            }
        });
        updateClearMark();
    }

    public void setOnTextChangeListener(TextWatcher listener) {
        this.textChangeListener = listener;
    }

    private void updateClearMark() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        // Only the end slot changes; the start, top and bottom drawables are kept.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable end = getCompoundDrawables()[2];
        if (end != null) {
            // This is the centre of the end drawable, offset by the scroll because the canvas uses
            // scrolled coordinates. For example, width 400, right padding 20 and a drawable 40
            // wide give x = 400 - 20 - 20 = 360.
            float x = getScrollX() + getWidth() - getPaddingRight() - end.getBounds().width() / 2f;
            float y = getScrollY() + getHeight() / 2f + wordPaint.getTextSize() / 3;
            canvas.drawText(getContext().getString(R.string.common_clear), x, y, wordPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawables()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - end.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
