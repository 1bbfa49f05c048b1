/*
 * Static wrappers over Glide. Each first checks through usable that the context can still take a
 * request and that the view is non-null, then starts a load tied to the context. The placeholder
 * shows while loading and is also the error image, so a failed load leaves the placeholder
 * visible.
 */
package com.pelsatra.reader.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide wrapper: loads into an ImageView with a placeholder (also shown on error).
 */
public class ImageLoader {

    public static void load(Context context, String url, int placeholder, ImageView view) {
        if (!usable(context) || view == null) {
            return;
        }
        // Glide.with binds the request to the activity's lifecycle when given an activity, so the
        // request stops when the activity is destroyed.
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(view);
    }

    public static void load(Context context, Uri uri, int placeholder, ImageView view) {
        if (!usable(context) || view == null) {
            return;
        }
        Glide.with(context).load(uri)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(view);
    }

    /**
     * A drawable resource (also animated GIFs).
     */
    public static void loadResource(Context context, int resId, ImageView view) {
        if (!usable(context) || view == null) {
            return;
        }
        // No placeholder here; Glide chooses between animated GIF and still decoding from the
        // resource itself.
        Glide.with(context).load(resId).into(view);
    }

    public static void loadWithTransform(Context context, String url, int placeholder, ImageView view,
                                         Transformation<Bitmap> transformation) {
        if (!usable(context) || view == null) {
            return;
        }
        // The transformation is applied to the decoded bitmap before it is shown.
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder).transform(transformation))
                .into(view);
    }

    /**
     * Glide refuses a destroyed activity.
     */
    private static boolean usable(Context context) {
        // Null fails. A finishing or destroyed activity fails because Glide.with throws for a
        // destroyed activity. Any non-activity context, such as the application, passes.
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
