/*
 * Wires ReadActivity's layout to its fields and handler methods with Butter Knife. The constructor
 * looks up each view by id under a root view and stores it on the activity. Where the view has a
 * handler, it attaches a listener that forwards clicks or checked changes to the matching activity
 * method. Views that carry a listener are also kept in private fields here, so unbind can detach
 * those listeners even after the activity's fields are cleared. unbind must run only once: it
 * nulls every view field on the activity, removes all 24 listeners, and then calls the base
 * unbind. The base binding runs first in the constructor and last in unbind.
 */
package com.pelsatra.reader.read;

import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusRadioButton;
import com.library.radiusview.RadiusTextView;
import com.fenbetec.ad.view.NightModeBannerView;
import com.fenbetec.ad.view.NightmodeableView;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;
import com.pelsatra.reader.read.view.PageView;
import com.pelsatra.reader.read.view.ad.ReadChapterStartADPageView;
import com.pelsatra.reader.read.view.ad.ReadCutPageADPageView;
import com.pelsatra.reader.read.view.ad.ReadInsertADPageView;
import com.pelsatra.reader.read.view.ad.ReadVerticalModeADPageView;

/**
 * Construction and unbinding are chained to the base binding, so the base class's bindings are set
 * up before these views and released after them.
 */
public class ReadActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * The activity being bound. unbind sets it to null, and that null is how a second unbind call is
   * detected and rejected.
   */
  private ReadActivity target;

  /**
   * Each of the following view fields holds a view that got a listener in the constructor, so
   * unbind can still reach it to remove that listener. Several of these views, such as the
   * download, back and page buttons, have no field on the activity at all.
   */
  private View navMenuView;

  private View navNightModeView;

  private View navLineLView;

  private View navLineMView;

  private View navLineSView;

  private View navFlipModeView;

  private View navBgColor0View;

  private View navBgColor1View;

  private View navBgColor2View;

  private View navBgColor3View;

  private View navBgColor4View;

  private View catalogSortView;

  private View navNoAdView;

  private View navCatalogView;

  private View navSettingsView;

  private View navDetailView;

  /**
   * The root of the download control. Only its click handler is bound, and the activity keeps no
   * field for it; txtDownloadBook is a different view found by a different id.
   */
  private View downloadView;

  private View clickToDismissView;

  private View navBackView;

  private View navErrorView;

  private View navPreView;

  private View navNextView;

  private View navSmallerView;

  private View navLargerView;

  /**
   * Uses the activity window's decor view as the search root, so any id anywhere in the window can
   * be found. The layout must already be inflated into the window, otherwise the first required
   * lookup throws.
   */
  @UiThread
  public ReadActivity_ViewBinding(ReadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds against any root view. findRequiredView and findRequiredViewAsType throw
   * IllegalStateException, naming the field or method, when an id is absent, and castView throws
   * on a type mismatch. Fields assigned before a failing lookup stay set on the activity.
   */
  @UiThread
  public ReadActivity_ViewBinding(final ReadActivity target, View source) {
    // The base binding runs before any lookups here, and it uses the same source view.
    super(target, source);

    this.target = target;

    // A reused scratch variable. Each view that gets a listener is first found as a plain View,
    // then cast for the activity field if it has one, then stored in its own field here.
    View view;
    // findRequiredViewAsType looks up the id and casts in one step. The quoted text is only used
    // in the exception message when the lookup or cast fails.
    target.mDrawLayout = Utils.findRequiredViewAsType(source, R.id.DrawLayout, "field 'mDrawLayout'", DrawerLayout.class);
    target.mBannerAdBox = Utils.findRequiredViewAsType(source, R.id.read_banner_ad_box, "field 'mBannerAdBox'", NightModeBannerView.class);
    // Bound without a type, so the activity field receives a plain View and no cast is checked.
    target.readCategoryRootCoverView = Utils.findRequiredView(source, R.id.read_category_view_night_coverview, "field 'readCategoryRootCoverView'");
    target.mNightMask = Utils.findRequiredView(source, R.id.read_night_mask, "field 'mNightMask'");
    target.mBlankAdBox = Utils.findRequiredViewAsType(source, R.id.read_blank_ad_box, "field 'mBlankAdBox'", NightmodeableView.class);
    target.readEndAdBox = Utils.findRequiredViewAsType(source, R.id.v_read_end_ad_box, "field 'readEndAdBox'", LinearLayout.class);
    target.mReadEndRewardAdBox = Utils.findRequiredViewAsType(source, R.id.read_end_reward_ad_box, "field 'mReadEndRewardAdBox'", NightmodeableView.class);
    target.mPageView = Utils.findRequiredViewAsType(source, R.id.PageView, "field 'mPageView'", PageView.class);
    target.txtMenuTitle = Utils.findRequiredViewAsType(source, R.id.txt_menu_title, "field 'txtMenuTitle'", TextView.class);
    target.mSettingsMenu = Utils.findRequiredView(source, R.id.SettingsMenu, "field 'mSettingsMenu'");
    target.mTopNavPanel = Utils.findRequiredView(source, R.id.TopNavPanel, "field 'mTopNavPanel'");
    // mNavMenu is a plain View, so there is no castView step. The same View object goes to the
    // activity field and to navMenuView.
    view = Utils.findRequiredView(source, R.id.navMenu, "field 'mNavMenu' and method 'navMenu'");
    target.mNavMenu = view;
    navMenuView = view;
    // DebouncingOnClickListener calls doClick and then ignores further clicks until the main
    // thread re-enables it. The flag is shared by every debounced listener, so a fast double tap
    // across any of these views runs only one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navMenu();
      }
    });
    target.mNavPanel = Utils.findRequiredView(source, R.id.NavPanel, "field 'mNavPanel'");
    target.mSettingsPanel = Utils.findRequiredView(source, R.id.SettingsPanel, "field 'mSettingsPanel'");
    target.mNavPageSeek = Utils.findRequiredViewAsType(source, R.id.navPageSeek, "field 'mNavPageSeek'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.navNightMode, "field 'mNavNightMode' and method 'navNightMode'");
    // castView checks the view found above against TextView and throws if the layout declares
    // another type. The uncast reference is the one kept for unbinding.
    target.mNavNightMode = Utils.castView(view, R.id.navNightMode, "field 'mNavNightMode'", TextView.class);
    navNightModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navNightMode();
      }
    });
    target.mNavBrightSeek = Utils.findRequiredViewAsType(source, R.id.navBrightSeek, "field 'mNavBrightSeek'", SeekBar.class);
    target.mNavFontSize = Utils.findRequiredViewAsType(source, R.id.navFontSize, "field 'mNavFontSize'", TextView.class);
    // The three line-spacing buttons and five background-color buttons use checked-change
    // listeners instead of clicks. These are not debounced, they fire on programmatic setChecked
    // calls as well as taps, and they pass the new state, so each handler also runs with false
    // when its button is cleared.
    view = Utils.findRequiredView(source, R.id.navLineL, "field 'mNavLineL' and method 'navLineL'");
    target.mNavLineL = Utils.castView(view, R.id.navLineL, "field 'mNavLineL'", RadiusRadioButton.class);
    navLineLView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.navLineL(checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.navLineM, "field 'mNavLineM' and method 'navLineM'");
    target.mNavLineM = Utils.castView(view, R.id.navLineM, "field 'mNavLineM'", RadiusRadioButton.class);
    navLineMView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.navLineM(checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.navLineS, "field 'mNavLineS' and method 'navLineS'");
    target.mNavLineS = Utils.castView(view, R.id.navLineS, "field 'mNavLineS'", RadiusRadioButton.class);
    navLineSView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.navLineS(checked);
      }
    });
    // navFlipMode is a RadiusTextView handled by a debounced click, not a checked listener, even
    // though it sits among the checkable settings.
    view = Utils.findRequiredView(source, R.id.navFlipMode, "field 'mNavFlipMode' and method 'navFlipMode'");
    target.mNavFlipMode = Utils.castView(view, R.id.navFlipMode, "field 'mNavFlipMode'", RadiusTextView.class);
    navFlipModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navFlipMode();
      }
    });
    // Five background-color buttons, 0 to 4, each forward their checked state to their own
    // handler, navBgColor0 through navBgColor4.
    view = Utils.findRequiredView(source, R.id.navBgColor0, "field 'mNavBgColor0' and method 'navBgColor0'");
    target.mNavBgColor0 = Utils.castView(view, R.id.navBgColor0, "field 'mNavBgColor0'", RadiusRadioButton.class);
    navBgColor0View = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.navBgColor0(checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.navBgColor1, "field 'mNavBgColor1' and method 'navBgColor1'");
    target.mNavBgColor1 = Utils.castView(view, R.id.navBgColor1, "field 'mNavBgColor1'", RadiusRadioButton.class);
    navBgColor1View = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.navBgColor1(checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.navBgColor2, "field 'mNavBgColor2' and method 'navBgColor2'");
    target.mNavBgColor2 = Utils.castView(view, R.id.navBgColor2, "field 'mNavBgColor2'", RadiusRadioButton.class);
    navBgColor2View = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.navBgColor2(checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.navBgColor3, "field 'mNavBgColor3' and method 'navBgColor3'");
    target.mNavBgColor3 = Utils.castView(view, R.id.navBgColor3, "field 'mNavBgColor3'", RadiusRadioButton.class);
    navBgColor3View = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.navBgColor3(checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.navBgColor4, "field 'mNavBgColor4' and method 'navBgColor4'");
    target.mNavBgColor4 = Utils.castView(view, R.id.navBgColor4, "field 'mNavBgColor4'", RadiusRadioButton.class);
    navBgColor4View = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.navBgColor4(checked);
      }
    });
    // The field is mCatalogTitle but the layout id is catelog_title; the id must match the layout
    // exactly for the lookup to succeed.
    target.mCatalogTitle = Utils.findRequiredViewAsType(source, R.id.catelog_title, "field 'mCatalogTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.catalogSort, "field 'mCatalogSort' and method 'catalogSort'");
    target.mCatalogSort = Utils.castView(view, R.id.catalogSort, "field 'mCatalogSort'", TextView.class);
    catalogSortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.catalogSort();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // The activity field is spelled navNoad while the id and the handler are navNoAd. The field
    // name here must match the activity's declaration.
    view = Utils.findRequiredView(source, R.id.navNoAd, "field 'navNoad' and method 'navNoAd'");
    target.navNoad = Utils.castView(view, R.id.navNoAd, "field 'navNoad'", ImageView.class);
    navNoAdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navNoAd();
      }
    });
    // The eight setting parts and four divider lines get no listeners. Parts 1 and 4 are cast to
    // RadiusTextView; the others stay plain views.
    target.mSettingPart1 = Utils.findRequiredViewAsType(source, R.id.read_setting_part1, "field 'mSettingPart1'", RadiusTextView.class);
    target.mSettingPart2 = Utils.findRequiredView(source, R.id.read_setting_part2, "field 'mSettingPart2'");
    target.mSettingPart3 = Utils.findRequiredView(source, R.id.read_setting_part3, "field 'mSettingPart3'");
    target.mSettingPart4 = Utils.findRequiredViewAsType(source, R.id.read_setting_part4, "field 'mSettingPart4'", RadiusTextView.class);
    target.mSettingPart5 = Utils.findRequiredView(source, R.id.read_setting_part5, "field 'mSettingPart5'");
    target.mSettingPart6 = Utils.findRequiredView(source, R.id.read_setting_part6, "field 'mSettingPart6'");
    target.mSettingPart7 = Utils.findRequiredView(source, R.id.read_setting_part7, "field 'mSettingPart7'");
    target.mSettingPart8 = Utils.findRequiredView(source, R.id.read_setting_part8, "field 'mSettingPart8'");
    target.mSettingDivideLine1 = Utils.findRequiredView(source, R.id.read_setting_line1, "field 'mSettingDivideLine1'");
    target.mSettingDivideLine2 = Utils.findRequiredView(source, R.id.read_setting_line2, "field 'mSettingDivideLine2'");
    target.mSettingDivideLine3 = Utils.findRequiredView(source, R.id.read_setting_line3, "field 'mSettingDivideLine3'");
    target.mSettingDivideLine4 = Utils.findRequiredView(source, R.id.read_setting_line4, "field 'mSettingDivideLine4'");
    view = Utils.findRequiredView(source, R.id.navCatalog, "field 'mNavCatalog' and method 'navCatalog'");
    target.mNavCatalog = Utils.castView(view, R.id.navCatalog, "field 'mNavCatalog'", TextView.class);
    navCatalogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navCatalog();
      }
    });
    // A click on navSettings calls showSettingsPanel, not a method named after the id.
    view = Utils.findRequiredView(source, R.id.navSettings, "field 'mNavSettings' and method 'showSettingsPanel'");
    target.mNavSettings = Utils.castView(view, R.id.navSettings, "field 'mNavSettings'", TextView.class);
    navSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSettingsPanel();
      }
    });
    view = Utils.findRequiredView(source, R.id.navDetail, "field 'mNavDetail' and method 'navDetail'");
    target.mNavDetail = Utils.castView(view, R.id.navDetail, "field 'mNavDetail'", TextView.class);
    navDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navDetail();
      }
    });
    target.txtDownloadBook = Utils.findRequiredViewAsType(source, R.id.txt_download, "field 'txtDownloadBook'", TextView.class);
    // Four ad page views, each cast to its own class. Changing any of these ids or view types in
    // the layout makes binding fail at this point.
    target.chapterStartADPageView = Utils.findRequiredViewAsType(source, R.id.read_chapter_start_ad_pageview, "field 'chapterStartADPageView'", ReadChapterStartADPageView.class);
    target.insertADPageView = Utils.findRequiredViewAsType(source, R.id.read_insert_ad_pageview, "field 'insertADPageView'", ReadInsertADPageView.class);
    target.cutADPageView = Utils.findRequiredViewAsType(source, R.id.read_cut_ad_pageview, "field 'cutADPageView'", ReadCutPageADPageView.class);
    target.verticalModeADPageView = Utils.findRequiredViewAsType(source, R.id.read_vertical_ad_pageview, "field 'verticalModeADPageView'", ReadVerticalModeADPageView.class);
    // From here on, views are bound only for their handlers. The quoted description names just the
    // method because the activity has no field for them, and the private field here is the only
    // reference kept.
    view = Utils.findRequiredView(source, R.id.v_download, "method 'downloadBook'");
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.downloadBook();
      }
    });
    // Tapping this view calls dismissMenu, through the same shared debounce as the navigation
    // buttons.
    view = Utils.findRequiredView(source, R.id.clickToDismiss, "method 'dismissMenu'");
    clickToDismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dismissMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.navBack, "method 'navBack'");
    navBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.navError, "method 'navError'");
    navErrorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navError();
      }
    });
    view = Utils.findRequiredView(source, R.id.navPre, "method 'navPre'");
    navPreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navPre();
      }
    });
    view = Utils.findRequiredView(source, R.id.navNext, "method 'navNext'");
    navNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.navSmaller, "method 'navSmaller'");
    navSmallerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navSmaller();
      }
    });
    view = Utils.findRequiredView(source, R.id.navLarger, "method 'navLarger'");
    navLargerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navLarger();
      }
    });
  }

  /**
   * Clears the target first, so a repeated call fails with IllegalStateException before touching
   * anything. Then it nulls the activity's view fields, removes every listener attached in the
   * constructor, and finally calls the base unbind.
   */
  @Override
  public void unbind() {
    ReadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, activity code that reads any of these fields gets null instead of a view.
    target.mDrawLayout = null;
    target.mBannerAdBox = null;
    target.readCategoryRootCoverView = null;
    target.mNightMask = null;
    target.mBlankAdBox = null;
    target.readEndAdBox = null;
    target.mReadEndRewardAdBox = null;
    target.mPageView = null;
    target.txtMenuTitle = null;
    target.mSettingsMenu = null;
    target.mTopNavPanel = null;
    target.mNavMenu = null;
    target.mNavPanel = null;
    target.mSettingsPanel = null;
    target.mNavPageSeek = null;
    target.mNavNightMode = null;
    target.mNavBrightSeek = null;
    target.mNavFontSize = null;
    target.mNavLineL = null;
    target.mNavLineM = null;
    target.mNavLineS = null;
    target.mNavFlipMode = null;
    target.mNavBgColor0 = null;
    target.mNavBgColor1 = null;
    target.mNavBgColor2 = null;
    target.mNavBgColor3 = null;
    target.mNavBgColor4 = null;
    target.mCatalogTitle = null;
    target.mCatalogSort = null;
    target.mRecyclerView = null;
    target.navNoad = null;
    target.mSettingPart1 = null;
    target.mSettingPart2 = null;
    target.mSettingPart3 = null;
    target.mSettingPart4 = null;
    target.mSettingPart5 = null;
    target.mSettingPart6 = null;
    target.mSettingPart7 = null;
    target.mSettingPart8 = null;
    target.mSettingDivideLine1 = null;
    target.mSettingDivideLine2 = null;
    target.mSettingDivideLine3 = null;
    target.mSettingDivideLine4 = null;
    target.mNavCatalog = null;
    target.mNavSettings = null;
    target.mNavDetail = null;
    target.txtDownloadBook = null;
    target.chapterStartADPageView = null;
    target.insertADPageView = null;
    target.cutADPageView = null;
    target.verticalModeADPageView = null;

    // Listeners are removed through the views kept in this class because the activity fields are
    // already null. This drops the anonymous listeners, which capture target. The checkable
    // buttons had a checked-change listener rather than a click listener, so they are cast back to
    // CompoundButton to clear it; the constructor made the same cast, so it holds.
    navMenuView.setOnClickListener(null);
    navMenuView = null;
    navNightModeView.setOnClickListener(null);
    navNightModeView = null;
    ((CompoundButton) navLineLView).setOnCheckedChangeListener(null);
    navLineLView = null;
    ((CompoundButton) navLineMView).setOnCheckedChangeListener(null);
    navLineMView = null;
    ((CompoundButton) navLineSView).setOnCheckedChangeListener(null);
    navLineSView = null;
    navFlipModeView.setOnClickListener(null);
    navFlipModeView = null;
    ((CompoundButton) navBgColor0View).setOnCheckedChangeListener(null);
    navBgColor0View = null;
    ((CompoundButton) navBgColor1View).setOnCheckedChangeListener(null);
    navBgColor1View = null;
    ((CompoundButton) navBgColor2View).setOnCheckedChangeListener(null);
    navBgColor2View = null;
    ((CompoundButton) navBgColor3View).setOnCheckedChangeListener(null);
    navBgColor3View = null;
    ((CompoundButton) navBgColor4View).setOnCheckedChangeListener(null);
    navBgColor4View = null;
    catalogSortView.setOnClickListener(null);
    catalogSortView = null;
    navNoAdView.setOnClickListener(null);
    navNoAdView = null;
    navCatalogView.setOnClickListener(null);
    navCatalogView = null;
    navSettingsView.setOnClickListener(null);
    navSettingsView = null;
    navDetailView.setOnClickListener(null);
    navDetailView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    clickToDismissView.setOnClickListener(null);
    clickToDismissView = null;
    navBackView.setOnClickListener(null);
    navBackView = null;
    navErrorView.setOnClickListener(null);
    navErrorView = null;
    navPreView.setOnClickListener(null);
    navPreView = null;
    navNextView.setOnClickListener(null);
    navNextView = null;
    navSmallerView.setOnClickListener(null);
    navSmallerView = null;
    navLargerView.setOnClickListener(null);
    navLargerView = null;

    // Base unbind runs last, after this class has released its own views and listeners.
    super.unbind();
  }
}
