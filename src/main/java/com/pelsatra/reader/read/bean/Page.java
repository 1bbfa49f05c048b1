package com.pelsatra.reader.read.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen of a chapter: the title lines (first page only), the content lines, and whether an
 * ad page is to follow it.
 */
public class Page {
    public int index;
    public final List<PageLine> titleLines = new ArrayList<>();
    public final List<PageLine> lines = new ArrayList<>();
    public boolean hasAd;

    public Page(int index) {
        this.index = index;
    }

    /**
     * Chapter offset of the first content character on this page, 0 for a page without content.
     */
    public int getStartPos() {
        if (lines.isEmpty()) {
            return 0;
        }
        return lines.get(0).charOffset;
    }

    /**
     * Chapter offset just past the last content character on this page; equal to the start for a
     * page without content.
     */
    public int getEndPos() {
        PageLine last = getLastLine();
        if (last == null) {
            return getStartPos();
        }
        return last.charOffset + (last.text != null ? last.text.length() : 0);
    }

    public PageLine getLastLine() {
        if (lines.isEmpty()) {
            return null;
        }
        return lines.get(lines.size() - 1);
    }

    public void release() {
        titleLines.clear();
        lines.clear();
    }
}
