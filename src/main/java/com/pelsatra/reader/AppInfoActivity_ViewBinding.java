/*
 * Binds an AppInfoActivity's views to its fields and click handlers, and releases them again. The
 * two-argument constructor first lets the base binding do its part. It then looks up each required
 * view under the given root and assigns eight TextView fields on the target. It also attaches
 * debounced click listeners to twelve views, each of which calls one method on the target. Those
 * twelve views are kept in this object's fields so that unbind, called once after binding, can
 * clear the target's fields and detach every listener before the base binding cleans up.
 */
package com.pelsatra.reader;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsatra.reader.common.BaseActivity_ViewBinding;

public class AppInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null while bound; unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private AppInfoActivity target;

  /**
   * Each view field below is kept only so unbind can remove the click listener that binding
   * attached to that view.
   */
  private View viewBtnDebug;

  private View viewLogable;

  private View viewAdDataPoint;

  private View viewAdDataRenderPoint;

  private View viewBtnClearLastVisitDate;

  private View viewBtnClearRecCache;

  private View viewBtnClearAdCache;

  private View viewOpenVip;

  private View viewCloseVip;

  private View viewClearlog;

  private View viewExportDB;

  private View viewExportADCache;

  @UiThread
  public AppInfoActivity_ViewBinding(AppInfoActivity target) {
    // Uses the window's decor view as the search root, so ids are looked up across the whole
    // activity window; content must already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppInfoActivity_ViewBinding(final AppInfoActivity target, View source) {
    // The base binding runs first, so base-class views are bound before this class's own.
    super(target, source);

    this.target = target;

    View view;
    // A required lookup throws if the id is absent, and the quoted text names the missing field in
    // that error.
    target.mAppName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'mAppName'", TextView.class);
    target.mVersion = Utils.findRequiredViewAsType(source, R.id.version_info, "field 'mVersion'", TextView.class);
    // One lookup serves both a field and a handler, so the description names both; the same view
    // is then cast, stored for unbind, and given a listener.
    view = Utils.findRequiredView(source, R.id.btn_debug, "field 'mDebug' and method 'btnDebug'");
    target.mDebug = Utils.castView(view, R.id.btn_debug, "field 'mDebug'", TextView.class);
    viewBtnDebug = view;
    // The debouncing listener drops taps that arrive right after an accepted one, so a quick
    // double tap calls btnDebug once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnDebug();
      }
    });
    target.mLogFile = Utils.findRequiredViewAsType(source, R.id.logFile, "field 'mLogFile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.logable, "field 'mLogable' and method 'logable'");
    target.mLogable = Utils.castView(view, R.id.logable, "field 'mLogable'", TextView.class);
    viewLogable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.logable();
      }
    });
    view = Utils.findRequiredView(source, R.id.AdDataPoint, "field 'mAdDataPoint' and method 'adDataPoint'");
    target.mAdDataPoint = Utils.castView(view, R.id.AdDataPoint, "field 'mAdDataPoint'", TextView.class);
    viewAdDataPoint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.adDataPoint();
      }
    });
    view = Utils.findRequiredView(source, R.id.AdDataRenderPoint, "field 'mAdDataRenderPoint' and method 'adDataRenderPoint'");
    target.mAdDataRenderPoint = Utils.castView(view, R.id.AdDataRenderPoint, "field 'mAdDataRenderPoint'", TextView.class);
    viewAdDataRenderPoint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.adDataRenderPoint();
      }
    });
    // Unlike the four TextViews bound just above it, this field gets no click handler.
    target.txtCodeVertify = Utils.findRequiredViewAsType(source, R.id.code_vertify, "field 'txtCodeVertify'", TextView.class);
    // From here on the views only get handlers; nothing is written to the target, so the binding's
    // own field is the only reference kept.
    view = Utils.findRequiredView(source, R.id.btn_clear_last_visit_date, "method 'btnClearLastVisitDate'");
    viewBtnClearLastVisitDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnClearLastVisitDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear_rec_cache, "method 'btnClearRecCache'");
    viewBtnClearRecCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnClearRecCache();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear_ad_cache, "method 'btnClearAdCache'");
    viewBtnClearAdCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnClearAdCache();
      }
    });
    view = Utils.findRequiredView(source, R.id.openVip, "method 'openVip'");
    viewOpenVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openVip();
      }
    });
    view = Utils.findRequiredView(source, R.id.closeVip, "method 'closeVip'");
    viewCloseVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.closeVip();
      }
    });
    view = Utils.findRequiredView(source, R.id.clearlog, "method 'clearlog'");
    viewClearlog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clearlog();
      }
    });
    view = Utils.findRequiredView(source, R.id.exportDB, "method 'exportDB'");
    viewExportDB = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.exportDB();
      }
    });
    view = Utils.findRequiredView(source, R.id.exportADCache, "method 'exportADCache'");
    viewExportADCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.exportADCache();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying and then clearing the field before any other work makes a second unbind call hit the
    // exception below instead of clearing things twice.
    AppInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These are the same eight fields the constructor assigned, nulled so the activity stops
    // referring to its views.
    target.mAppName = null;
    target.mVersion = null;
    target.mDebug = null;
    target.mLogFile = null;
    target.mLogable = null;
    target.mAdDataPoint = null;
    target.mAdDataRenderPoint = null;
    target.txtCodeVertify = null;

    // Removing each listener drops the anonymous listener, which holds a reference to the target,
    // from the view.
    viewBtnDebug.setOnClickListener(null);
    viewBtnDebug = null;
    viewLogable.setOnClickListener(null);
    viewLogable = null;
    viewAdDataPoint.setOnClickListener(null);
    viewAdDataPoint = null;
    viewAdDataRenderPoint.setOnClickListener(null);
    viewAdDataRenderPoint = null;
    viewBtnClearLastVisitDate.setOnClickListener(null);
    viewBtnClearLastVisitDate = null;
    viewBtnClearRecCache.setOnClickListener(null);
    viewBtnClearRecCache = null;
    viewBtnClearAdCache.setOnClickListener(null);
    viewBtnClearAdCache = null;
    viewOpenVip.setOnClickListener(null);
    viewOpenVip = null;
    viewCloseVip.setOnClickListener(null);
    viewCloseVip = null;
    viewClearlog.setOnClickListener(null);
    viewClearlog = null;
    viewExportDB.setOnClickListener(null);
    viewExportDB = null;
    viewExportADCache.setOnClickListener(null);
    viewExportADCache = null;

    // The base unbind runs last, mirroring the constructor, where the base bound first.
    super.unbind();
  }
}
