/*
 * Binds each MixedHorizontalScrollChildVH view field, including the package-private shadow frame,
 * to its view in the inflated card. Each view must exist with the given type, and unbind clears
 * them all.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusTextView;
import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.pelsatra.reader.R;

public class MixedHorizontalScrollChildVH_ViewBinding implements Unbinder {
  private MixedHorizontalScrollChildVH target;

  @UiThread
  public MixedHorizontalScrollChildVH_ViewBinding(MixedHorizontalScrollChildVH target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    // shadow is not public, which works because this class is in the same package.
    target.shadow = Utils.findRequiredViewAsType(source, R.id.shadow, "field 'shadow'", QMUIFrameLayout.class);
    // place is taken as a plain View with no type check.
    target.place = Utils.findRequiredView(source, R.id.place, "field 'place'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.sort = Utils.findRequiredViewAsType(source, R.id.sort, "field 'sort'", RadiusTextView.class);
    target.finish = Utils.findRequiredViewAsType(source, R.id.finish, "field 'finish'", RadiusTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MixedHorizontalScrollChildVH target = this.target;
    // A repeated unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.shadow = null;
    target.place = null;
    target.title = null;
    target.desc = null;
    target.sort = null;
    target.finish = null;
  }
}
