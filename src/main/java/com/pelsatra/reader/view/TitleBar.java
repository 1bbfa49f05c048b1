/*
 * Inflates a fixed layout into itself and offers setters for the left back and close buttons, the
 * centred title, the right icon with its label word or a right text, and the bottom divider. Each
 * setter acts on a view looked up once in the constructor, so the layout needs all eight ids.
 */
package com.pelsatra.reader.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsatra.reader.R;

/**
 * Title bar of the base screens (common.BaseActivity.mTitleBar): back arrow and a close "X" on the
 * left, the title in the middle, an icon or a text on the right and a bottom divider.
 */
public class TitleBar extends RelativeLayout {

    private ImageView mLeftImageView;
    private ImageView mLeftXView;
    private TextView mMiddleTextView;
    private View mRightLayout;
    private ImageView mRightImageView;
    private TextView mRightWord;
    private TextView mRightTextView;
    private View mDivider;

    public TitleBar(@NonNull Context context) {
        this(context, null);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the inflated children sit directly in this RelativeLayout, which
        // is why the findViewById calls below find them on this view.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        mLeftImageView = findViewById(R.id.TitleBarLeft);
        mLeftXView = findViewById(R.id.TitleBarLeftX);
        mMiddleTextView = findViewById(R.id.TitleBarMiddle);
        mRightLayout = findViewById(R.id.TitleBarRight);
        mRightImageView = findViewById(R.id.TitleBarRightImage);
        mRightWord = findViewById(R.id.TitleBarRightWord);
        mRightTextView = findViewById(R.id.TitleBarRightText);
        mDivider = findViewById(R.id.TitleBarDivider);
    }

    public void setLeftImageViewOnClickListener(View.OnClickListener listener) {
        mLeftImageView.setOnClickListener(listener);
    }

    public void setLeftXVisible(boolean visible) {
        // The close button uses GONE, so it takes no space while hidden.
        mLeftXView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftXViewOnClickListener(View.OnClickListener listener) {
        mLeftXView.setOnClickListener(listener);
    }

    public void setMiddleText(String text) {
        mMiddleTextView.setText(text);
    }

    public void setMiddleVisible(boolean visible) {
        // INVISIBLE keeps the title's space in the layout, unlike the GONE used by the other hide
        // setters.
        mMiddleTextView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public TextView getMiddleTextView() {
        return mMiddleTextView;
    }

    public ImageView getRightImageView() {
        return mRightImageView;
    }

    public void setRightImageResource(@DrawableRes int resId) {
        // Any resource other than ic_feed_back gets the share word, so any new icon would be
        // labelled share.
        mRightImageView.setImageResource(resId);
        // the word on the placeholder image: feedback or share
        mRightWord.setText(resId == R.drawable.ic_feed_back ? R.string.common_feedback : R.string.common_share);
    }

    public void setRightImageVisible(boolean visible) {
        mRightImageView.setVisibility(visible ? VISIBLE : GONE);
        // The label word always follows the icon's visibility.
        mRightWord.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightImageViewOnClickListener(View.OnClickListener listener) {
        mRightImageView.setOnClickListener(listener);
    }

    /** Shows the right text (in place of the icon). */
    public void setRightText(String text) {
        mRightTextView.setText(text);
        mRightTextView.setVisibility(VISIBLE);
        // This hides the icon and its word. Nothing here hides the text again, so a later
        // setRightImageVisible(true) shows the icon and the text together.
        setRightImageVisible(false);
    }

    public void setRightTextViewOnClickListener(View.OnClickListener listener) {
        mRightTextView.setOnClickListener(listener);
    }

    /** Shows or hides the whole right part (icon and text). */
    public void setRightVisible(boolean visible) {
        // Hides the whole right container but keeps its space, whatever the icon and text inside
        // it are set to.
        mRightLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setRightHidden(boolean hidden) {
        setRightVisible(!hidden);
    }

    public void showDivider(boolean show) {
        // GONE takes the divider's height out of the bar.
        mDivider.setVisibility(show ? VISIBLE : GONE);
    }
}
