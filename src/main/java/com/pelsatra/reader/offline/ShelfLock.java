package com.pelsatra.reader.offline;

/**
 * Class whose monitor guards the creation of the shelf sync service.
 */
public final class ShelfLock {
    private ShelfLock() {
    }
}
