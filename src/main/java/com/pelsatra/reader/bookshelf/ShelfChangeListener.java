package com.pelsatra.reader.bookshelf;

/**
 * Receives the result of a shelf check or change.
 */
public interface ShelfChangeListener {
    void onChanged(final boolean result);
}
