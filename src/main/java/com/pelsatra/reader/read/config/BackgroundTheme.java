package com.pelsatra.reader.read.config;

/**
 * The five reader backgrounds of the settings panel (navBgColor0..4). FOUR is the night theme.
 */
public enum BackgroundTheme {
    ZERO(0, 0xFFF6EFDF, 0xFF3B3328),
    ONE(1, 0xFFDCEBD8, 0xFF2E3A2C),
    TWO(2, 0xFFF2E3E6, 0xFF3D2F33),
    THREE(3, 0xFFDDE6EE, 0xFF2B333B),
    FOUR(4, 0xFF1B1B1D, 0xFF6B6B6B);

    private final int index;
    private final int backgroundColor;
    private final int textColor;

    BackgroundTheme(int index, int backgroundColor, int textColor) {
        this.index = index;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    /**
     * An unknown index gives the first theme.
     */
    public static BackgroundTheme getEnum(int index) {
        for (BackgroundTheme theme : values()) {
            if (theme.index == index) {
                return theme;
            }
        }
        return ZERO;
    }

    public int getIndex() {
        return index;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
