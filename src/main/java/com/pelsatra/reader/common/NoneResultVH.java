/*
 * Wraps the item_none_result row as a RecyclerView holder. Its message, hint and button views are
 * found once in the constructor, then set by the adapter through small setters.
 */
package com.pelsatra.reader.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsatra.reader.R;

/**
 * The single row of an empty list: a picture, a message, a hint and an optional button.
 */
public class NoneResultVH extends RecyclerView.ViewHolder {

    private final TextView message;
    private final TextView hint;
    private final TextView button;

    public NoneResultVH(Context context, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params resolve.
        super(LayoutInflater.from(context).inflate(R.layout.item_none_result, parent, false));
        message = itemView.findViewById(R.id.NoneResultMessage);
        hint = itemView.findViewById(R.id.NoneResultHint);
        button = itemView.findViewById(R.id.NoneResultButton);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setHint(String text) {
        hint.setText(text);
        // A null or empty hint hides the line with GONE so it takes no space, e.g. setHint("")
        // collapses it.
        hint.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void showButton(boolean show) {
        button.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setButtonClick(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
