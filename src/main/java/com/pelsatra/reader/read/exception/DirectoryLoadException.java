package com.pelsatra.reader.read.exception;

/**
 * The chapter directory needed to open or reopen a chapter is not there (not loaded yet, or its
 * load failed).
 */
public class DirectoryLoadException extends Exception {

    public DirectoryLoadException() {
        super("chapter directory not loaded");
    }
}
