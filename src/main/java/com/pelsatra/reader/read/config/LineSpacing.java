package com.pelsatra.reader.read.config;

/**
 * Line spacing choices of the settings panel (navLineL/M/S). The offset in dp is taken from the
 * text size to give the gap between lines, so a larger offset means tighter lines.
 */
public enum LineSpacing {
    LARGE(0, 4),
    MEDIUM(1, 7),
    SMALL(2, 10);

    private final int index;
    private final int offset;

    LineSpacing(int index, int offset) {
        this.index = index;
        this.offset = offset;
    }

    /**
     * An unknown index gives the large spacing.
     */
    public static LineSpacing getEnum(int index) {
        for (LineSpacing spacing : values()) {
            if (spacing.index == index) {
                return spacing;
            }
        }
        return LARGE;
    }

    public int getIndex() {
        return index;
    }

    public int getOffset() {
        return offset;
    }
}
