package com.pelsatra.reader.view.listener;

/**
 * Hears a long press on a list row, by position.
 */
public interface OnItemLongClickListener {
    void onItemLongClick(int position);
}
