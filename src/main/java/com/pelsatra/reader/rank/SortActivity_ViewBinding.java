/*
 * Connects SortActivity's view fields and check handlers to its layout, and undoes that in unbind.
 * The constructor looks up each required view by id and stores it on the target. It forwards
 * checked changes on the two radio buttons to onBoyChecked and onGirlChecked.
 */
package com.pelsatra.reader.rank;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.library.radiusview.RadiusFrameLayout;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;
import com.pelsatra.reader.view.CantSlideViewPager;

public class SortActivity_ViewBinding extends BaseActivity_ViewBinding {
    private SortActivity target;
    private View boyView;
    private View girlView;

    @UiThread
    public SortActivity_ViewBinding(SortActivity activity) {
        // Uses the window's decor view as the root for every lookup.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public SortActivity_ViewBinding(SortActivity target, View view) {
        super(target, view);
        this.target = target;
        target.mViewPager = Utils.findRequiredViewAsType(view, R.id.ViewPager, "field 'mViewPager'", CantSlideViewPager.class);
        View _boy = Utils.findRequiredView(view, R.id.boy, "field 'mRadioButtonBoy' and method 'onBoyChecked'");
        target.mRadioButtonBoy = Utils.castView(_boy, R.id.boy, "field 'mRadioButtonBoy'", RadioButton.class);
        // The raw view is kept so that unbind can remove its listener after the target's field is
        // cleared.
        boyView = _boy;
        ((CompoundButton) _boy).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                target.onBoyChecked(b);
            }
        });
        View _girl = Utils.findRequiredView(view, R.id.girl, "field 'mRadioButtonGirl' and method 'onGirlChecked'");
        target.mRadioButtonGirl = Utils.castView(_girl, R.id.girl, "field 'mRadioButtonGirl'", RadioButton.class);
        girlView = _girl;
        ((CompoundButton) _girl).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                target.onGirlChecked(b);
            }
        });
        target.tvSort = Utils.findRequiredViewAsType(view, R.id.tv_sort, "field 'tvSort'", TextView.class);
        target.fmSearch = Utils.findRequiredViewAsType(view, R.id.fm_search, "field 'fmSearch'", RadiusFrameLayout.class);
    }

    @Override
    public void unbind() {
        SortActivity target = this.target;
        // A second unbind fails fast, because target is already null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mViewPager = null;
        target.mRadioButtonBoy = null;
        target.mRadioButtonGirl = null;
        target.tvSort = null;
        target.fmSearch = null;
        ((CompoundButton) boyView).setOnCheckedChangeListener(null);
        boyView = null;
        ((CompoundButton) girlView).setOnCheckedChangeListener(null);
        girlView = null;
        super.unbind();
    }
}
