package com.pelsatra.reader.read.config;

/**
 * Which paint ReadSettings.createPaint gives: the 12 sp header line, the bold chapter title or
 * the chapter text.
 */
public enum TextRole {
    HEADER,
    TITLE,
    CONTENT
}
