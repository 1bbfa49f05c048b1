/*
 * Looks up every LinearVH view field in the inflated row, each of which must exist and have the
 * stated type. unbind nulls them all so the holder stops referencing the views.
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
import com.pelsatra.reader.R;

public class LinearVH_ViewBinding implements Unbinder {
  private LinearVH target;

  @UiThread
  public LinearVH_ViewBinding(LinearVH target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    // Field title maps to R.id.name, so renaming either side must keep this pairing.
    target.title = Utils.findRequiredViewAsType(source, R.id.name, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.rank_s = Utils.findRequiredViewAsType(source, R.id.rank_s, "field 'rank_s'", TextView.class);
    // Looked up without a type check, since info is declared as a plain View.
    target.info = Utils.findRequiredView(source, R.id.bookInfo, "field 'info'");
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    target.sort = Utils.findRequiredViewAsType(source, R.id.sort, "field 'sort'", RadiusTextView.class);
    target.finish = Utils.findRequiredViewAsType(source, R.id.finish, "field 'finish'", RadiusTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LinearVH target = this.target;
    // Unbinding a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.title = null;
    target.desc = null;
    target.rank_s = null;
    target.info = null;
    target.author = null;
    target.sort = null;
    target.finish = null;
  }
}
