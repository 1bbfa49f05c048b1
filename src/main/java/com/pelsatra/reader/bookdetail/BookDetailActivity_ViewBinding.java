/*
 * Binds the book detail screen to its activity. The constructor binds the base class's views
 * first, then looks up this screen's views by id in the source view, stores them in the activity's
 * fields, and attaches debounced click listeners that call the activity's read, addShelf,
 * download, back, navShare, home and catalog methods. The seven clicked views are also kept in
 * this object's own fields, so unbind can still remove their listeners after the activity's fields
 * are nulled. unbind works only once: it clears the target first, so a second call throws
 * IllegalStateException.
 */
package com.pelsatra.reader.bookdetail;

import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenbetec.ad.view.NightModeBannerView;
import com.lcodecore.extextview.ExpandTextView;
import com.library.radiusview.RadiusTextView;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;
import com.pelsatra.reader.view.RadiusImageView;

/**
 * Binds BookDetailActivity's views and click handlers. unbind() reverses every assignment made
 * here.
 */
public class BookDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * The bound activity; unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private BookDetailActivity target;

  /**
   * Each view that got a listener is held here, because three of them (back, nav_share, home,
   * catalog aside) are also activity fields that unbind nulls before the listeners are removed.
   */
  private View readView;
  private View addShelfView;
  private View downloadView;
  private View backView;
  private View navShareView;
  private View homeView;
  private View catalogView;

  @UiThread
  public BookDetailActivity_ViewBinding(BookDetailActivity target) {
    // Binds against the window's decor view, so it needs the content view to be set already;
    // otherwise every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookDetailActivity_ViewBinding(final BookDetailActivity target, View source) {
    // The base binding runs first and fills the base class's share of the views before this
    // class's fields.
    super(target, source);

    this.target = target;

    // Reused for each clickable view: it is found once, cast to the field's type where there is a
    // field, remembered, and given its listener.
    View view;
    // mNav is kept as a plain View, so its class is not checked.
    target.mNav = Utils.findRequiredView(source, R.id.nav, "field 'mNav'");
    target.mScrollBox = Utils.findRequiredViewAsType(source, R.id.scrollBox, "field 'mScrollBox'", ConstraintLayout.class);
    target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", RadiusImageView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
    target.mNavTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'mNavTitle'", TextView.class);
    target.mRecommendContainer = Utils.findRequiredViewAsType(source, R.id.recommendContainer, "field 'mRecommendContainer'", RecyclerView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mBlurCover = Utils.findRequiredViewAsType(source, R.id.blurCover, "field 'mBlurCover'", ImageView.class);
    target.mAuthor = Utils.findRequiredViewAsType(source, R.id.author, "field 'mAuthor'", TextView.class);
    target.mFinish = Utils.findRequiredViewAsType(source, R.id.finish, "field 'mFinish'", RadiusTextView.class);
    target.mSort = Utils.findRequiredViewAsType(source, R.id.sort, "field 'mSort'", TextView.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mDesc'", ExpandTextView.class);
    target.mWordCount = Utils.findRequiredViewAsType(source, R.id.wordCount, "field 'mWordCount'", TextView.class);
    target.mLastChapterOrder = Utils.findRequiredViewAsType(source, R.id.lastChapterOrder, "field 'mLastChapterOrder'", TextView.class);
    // Every lookup here is required: a missing id or a view of another class throws while binding,
    // and the quoted text names the field in that error.
    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.AdContainer, "field 'mAdContainer'", NightModeBannerView.class);

    // One view serves both the mRead field and the read() click, so its description names both.
    view = Utils.findRequiredView(source, R.id.read, "field 'mRead' and method 'read'");
    target.mRead = Utils.castView(view, R.id.read, "field 'mRead'", TextView.class);
    readView = view;
    // The debouncing listener lets a quick second tap through only after the first tap's reset has
    // run, so a fast double tap calls target.read() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.read();
      }
    });
    view = Utils.findRequiredView(source, R.id.addShelf, "field 'mAddShelf' and method 'addShelf'");
    target.mAddShelf = Utils.castView(view, R.id.addShelf, "field 'mAddShelf'", TextView.class);
    addShelfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addShelf();
      }
    });
    view = Utils.findRequiredView(source, R.id.downloadbook, "field 'txtDownloadBook' and method 'download'");
    target.txtDownloadBook = Utils.castView(view, R.id.downloadbook, "field 'txtDownloadBook'", TextView.class);
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.download();
      }
    });
    // back, nav_share, home and catalog have no field on the activity; only their clicks are
    // bound.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_share, "method 'navShare'");
    navShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.home, "method 'home'");
    homeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.home();
      }
    });
    view = Utils.findRequiredView(source, R.id.catalog, "method 'catalog'");
    catalogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.catalog();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is copied and cleared before any other work, so a second unbind sees null and
    // throws instead of running again.
    BookDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNav = null;
    target.mScrollBox = null;
    target.mCover = null;
    target.mScrollView = null;
    target.mNavTitle = null;
    target.mRecommendContainer = null;
    target.mTitle = null;
    target.mBlurCover = null;
    target.mAuthor = null;
    target.mFinish = null;
    target.mSort = null;
    target.mDesc = null;
    target.mWordCount = null;
    target.mLastChapterOrder = null;
    target.mAdContainer = null;
    target.mRead = null;
    target.mAddShelf = null;
    target.txtDownloadBook = null;

    // Each listener holds the activity through target, so removing them lets the activity go once
    // its views are dropped.
    readView.setOnClickListener(null);
    readView = null;
    addShelfView.setOnClickListener(null);
    addShelfView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    backView.setOnClickListener(null);
    backView = null;
    navShareView.setOnClickListener(null);
    navShareView = null;
    homeView.setOnClickListener(null);
    homeView = null;
    catalogView.setOnClickListener(null);
    catalogView = null;

    // The base class is unbound last, after this class's own fields and listeners.
    super.unbind();
  }
}
