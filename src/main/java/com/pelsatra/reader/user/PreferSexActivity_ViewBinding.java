/*
 * Connects PreferSexActivity's fields and click handlers to its layout in the ButterKnife binding
 * style. The constructor finds each required view by id, assigns it to the activity's field and
 * attaches debouncing listeners that call onViewClicked, boy or girl. It keeps the clicked views
 * so unbind can detach their listeners and null the activity's fields. After that, the base
 * binding unbinds its own part.
 */
package com.pelsatra.reader.user;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;

public class PreferSexActivity_ViewBinding extends BaseActivity_ViewBinding {
    private PreferSexActivity target;
    private View viewTvJump;
    private View viewBtnToRead;
    private View viewBoy;
    private View viewGirl;

    @UiThread
    public PreferSexActivity_ViewBinding(PreferSexActivity target) {
        // The window's decor view is the search root, so the content view must already be set when
        // this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PreferSexActivity_ViewBinding(PreferSexActivity target, View source) {
        // The base binding runs first, so inherited views are bound before this activity's views.
        super(target, source);
        this.target = target;
        this.target.llSex = Utils.findRequiredViewAsType(source, R.id.ll_sex, "field 'llSex'", LinearLayout.class);
        View view;
        // The description string appears in the exception thrown when the id is missing. tv_jump
        // and btn_to_read share onViewClicked, which tells them apart by view id.
        view = Utils.findRequiredView(source, R.id.tv_jump, "field 'tvJump' and method 'onViewClicked'");
        this.target.tvJump = Utils.castView(view, R.id.tv_jump, "field 'tvJump'", TextView.class);
        this.viewTvJump = view;
        // DebouncingOnClickListener ignores a click that comes too soon after a previous one, so a
        // quick double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_to_read, "field 'btnToRead' and method 'onViewClicked'");
        this.target.btnToRead = Utils.castView(view, R.id.btn_to_read, "field 'btnToRead'", TextView.class);
        this.viewBtnToRead = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        this.target.tvBoy = Utils.findRequiredViewAsType(source, R.id.tv_boy, "field 'tvBoy'", TextView.class);
        this.target.tvGirl = Utils.findRequiredViewAsType(source, R.id.tv_girl, "field 'tvGirl'", TextView.class);
        // The boy and girl views only receive clicks and have no activity field; the check marks
        // are drawn on tv_boy and tv_girl instead.
        view = Utils.findRequiredView(source, R.id.boy, "method 'boy'");
        this.viewBoy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.boy();
            }
        });
        view = Utils.findRequiredView(source, R.id.girl, "method 'girl'");
        this.viewGirl = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.girl();
            }
        });
    }

    @Override
    public void unbind() {
        PreferSexActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.llSex = null;
        target.tvJump = null;
        target.btnToRead = null;
        target.tvBoy = null;
        target.tvGirl = null;
        // Removing the listeners drops the anonymous classes' references to the activity.
        this.viewTvJump.setOnClickListener(null);
        this.viewTvJump = null;
        this.viewBtnToRead.setOnClickListener(null);
        this.viewBtnToRead = null;
        this.viewBoy.setOnClickListener(null);
        this.viewBoy = null;
        this.viewGirl.setOnClickListener(null);
        this.viewGirl = null;
        super.unbind();
    }
}
