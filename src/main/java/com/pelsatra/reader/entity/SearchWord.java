package com.pelsatra.reader.entity;

import java.io.Serializable;

/**
 * A search keyword with the time (seconds) it was last used and its kind.
 */
public class SearchWord implements Serializable {
    public String keyword;
    public int time;
    public int type;
}
