package com.pelsatra.reader.view.listener;

/**
 * Hears a tap on a list row, by position.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
