// Stand-in for RadiusView (com.library.radiusview, RadiusTextView.getDelegate()): colour settings of a RadiusTextView, applied by init().
package com.library.radiusview;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * Setters only record colours; {@link #init()} applies them. The background is a rounded
 * GradientDrawable: the view's own one when its background already is one (so the layout's shape
 * keeps its corners), else a new one with a 4dp radius. Pressed colours fall back to the normal
 * ones, and the normal text colour to the view's text colour.
 */
public class RadiusTextDelegate {

    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] OTHER = {};

    private final TextView view;
    private Integer backgroundColor;
    private Integer strokeColor;
    private Integer strokePressedColor;
    private Integer textColor;
    private Integer textPressedColor;
    private Integer textSelectedColor;

    RadiusTextDelegate(TextView view) {
        this.view = view;
    }

    public RadiusTextDelegate setStrokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public RadiusTextDelegate setStrokePressedColor(int color) {
        strokePressedColor = color;
        return this;
    }

    public RadiusTextDelegate setTextColor(int color) {
        textColor = color;
        return this;
    }

    public RadiusTextDelegate setTextPressedColor(int color) {
        textPressedColor = color;
        return this;
    }

    RadiusTextDelegate setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    RadiusTextDelegate setTextSelectedColor(int color) {
        textSelectedColor = color;
        return this;
    }

    /** Applies the colours set so far to the view. */
    public void init() {
        if (backgroundColor != null || strokeColor != null) {
            Drawable current = view.getBackground();
            GradientDrawable background;
            if (current instanceof GradientDrawable) {
                background = (GradientDrawable) current.mutate();
            } else {
                background = new GradientDrawable();
                background.setCornerRadius(4 * view.getResources().getDisplayMetrics().density);
            }
            if (backgroundColor != null) {
                background.setColor(backgroundColor);
            }
            if (strokeColor != null) {
                int width = Math.max(1, Math.round(view.getResources().getDisplayMetrics().density));
                int pressed = strokePressedColor != null ? strokePressedColor : strokeColor;
                background.setStroke(width, new ColorStateList(new int[][]{PRESSED, OTHER},
                        new int[]{pressed, strokeColor}));
            }
            view.setBackground(background);
        }
        if (textColor != null || textPressedColor != null || textSelectedColor != null) {
            int normal = textColor != null ? textColor : view.getTextColors().getDefaultColor();
            int pressed = textPressedColor != null ? textPressedColor : normal;
            int selected = textSelectedColor != null ? textSelectedColor : normal;
            view.setTextColor(new ColorStateList(new int[][]{PRESSED, SELECTED, OTHER},
                    new int[]{pressed, selected, normal}));
        }
    }
}
