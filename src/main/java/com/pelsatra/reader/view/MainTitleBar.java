/*
 * Inflates the main-tab title bar into itself, reads the starting title from the mtb_title XML
 * attribute, and passes icon taps to two optional listener types. Avatar and menu taps go to
 * whichever listeners are set, or to both. The history icon reaches only OnTitleClickListener, and
 * the search icon only MainTitleBarListener. Listeners live in fields read at click time, so they
 * can be set or replaced after construction.
 */
package com.pelsatra.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsatra.reader.R;
import com.pelsatra.reader.util.ImageLoader;

/**
 * Top bar of the main tabs: the user's round avatar on the left (opens the "mine" tab), the tab's
 * title, and on the right a read-history mark (shelf only), a search mark and a menu mark.
 */
public class MainTitleBar extends RelativeLayout {

    /** Listener of the shelf tab: avatar, read history and menu. */
    public interface OnTitleClickListener {
        /**
         * Called on an avatar tap, before MainTitleBarListener.onHeadClick when both listeners are
         * set.
         */
        void onHeadClick();

        /**
         * Called only by the history icon, which setReadHistoryVisible shows or removes.
         */
        void onHistoryClick();

        /**
         * Called on a menu icon tap; the same tap also reaches MainTitleBarListener.onRightClick.
         */
        void onMenuClick();
    }

    /** Listener of the category tab: avatar, search and the right mark. */
    public interface MainTitleBarListener {
        void onHeadClick();

        /**
         * This is the only listener on the search icon, so without it a search tap does nothing.
         */
        void onSearchClick();

        /**
         * Called on a menu icon tap, after OnTitleClickListener.onMenuClick when both listeners
         * are set.
         */
        void onRightClick();
    }

    private final RadiusImageView headView;
    private final TextView titleView;
    private final ImageView historyView;
    private final ImageView searchView;
    private final ImageView menuView;

    private OnTitleClickListener onTitleClickListener;
    private MainTitleBarListener titleBarListener;

    public MainTitleBar(Context context) {
        this(context, null);
    }

    public MainTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the layout's views inside this RelativeLayout, so the
        // findViewById calls below can find them. Every id must exist in that layout, or a field
        // stays null and the click wiring below throws.
        LayoutInflater.from(context).inflate(R.layout.view_main_title_bar, this, true);
        headView = findViewById(R.id.MainTitleHead);
        titleView = findViewById(R.id.MainTitleText);
        historyView = findViewById(R.id.MainTitleHistory);
        searchView = findViewById(R.id.MainTitleSearch);
        menuView = findViewById(R.id.MainTitleMenu);
        headView.setCircle(true);
        // attrs is null when the view is built in code through the one-argument constructor, and
        // the title then stays as the layout sets it.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainTitleBar);
            titleView.setText(a.getString(R.styleable.MainTitleBar_mtb_title));
            // The title text has already been copied into the view, so the TypedArray can be
            // released here.
            a.recycle();
        }

        headView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTitleClickListener != null) {
                    onTitleClickListener.onHeadClick();
                }
                if (titleBarListener != null) {
                    titleBarListener.onHeadClick();
                }
            }
        });
        historyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTitleClickListener != null) {
                    onTitleClickListener.onHistoryClick();
                }
            }
        });
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBarListener != null) {
                    titleBarListener.onSearchClick();
                }
            }
        });
        menuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTitleClickListener != null) {
                    onTitleClickListener.onMenuClick();
                }
                if (titleBarListener != null) {
                    titleBarListener.onRightClick();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Shows the avatar at this address, the default head when it is empty. */
    public void setHeadUrl(String url) {
        // A null or empty address shows the bundled default head directly, without calling
        // ImageLoader.
        if (TextUtils.isEmpty(url)) {
            headView.setImageResource(R.drawable.default_head);
        } else {
            // The default head resource is passed along with the address.
            ImageLoader.load(getContext(), url, R.drawable.default_head, headView);
        }
    }

    public void setReadHistoryVisible(boolean visible) {
        // GONE also frees the icon's space in the layout.
        historyView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.onTitleClickListener = listener;
    }

    public void setTitleBarListener(MainTitleBarListener listener) {
        this.titleBarListener = listener;
    }
}
