/*
 * Builds a bottom menu from an Adapter. setAdapter turns the adapter's rows into child views of
 * the items layout, with 1-pixel dividers between them. show pins the window to the bottom edge at
 * full width with the sheet animation. A row's click closes the sheet before the adapter hears the
 * position, and the cancel row only closes it.
 */
package com.pelsatra.reader.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelsatra.reader.R;

/**
 * A menu sliding up from the bottom of the screen: the adapter's item views one under the other
 * and a 取消 row. Tapping an item closes the sheet and reports its position.
 */
public class BottomSheet extends Dialog {

    /** Supplies the rows of the sheet. */
    public abstract static class Adapter {
        public abstract int getItemCount();

        public abstract View getItemView(int position);

        public abstract void onItemClick(int position);
    }

    /**
     * Holds the rows and dividers; it is emptied and refilled on each setAdapter.
     */
    private final LinearLayout itemsLayout;
    private Adapter adapter;

    public BottomSheet(Activity activity) {
        super(activity, R.style.CommonDialog);
        setContentView(R.layout.dialog_bottom_sheet);
        itemsLayout = findViewById(R.id.BottomSheetItems);
        findViewById(R.id.BottomSheetCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public BottomSheet setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // Clearing first lets setAdapter be called again without doubling the rows.
        itemsLayout.removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Copied to a final local so each listener keeps its own row index.
            final int position = i;
            // Dividers go only between rows: 3 items give 5 children, and a single item gets no
            // divider.
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundResource(R.color.common_divider);
                itemsLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            View item = adapter.getItemView(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    BottomSheet.this.adapter.onItemClick(position);
                }
            });
            itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Returns the sheet so show can be chained.
        return this;
    }

    @Override
    public void show() {
        // Gravity, animation and full width are set on the window only after the dialog is shown.
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomSheetDialogAnimation);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }
}
