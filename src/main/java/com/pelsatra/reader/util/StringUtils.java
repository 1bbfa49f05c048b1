package com.pelsatra.reader.util;

/**
 * Text clean-up.
 */
public class StringUtils {

    /**
     * Drops every whitespace character (spaces, tabs, line breaks, full-width spaces).
     */
    public static String clean(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[\\s\\u3000]", "");
    }
}
