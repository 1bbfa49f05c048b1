package com.pelsatra.reader.util;

import java.util.regex.Pattern;

/**
 * Checks user-entered names.
 */
public class TextValidator {

    /**
     * Letters, digits, Chinese characters and underscore only.
     */
    private static final Pattern NAME = Pattern.compile("^[\\p{L}\\p{N}_\\u4e00-\\u9fa5]+$");

    public static boolean isValid(String text) {
        return text != null && NAME.matcher(text).matches();
    }
}
