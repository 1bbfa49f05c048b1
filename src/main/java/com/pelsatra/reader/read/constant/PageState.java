package com.pelsatra.reader.read.constant;

/**
 * What a chapter's pages show: the title while its text loads, a retry page after a failed load
 * (of the text, or of the catalog), or the laid-out text.
 */
public enum PageState {
    LOADING,
    FAILURE,
    DIR_LOAD_FAIELD,
    SUCCESS
}
