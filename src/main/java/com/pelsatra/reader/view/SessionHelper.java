package com.pelsatra.reader.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelsatra.reader.read.view.ReadSettings;

/**
 * Night mode of a screen: while ReadSettings' night mode is on, a dark see-through layer lies
 * over the whole window (it lets touches through). start() applies the current setting again,
 * release() takes the layer away.
 */
public class SessionHelper {

    private static final int NIGHT_MASK_COLOR = 0x80000000;

    private final Activity activity;
    private View mask;

    private SessionHelper(Activity activity) {
        this.activity = activity;
    }

    /** A helper for the screen, its night layer applied at once. */
    public static SessionHelper create(Activity activity) {
        SessionHelper helper = new SessionHelper(activity);
        helper.start();
        return helper;
    }

    /** A helper for the screen; start() applies the night setting. */
    public static SessionHelper getInstance(Activity activity) {
        return new SessionHelper(activity);
    }

    /** Shows the night layer when night mode is on, removes it otherwise. */
    public void start() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (ReadSettings.isNightMode()) {
            if (mask == null) {
                mask = new View(activity);
                mask.setBackgroundColor(NIGHT_MASK_COLOR);
                mask.setClickable(false);
                mask.setFocusable(false);
            }
            if (mask.getParent() == null) {
                decor.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            release();
        }
    }

    public void release() {
        if (mask != null && mask.getParent() != null) {
            ((ViewGroup) mask.getParent()).removeView(mask);
        }
    }
}
