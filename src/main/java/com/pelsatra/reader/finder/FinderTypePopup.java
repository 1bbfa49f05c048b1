/*
 * A full-width drop-down popup offers three type choices and reports the tapped one as 0, 1 or 2
 * to an OnTypeSelectListener, while updateTabColors lets the caller highlight the current choice.
 * Showing it through the four-argument showAsDropDown dims the host window to half alpha and calls
 * onPopupShown; dismiss restores full alpha and calls onPopupDismissed. The listener is called
 * without a null check, so setOnItemClickListener must run before the popup is shown, dismissed or
 * tapped. The context must be an Activity, because the dimming casts it.
 */
package com.pelsatra.reader.finder;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsatra.reader.R;

public class FinderTypePopup extends PopupWindow {
    /**
     * Used to resolve colors and, cast to Activity, to reach the host window for dimming.
     */
    private Context context;
    TextView allTextView;
    TextView boyTextView;
    TextView girlTextView;

    private OnTypeSelectListener listener;

    public FinderTypePopup(Context context) {
        super(context);
        this.context = context;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置宽
        setOutsideTouchable(true);
        setFocusable(true);
        // A fully transparent background gives the popup a background drawable without drawing
        // anything, so the inflated layout stays the only visible surface.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        View view = LayoutInflater.from(context).inflate(R.layout.pop_finder_type, null, false);
        allTextView = (TextView) view.findViewById(R.id.tv_all);
        boyTextView = (TextView) view.findViewById(R.id.tv_boy);
        girlTextView = (TextView) view.findViewById(R.id.tv_girl);

        setContentView(view);

        allTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These numbers match the values updateTabColors expects: 0 for tv_all, 1 for
                // tv_boy, 2 for tv_girl.
                listener.onTypeSelected(0);
            }
        });

        boyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTypeSelected(1);
            }
        });

        girlTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTypeSelected(2);
            }
        });
    }

    public void updateTabColors(int value) {
        // Highlights the option matching value and greys the other two. For example, value 2
        // colors only girlTextView, and any value besides 1 or 2, including negative ones,
        // highlights allTextView.
        switch (value) {
            case 1:
                allTextView.setTextColor(context.getResources().getColor(R.color.color_666666));
                boyTextView.setTextColor(context.getResources().getColor(R.color.sort_top_color));
                girlTextView.setTextColor(context.getResources().getColor(R.color.color_666666));
                break;
            case 2:
                allTextView.setTextColor(context.getResources().getColor(R.color.color_666666));
                boyTextView.setTextColor(context.getResources().getColor(R.color.color_666666));
                girlTextView.setTextColor(context.getResources().getColor(R.color.sort_top_color));
                break;
            case 0:
            default:
                allTextView.setTextColor(context.getResources().getColor(R.color.sort_top_color));
                boyTextView.setTextColor(context.getResources().getColor(R.color.color_666666));
                girlTextView.setTextColor(context.getResources().getColor(R.color.color_666666));
                break;
        }
    }

    @Override
    public void dismiss() {
        // Alpha is restored before the listener is notified and the popup closes, so the host
        // window is not left dimmed after the popup goes away.
        setWindowAlpha(1f);
        listener.onPopupDismissed();
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        //在PopupWindow撑开时 修改透明度
        setWindowAlpha(0.5f);
        // The listener hears about the show before the base call actually displays the popup.
        listener.onPopupShown();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    /**
     * 设置窗口透明度
     */
    private void setWindowAlpha(float alpha) {
        // Reads, changes and writes back the window attributes; changing lp.alpha has effect only
        // once setAttributes is called with it.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    public void setOnItemClickListener(OnTypeSelectListener listener) {
        this.listener = listener;
    }

    public interface OnTypeSelectListener {
        void onPopupDismissed();

        void onTypeSelected(int type);

        void onPopupShown();
    }
}
