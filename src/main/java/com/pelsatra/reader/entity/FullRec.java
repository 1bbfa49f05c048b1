package com.pelsatra.reader.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One recommendation section: its id, display type, title and items.
 */
public class FullRec {
    public int id;
    public int type;
    public String title;
    public List<Recommend> recommends = new ArrayList<>();
}
