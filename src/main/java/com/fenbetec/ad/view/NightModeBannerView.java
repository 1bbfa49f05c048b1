package com.fenbetec.ad.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Banner box with a placeholder under the banner: the placeholder fills the box and shows
 * wherever the banner ad has no content (while it loads, or when there is none).
 */
public class NightModeBannerView extends NightmodeableView {

    private View placeHolder;

    public NightModeBannerView(@NonNull Context context) {
        super(context);
    }

    public NightModeBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NightModeBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The placeholder is the given layout, replacing an earlier one.
     */
    public void setPlaceHolder(@LayoutRes int layoutRes) {
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        replacePlaceHolder(view);
    }

    /**
     * The placeholder shows the image at the url: in the placeholder's image view, or in an image
     * view that becomes the placeholder.
     */
    public void setPlaceHolder(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        ImageView imageView = findImageView(placeHolder);
        if (imageView == null) {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            replacePlaceHolder(imageView);
        }
        Glide.with(getContext()).load(imageUrl).into(imageView);
    }

    /**
     * The placeholder is not an ad view.
     */
    @Override
    protected boolean isAdView(View child) {
        return child != placeHolder;
    }

    private void replacePlaceHolder(View view) {
        if (placeHolder != null) {
            removeView(placeHolder);
        }
        placeHolder = view;
        // Index 0 keeps it under the ad views.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static ImageView findImageView(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImageView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
