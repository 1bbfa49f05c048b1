/*
 * Binds RankActivity's four view fields to views found by id under a source view, and clears them
 * on unbind. The one-argument constructor uses the window's decor view as that source.
 * findRequiredViewAsType fails if a view is missing or has another type, so every id must exist in
 * the layout.
 */
package com.pelsatra.reader.rank;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.library.indicator.MagicIndicator;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;

public class RankActivity_ViewBinding extends BaseActivity_ViewBinding {

    private RankActivity activity;

    @UiThread
    public RankActivity_ViewBinding(RankActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public RankActivity_ViewBinding(RankActivity target, View source) {
        super(target, source);

        this.activity = target;

        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
        target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
        target.mMagicIndicator = Utils.findRequiredViewAsType(source, R.id.MagicIndicator, "field 'mMagicIndicator'", MagicIndicator.class);
        target.vpRank = Utils.findRequiredViewAsType(source, R.id.vp_rank, "field 'vpRank'", ViewPager.class);
    }

    @Override
    public void unbind() {
        RankActivity target = this.activity;
        // unbind works only once: the first call nulls activity, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.activity = null;

        target.ivBack = null;
        target.ivSearch = null;
        target.mMagicIndicator = null;
        target.vpRank = null;

        super.unbind();
    }
}
