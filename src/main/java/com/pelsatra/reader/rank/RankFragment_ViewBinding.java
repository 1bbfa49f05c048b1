/*
 * Binds RankFragment's five view fields and routes three view events to its methods. A title bar
 * click goes through a DebouncingOnClickListener to onTitleBarClick. Each radio button's
 * checked-change listener passes the new checked state straight to onBoyChecked or onGirlChecked,
 * so those handlers run for both checking and unchecking. The clicked and checked views are kept
 * in fields so that unbind can detach their listeners. Required lookups fail when an id is missing
 * or has the wrong type.
 */
package com.pelsatra.reader.rank;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseFragment_ViewBinding;
import com.pelsatra.reader.view.CantSlideViewPager;
import com.pelsatra.reader.view.MainTitleBar;

public class RankFragment_ViewBinding extends BaseFragment_ViewBinding {
    private RankFragment fragment;

    private View titleBarView;
    private View boyView;
    private View girlView;

    @UiThread
    public RankFragment_ViewBinding(final RankFragment fragment, View source) {
        super(fragment, source);

        this.fragment = fragment;

        // Required fields, non Optional fields
        View titleBar = Utils.findRequiredView(source, R.id.MainTitleBar, "field 'mMainTitleBar' and method 'onTitleBarClick'");
        fragment.mMainTitleBar = Utils.castView(titleBar, R.id.MainTitleBar, "field 'mMainTitleBar'", MainTitleBar.class);
        this.titleBarView = titleBar;
        // The debouncing listener filters rapid repeat clicks before calling onTitleBarClick.
        titleBar.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onTitleBarClick();
            }
        });

        fragment.mViewPager = Utils.findRequiredViewAsType(source, R.id.ViewPager, "field 'mViewPager'", CantSlideViewPager.class);

        View boyButton = Utils.findRequiredView(source, R.id.boy, "field 'mRadioButtonBoy' and method 'onBoyChecked'");
        fragment.mRadioButtonBoy = Utils.castView(boyButton, R.id.boy, "field 'mRadioButtonBoy'", RadioButton.class);
        this.boyView = boyButton;
        ((CompoundButton) boyButton).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                fragment.onBoyChecked(b);
            }
        });

        View girlButton = Utils.findRequiredView(source, R.id.girl, "field 'mRadioButtonGirl' and method 'onGirlChecked'");
        fragment.mRadioButtonGirl = Utils.castView(girlButton, R.id.girl, "field 'mRadioButtonGirl'", RadioButton.class);
        this.girlView = girlButton;
        ((CompoundButton) girlButton).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                fragment.onGirlChecked(b);
            }
        });

        fragment.tvSort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'tvSort'", TextView.class);
    }

    @Override
    public void unbind() {
        RankFragment target = this.fragment;
        // unbind works only once, because the first call nulls fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.fragment = null;

        target.mMainTitleBar = null;
        target.mViewPager = null;
        target.mRadioButtonBoy = null;
        target.mRadioButtonGirl = null;
        target.tvSort = null;

        // Detaching the listeners stops the views from calling back into a fragment whose fields
        // are now null.
        this.titleBarView.setOnClickListener(null);
        this.titleBarView = null;
        ((CompoundButton) this.boyView).setOnCheckedChangeListener(null);
        this.boyView = null;
        ((CompoundButton) this.girlView).setOnCheckedChangeListener(null);
        this.girlView = null;

        super.unbind();
    }
}
