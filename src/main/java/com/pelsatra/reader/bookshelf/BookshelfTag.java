/*
 * Declares an empty interface with no methods or constants for bookshelf code.
 */
package com.pelsatra.reader.bookshelf;

public interface BookshelfTag {
}
