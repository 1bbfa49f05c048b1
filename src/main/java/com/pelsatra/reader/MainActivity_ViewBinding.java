/*
 * Binds MainActivity's four radio buttons, its view pager and its overlay image to the activity's
 * fields, looking each one up by id under a root view. Each button's checked-state changes are
 * sent to the matching check method on the activity. The four button views are also kept in fields
 * of their own, so that unbind can null the activity's fields and still detach the listeners
 * afterwards. unbind may run only once; a second call throws IllegalStateException.
 */
package com.pelsatra.reader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null value here marks the bindings as already released.
   */
  private MainActivity target;

  /**
   * Kept only so unbind can remove the checked-change listener; shelfView, storeView, findView and
   * mineView each hold one radio button.
   */
  private View shelfView;

  private View storeView;

  private View findView;

  private View mineView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so each id is searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the description string names the field
    // and method for that error. The same view is then cast into the field, stored for unbind and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.RadioButtonShelf, "field 'mRadioButtonShelf' and method 'checkShelf'");
    target.mRadioButtonShelf = Utils.castView(view, R.id.RadioButtonShelf, "field 'mRadioButtonShelf'", RadioButton.class);
    shelfView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.checkShelf(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.RadioButtonStore, "field 'mRadioButtonStore' and method 'checkStore'");
    target.mRadioButtonStore = Utils.castView(view, R.id.RadioButtonStore, "field 'mRadioButtonStore'", RadioButton.class);
    storeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.checkStore(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.RadioButtonFind, "field 'mRadioButtonFind' and method 'checkFind'");
    target.mRadioButtonFind = Utils.castView(view, R.id.RadioButtonFind, "field 'mRadioButtonFind'", RadioButton.class);
    findView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.checkFind(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.RadioButtonMine, "field 'mRadioButtonMine' and method 'checkMine'");
    target.mRadioButtonMine = Utils.castView(view, R.id.RadioButtonMine, "field 'mRadioButtonMine'", RadioButton.class);
    mineView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.checkMine(isChecked);
      }
    });
    // The pager and the overlay get no listeners, so unbind only has to null their fields.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.ViewPager, "field 'mViewPager'", ViewPager.class);
    target.mOverlay = Utils.findRequiredViewAsType(source, R.id.overlay_left_content, "field 'mOverlay'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // The first unbind sets target to null, so a second call fails here before it touches
    // anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity fields are cleared first; the stored views still reference the buttons, so
    // their listeners can be removed below.
    target.mRadioButtonShelf = null;
    target.mRadioButtonStore = null;
    target.mRadioButtonFind = null;
    target.mRadioButtonMine = null;
    target.mViewPager = null;
    target.mOverlay = null;

    ((CompoundButton) shelfView).setOnCheckedChangeListener(null);
    shelfView = null;
    ((CompoundButton) storeView).setOnCheckedChangeListener(null);
    storeView = null;
    ((CompoundButton) findView).setOnCheckedChangeListener(null);
    findView = null;
    ((CompoundButton) mineView).setOnCheckedChangeListener(null);
    mineView = null;
  }
}
