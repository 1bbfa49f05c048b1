// Stand-in for ExTextView (com.lcodecore.extextview.ExpandTextView): text shown collapsed to a few lines, expanded and collapsed again by a tap.
package com.lcodecore.extextview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Collapsed, the text shows at most the layout's {@code android:maxLines} lines (3 when the
 * layout sets none) ending in an ellipsis; a tap shows it whole, the next tap collapses it again.
 * Taps change nothing when the text fits the collapsed lines. Each change is reported to the
 * listener: first the new state, then the view with the new state.
 */
public class ExpandTextView extends TextView implements View.OnClickListener {

    private static final int DEFAULT_COLLAPSED_LINES = 3;

    private final int mMaxCollapsedLines;
    private boolean mCollapsed = true;
    private OnExpandStateChangeListener mListener;

    public ExpandTextView(Context context) {
        super(context);
        mMaxCollapsedLines = init();
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxCollapsedLines = init();
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxCollapsedLines = init();
    }

    /** Collapses the text and listens to taps; returns the collapsed line count. */
    private int init() {
        int maxLines = getMaxLines();
        int collapsedLines = maxLines > 0 && maxLines < Integer.MAX_VALUE ? maxLines : DEFAULT_COLLAPSED_LINES;
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(collapsedLines);
        setClickable(true);
        setOnClickListener(this);
        return collapsedLines;
    }

    @Override
    public void onClick(View v) {
        if (mCollapsed && getLayout() != null && getLineCount() <= mMaxCollapsedLines
                && getLayout().getEllipsisCount(getLineCount() - 1) == 0) {
            return;
        }
        mCollapsed = !mCollapsed;
        setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
        if (mListener != null) {
            mListener.onExpandStateChanged(!mCollapsed);
            mListener.onExpandStateChanged(this, !mCollapsed);
        }
    }

    public void setOnExpandStateChangeListener(@Nullable OnExpandStateChangeListener listener) {
        mListener = listener;
    }

    public interface OnExpandStateChangeListener {
        /** The text was expanded (true) or collapsed (false). */
        void onExpandStateChanged(boolean isExpanded);

        /** Same change, with the view that changed. */
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }
}
