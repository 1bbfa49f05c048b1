/*
 * Looks up the search screen's views in the source hierarchy by resource id, stores them in a
 * SearchActivity's fields, and connects six clickable views to activity methods. Each clickable
 * view is also kept in a private field of this class, so unbind can detach its listener after the
 * activity fields have been nulled. The superclass binds its own views first and releases them
 * last, inside unbind. unbind may run only once per instance, because a second call throws.
 */
package com.pelsatra.reader.search;

import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenbetec.ad.view.NightModeBannerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;
import com.pelsatra.reader.view.PowerEditText;
import com.pelsatra.reader.view.flow.FlowLayout;

public class SearchActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Activity whose fields are filled in. unbind sets this to null, which marks the bindings as
   * cleared.
   */
  private SearchActivity target;

  /**
   * Kept only so unbind can remove this view's click listener. The next five fields play the same
   * role for their views.
   */
  private View searchView;

  private View hotSearchRefreshView;

  private View searchSortMoreView;

  private View searchHistoryClearView;

  private View backTopView;

  private View backView;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    // Uses the window's decor view as the source, so every lookup searches the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    // The base class binds its views before this constructor fills in the search-specific fields.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has a different type. The
    // quoted text names the field in that error message.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.EditText, "field 'mEditText'", PowerEditText.class);
    // The view is looked up once, then used both for the cast field and for the click listener.
    view = Utils.findRequiredView(source, R.id.search, "field 'mSearch' and method 'search'");
    target.mSearch = Utils.castView(view, R.id.search, "field 'mSearch'", TextView.class);
    searchView = view;
    // DebouncingOnClickListener suppresses a click that follows another too closely, so one tap
    // does not run search() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.search();
      }
    });
    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.AdContainer, "field 'mAdContainer'", NightModeBannerView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
    target.mHotSearchPanel = Utils.findRequiredViewAsType(source, R.id.hotSearchPanel, "field 'mHotSearchPanel'", LinearLayout.class);
    target.mHotSearchFlow = Utils.findRequiredViewAsType(source, R.id.hotSearchFlow, "field 'mHotSearchFlow'", FlowLayout.class);
    view = Utils.findRequiredView(source, R.id.hotSearchRefresh, "field 'mHotSearchRefresh' and method 'hotSearchRefresh'");
    target.mHotSearchRefresh = Utils.castView(view, R.id.hotSearchRefresh, "field 'mHotSearchRefresh'", TextView.class);
    hotSearchRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hotSearchRefresh();
      }
    });
    target.mSearchSortPanel = Utils.findRequiredViewAsType(source, R.id.searchSortPanel, "field 'mSearchSortPanel'", LinearLayout.class);
    target.mSearchSortListView = Utils.findRequiredViewAsType(source, R.id.searchSortListView, "field 'mSearchSortListView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.searchSortMore, "field 'mSearchSortMore' and method 'searchSortMore'");
    target.mSearchSortMore = Utils.castView(view, R.id.searchSortMore, "field 'mSearchSortMore'", TextView.class);
    searchSortMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.searchSortMore();
      }
    });
    target.mSearchHistoryPanel = Utils.findRequiredViewAsType(source, R.id.searchHistoryPanel, "field 'mSearchHistoryPanel'", LinearLayout.class);
    target.mSearchHistoryFlow = Utils.findRequiredViewAsType(source, R.id.searchHistoryFlow, "field 'mSearchHistoryFlow'", FlowLayout.class);
    view = Utils.findRequiredView(source, R.id.searchHistoryClear, "field 'mSearchHistoryClear' and method 'searchHistoryClear'");
    // The field is a plain View, so no cast is done here.
    target.mSearchHistoryClear = view;
    searchHistoryClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.searchHistoryClear();
      }
    });
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.RefreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mSearchResultRecyclerView = Utils.findRequiredViewAsType(source, R.id.searchResultRecyclerView, "field 'mSearchResultRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.backTop, "field 'mBackTop' and method 'backTop'");
    target.mBackTop = view;
    backTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backTop();
      }
    });
    target.mEditLinkView = Utils.findRequiredViewAsType(source, R.id.editLinkView, "field 'mEditLinkView'", RecyclerView.class);
    // This view gets a click handler but no activity field, so backView holds the only reference
    // to it.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before the null check, so the activity fields can still be cleared after
    // this.target is nulled.
    SearchActivity target = this.target;
    // A second unbind fails here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mSearch = null;
    target.mAdContainer = null;
    target.mScrollView = null;
    target.mHotSearchPanel = null;
    target.mHotSearchFlow = null;
    target.mHotSearchRefresh = null;
    target.mSearchSortPanel = null;
    target.mSearchSortListView = null;
    target.mSearchSortMore = null;
    target.mSearchHistoryPanel = null;
    target.mSearchHistoryFlow = null;
    target.mSearchHistoryClear = null;
    target.mRefreshLayout = null;
    target.mSearchResultRecyclerView = null;
    target.mBackTop = null;
    target.mEditLinkView = null;

    // Removing the listeners drops the views' references to the activity, which each anonymous
    // listener captures.
    searchView.setOnClickListener(null);
    searchView = null;
    hotSearchRefreshView.setOnClickListener(null);
    hotSearchRefreshView = null;
    searchSortMoreView.setOnClickListener(null);
    searchSortMoreView = null;
    searchHistoryClearView.setOnClickListener(null);
    searchHistoryClearView = null;
    backTopView.setOnClickListener(null);
    backTopView = null;
    backView.setOnClickListener(null);
    backView = null;

    // Base-class bindings are released last, the reverse of the order used in the constructor.
    super.unbind();
  }
}
