package com.pelsatra.reader.view.flow;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views of a FlowLayout.
 */
public interface FlowAdapter {
    int getCount();

    View getView(ViewGroup parent, int position);
}
