package com.pelsatra.reader.read.bean;

/**
 * One laid-out line of a page: its text, the character offset of that text in the chapter, and
 * where it is drawn (x, baseline y) in px.
 */
public class PageLine {
    public String text;
    public int charOffset;
    public float x;
    public float y;

    public PageLine(String text, int charOffset) {
        this.text = text;
        this.charOffset = charOffset;
    }
}
