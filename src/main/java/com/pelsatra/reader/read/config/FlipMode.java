package com.pelsatra.reader.read.config;

/**
 * Page turn animations: cover (覆盖翻页, the default), slide (平滑翻页), page curl (仿真翻页) and none
 * (无动画).
 */
public enum FlipMode {
    COVER(0),
    SLIDE(1),
    SIMULATION(2),
    NONE(3);

    private final int index;

    FlipMode(int index) {
        this.index = index;
    }

    /**
     * An unknown index gives cover.
     */
    public static FlipMode getEnum(int index) {
        for (FlipMode mode : values()) {
            if (mode.index == index) {
                return mode;
            }
        }
        return COVER;
    }

    public int getIndex() {
        return index;
    }
}
