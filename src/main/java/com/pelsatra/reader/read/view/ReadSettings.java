/*
 * Holds the reader's layout and typography settings as static state shared across the process.
 * Each preference is loaded once, when the class is first used, and every setter writes its change
 * back through PreferenceUtil. Text size and line spacing changes also recompute lineHeight.
 * createPaint reads the current background and text size each time it is called, so paints created
 * before a change keep the old values.
 */
package com.pelsatra.reader.read.view;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.pelsatra.reader.common.AdTrackerContract;
import com.pelsatra.reader.read.config.BackgroundTheme;
import com.pelsatra.reader.read.config.FlipMode;
import com.pelsatra.reader.read.config.LineSpacing;
import com.pelsatra.reader.read.config.TextRole;
import com.pelsatra.reader.util.DisplayUtil;
import com.pelsatra.reader.util.PreferenceUtil;

public class ReadSettings implements AdTrackerContract {

    /**
     * A fraction that starts at 1; this class never updates it.
     */
    public static float batteryLevel = 1;

    /**
     * Fixed pixel sizes converted from dp once, at class load.
     */
    public static final int horizontalPadding = DisplayUtil.dp2px(20.0F);
    public static final int smallPadding = DisplayUtil.dp2px(10.0F);
    public static final int tinyPadding = DisplayUtil.dp2px(2.0F);
    public static final int mediumPadding = DisplayUtil.dp2px(6.0F);
    public static final int headerMargin = DisplayUtil.dp2px(15.0F);

    public static final int footerHeight = DisplayUtil.dp2px(50.0F);
    public static final int topMargin = DisplayUtil.dp2px(50.0F);//文章内容的顶部高度
    public static final int leftMargin = DisplayUtil.dp2px(20.0F);//文章内容的水平间距
    public static final int rightMargin = DisplayUtil.dp2px(20.0F);//文章内容的水平间距

    public static int paragraphSpacing = DisplayUtil.dp2px(10.0F);//段落间距
    public static int titleSpacing = DisplayUtil.dp2px(10.0F);//标题间距
    public static int contentTopPadding = DisplayUtil.dp2px(10.0F);//正文顶部间距

    private static Paint sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static FlipMode flipMode = FlipMode.getEnum(PreferenceUtil.getInstance().getInt("KEY_FLIP_MODE")); //翻页方式
    public static boolean nightMode = PreferenceUtil.getInstance().getBoolean("KEY_NIGHT_MODE"); //夜间模式
    /**
     * Night mode forces theme FOUR whatever background is saved; the saved index is kept so it can
     * be restored when night mode is turned off.
     */
    public static BackgroundTheme background = nightMode ? BackgroundTheme.FOUR : BackgroundTheme.getEnum(PreferenceUtil.getInstance().getInt("KEY_BACKGROUND")); //背景
    /**
     * Defaults to 18 when nothing is saved. The two size methods keep it within 12 to 30, but this
     * initial read does not clamp it.
     */
    public static int textSize = PreferenceUtil.getInstance().getInt("KEY_TEXT_SIZE", 18); //最小12 最大30
    public static LineSpacing lineSpacing = LineSpacing.getEnum(PreferenceUtil.getInstance().getInt("KEY_LINE_SPACE"));
    /**
     * Example: text size 18 with a spacing offset of 4 gives dp2px(14).
     */
    public static int lineHeight = DisplayUtil.dp2px(textSize - lineSpacing.getOffset());//行高
    /**
     * Computed once from the initial lineHeight; the setters below do not recompute it.
     */
    public static int contentHeight = lineHeight + DisplayUtil.dp2px(10.0F);//内容高度

    public static void setBackground(int position) {
        // The comparison is against the stored preference, not the current field. So in night mode
        // a new position is saved and background switches away from FOUR, while nightMode stays
        // true.
        if (position == PreferenceUtil.getInstance().getInt("KEY_BACKGROUND")) {
            return; //未设置
        }
        PreferenceUtil.getInstance().putInt("KEY_BACKGROUND", position);
        background = BackgroundTheme.getEnum(position);
    }

    public static void setNightMode(boolean isNight) {
        // The assignment inside the argument updates nightMode before the value is persisted.
        PreferenceUtil.getInstance().putBoolean("KEY_NIGHT_MODE", nightMode = isNight);
        if (isNight) {
            background = BackgroundTheme.FOUR;
        } else {
            background = BackgroundTheme.getEnum(PreferenceUtil.getInstance().getInt("KEY_BACKGROUND"));
        }
    }

    public static boolean isNightMode() {
        return nightMode;
    }

    public static boolean decreaseTextSize() {
        // Returns false at the bound so the caller can skip a relayout; for example, 13 goes to 12
        // and returns true, then the next call at 12 returns false.
        if (textSize <= 12) {
            return false;
        }
        textSize -= 1;
        lineHeight = DisplayUtil.dp2px(textSize - lineSpacing.getOffset());//行高
        PreferenceUtil.getInstance().putInt("KEY_TEXT_SIZE", textSize);
        return true;
    }

    public static boolean increaseTextSize() {
        if (textSize >= 30) {
            return false;
        }
        textSize += 1;
        lineHeight = DisplayUtil.dp2px(textSize - lineSpacing.getOffset());//行高
        PreferenceUtil.getInstance().putInt("KEY_TEXT_SIZE", textSize);
        return true;
    }

    public static void setFlipMode(int pos) {
        // Only indexes at or above the enum count wrap to 0; a negative index is passed to
        // FlipMode.getEnum unchanged.
        if (pos >= FlipMode.values().length) {
            pos = 0;
        }
        flipMode = FlipMode.getEnum(pos);
        PreferenceUtil.getInstance().putInt("KEY_FLIP_MODE", pos);
    }

    public static void setLineSpacing(int pos) {
        // Choosing the current spacing again skips the lineHeight recompute and the preference
        // write.
        if (pos == lineSpacing.getIndex()) {
            return; //未设置
        }
        lineSpacing = LineSpacing.getEnum(pos);
        lineHeight = DisplayUtil.dp2px(textSize - lineSpacing.getOffset());//行高
        PreferenceUtil.getInstance().putInt("KEY_LINE_SPACE", pos);
    }

    /**
     * Each call returns a new Paint without the anti-alias flag. Title size is textSize plus 4 sp,
     * so 18 gives 22. A role not listed here gets only Paint's defaults.
     */
    public static Paint createPaint(TextRole textRole) {
        Paint paint = new Paint();
        switch (textRole) {
            case HEADER:
                paint.setColor(background.getTextColor());
                paint.setTextSize(DisplayUtil.sp2px(12.0F));
                break;
            case TITLE:
                paint.setColor(background.getTextColor());
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextSize(DisplayUtil.sp2px(textSize + 4));
                break;
            case CONTENT:
                paint.setColor(background.getTextColor());
                paint.setTextSize(DisplayUtil.sp2px(textSize));
                break;
        }
        return paint;
    }
}
