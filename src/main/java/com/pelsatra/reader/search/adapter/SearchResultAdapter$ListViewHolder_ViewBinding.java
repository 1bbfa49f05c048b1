/*
 * Binds and releases the view fields of a SearchResultAdapter.ListViewHolder. The constructor
 * looks up each field by its id in the holder's inflated row and writes it straight into the
 * holder. unbind later nulls the same fields, so both lists must stay in step with the holder's
 * @BindView fields.
 */
package com.pelsatra.reader.search.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusTextView;
import com.pelsatra.reader.R;

public class SearchResultAdapter$ListViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being bound; unbind nulls it so that a second unbind call can be detected.
     */
    private SearchResultAdapter.ListViewHolder target;

    @UiThread
    public SearchResultAdapter$ListViewHolder_ViewBinding(SearchResultAdapter.ListViewHolder target, View source) {
        this.target = target;
        // Each lookup throws an exception naming the field if the id is absent or the view has
        // another type, so a layout missing any of these ids cannot be bound at all.
        target.mOrder = Utils.findRequiredViewAsType(source, R.id.order, "field 'mOrder'", TextView.class);
        target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
        target.mShelf = Utils.findRequiredViewAsType(source, R.id.shelf, "field 'mShelf'", RadiusTextView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mDesc'", TextView.class);
        target.mAuthor = Utils.findRequiredViewAsType(source, R.id.author, "field 'mAuthor'", TextView.class);
        target.mWords = Utils.findRequiredViewAsType(source, R.id.words, "field 'mWords'", RadiusTextView.class);
        target.mSort = Utils.findRequiredViewAsType(source, R.id.sort, "field 'mSort'", RadiusTextView.class);
        target.mNav = Utils.findRequiredViewAsType(source, R.id.nav, "field 'mNav'", LinearLayout.class);
        target.mNavShelf = Utils.findRequiredViewAsType(source, R.id.navShelf, "field 'mNavShelf'", RadiusTextView.class);
        target.mNavCatalog = Utils.findRequiredViewAsType(source, R.id.navCatalog, "field 'mNavCatalog'", RadiusTextView.class);
        target.mNavRead = Utils.findRequiredViewAsType(source, R.id.navRead, "field 'mNavRead'", RadiusTextView.class);
        // The divider is fetched as a plain View, with no type check.
        target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchResultAdapter.ListViewHolder target = this.target;
        // Calling unbind a second time throws here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the holder keeps no view references, so any later use of its fields hits
        // null.
        target.mOrder = null;
        target.mCover = null;
        target.mShelf = null;
        target.mTitle = null;
        target.mDesc = null;
        target.mAuthor = null;
        target.mWords = null;
        target.mSort = null;
        target.mNav = null;
        target.mNavShelf = null;
        target.mNavCatalog = null;
        target.mNavRead = null;
        target.mDivider = null;
    }
}
