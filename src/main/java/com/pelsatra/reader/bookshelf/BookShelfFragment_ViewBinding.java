/*
 * Binds the shelf fragment. The base binding runs first, then eight views are looked up and stored
 * in the fragment's fields; the main title bar is also given a debounced listener that calls
 * onTitleBarClick. That view is kept in this object as well, so unbind can remove the listener
 * after the fragment's field is nulled. unbind clears the fields, then the listener, then calls
 * the base unbind, and works once only.
 */
package com.pelsatra.reader.bookshelf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseFragment_ViewBinding;
import com.pelsatra.reader.view.AutoRollRecyclerView;
import com.pelsatra.reader.view.MainTitleBar;
import com.pelsatra.reader.view.NoPaddingTextView;

/**
 * Finds the shelf views (fragment_book_shelf) and wires the title bar click. Each lookup is
 * required, so a missing id or view type fails while binding.
 */
public class BookShelfFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private BookShelfFragment target;

  /**
   * Held so the title bar listener can still be removed once mMainTitleBar is null.
   */
  private View mainTitleBarView;

  @UiThread
  public BookShelfFragment_ViewBinding(final BookShelfFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.RefreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mWeekTimes = Utils.findRequiredViewAsType(source, R.id.weekTimes, "field 'mWeekTimes'", NoPaddingTextView.class);
    target.mAutoRollRecyclerView = Utils.findRequiredViewAsType(source, R.id.autoRollRecyclerView, "field 'mAutoRollRecyclerView'", AutoRollRecyclerView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // One view serves both the mMainTitleBar field and the onTitleBarClick click.
    View view = Utils.findRequiredView(source, R.id.MainTitleBar, "field 'mMainTitleBar' and method 'onTitleBarClick'");
    target.mMainTitleBar = Utils.castView(view, R.id.MainTitleBar, "field 'mMainTitleBar'", MainTitleBar.class);
    mainTitleBarView = view;
    // A quick second tap is dropped until the first tap's reset has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleBarClick();
      }
    });
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.ScrollView, "field 'mScrollView'", NestedScrollView.class);
    target.mFloatAdContainer = Utils.findRequiredViewAsType(source, R.id.FloatAdContainer, "field 'mFloatAdContainer'", FrameLayout.class);
    // headerPanel is kept as a plain View, so its class is not checked.
    target.mHeaderPanel = Utils.findRequiredView(source, R.id.headerPanel, "field 'mHeaderPanel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BookShelfFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of running again.
    this.target = null;

    target.mRefreshLayout = null;
    target.mWeekTimes = null;
    target.mAutoRollRecyclerView = null;
    target.mRecyclerView = null;
    target.mMainTitleBar = null;
    target.mScrollView = null;
    target.mFloatAdContainer = null;
    target.mHeaderPanel = null;

    // The listener holds the fragment through target, so it is removed before the view is dropped.
    mainTitleBarView.setOnClickListener(null);
    mainTitleBarView = null;

    // The base class is unbound last.
    super.unbind();
  }
}
