/*
 * Fills a LinkVH's title, tag and closeLink fields from its item view, and nulls them again in
 * unbind. Each lookup throws if the id is absent from the item layout or the view has a different
 * type.
 */
package com.pelsatra.reader.search.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusTextView;
import com.pelsatra.reader.R;

public class SearchLinkAdapter$LinkVH_ViewBinding implements Unbinder {
  private SearchLinkAdapter.LinkVH target;

  @UiThread
  public SearchLinkAdapter$LinkVH_ViewBinding(SearchLinkAdapter.LinkVH target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.tag = Utils.findRequiredViewAsType(source, R.id.tag, "field 'tag'", RadiusTextView.class);
    target.closeLink = Utils.findRequiredViewAsType(source, R.id.closeLink, "field 'closeLink'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchLinkAdapter.LinkVH target = this.target;
    // A second call fails here because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.tag = null;
    target.closeLink = null;
  }
}
