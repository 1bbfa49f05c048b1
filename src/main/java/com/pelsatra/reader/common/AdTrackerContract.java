package com.pelsatra.reader.common;

import android.graphics.Typeface;

/**
 * Constants shared by the classes that implement it (share text fallback and the font of the
 * numbers and tab labels).
 */
public interface AdTrackerContract {

    /** Description used when a shared page gives none. */
    String DEFAULT_SHARE_DESC = "海量好书免费读，快来和我一起看吧！";

    /** Font of the tab labels and the reading-time numbers. */
    Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
}
