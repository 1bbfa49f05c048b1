package com.pelsatra.reader.bookshelf;

/**
 * Receives shelf changes together with the empty flag.
 */
public interface ShelfChangeListener {
    void onChanged(final boolean empty);
}
