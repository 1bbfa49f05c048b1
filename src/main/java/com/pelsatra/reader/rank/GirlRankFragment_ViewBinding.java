/*
 * Connects GirlRankFragment to its layout: it looks up the refresh layout, list, four radio tabs
 * and loading image in the source view, casts each one to the field's type and stores it in the
 * fragment. Each radio tab gets a checked-change listener that passes the new state to the
 * matching handler on the fragment. unbind undoes this in reverse: it clears the fragment's
 * fields, removes the four listeners using the views kept here, and then lets the base binding
 * clear its own part.
 */
package com.pelsatra.reader.rank;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseRecyclerFragmentGray_ViewBinding;

public class GirlRankFragment_ViewBinding extends BaseRecyclerFragmentGray_ViewBinding {
  /**
   * Kept until unbind; a null value marks the binding as already cleared.
   */
  private GirlRankFragment target;

  /**
   * The radio views are held separately because unbind nulls the fragment's fields before it
   * removes the listeners.
   */
  private View collectRadioView;
  private View finishRadioView;
  private View updateRadioView;
  private View pursueRadioView;

  @UiThread
  public GirlRankFragment_ViewBinding(final GirlRankFragment target, View source) {
    // The base class binds its own views first, before this class fills in its fields.
    super(target, source);

    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.RefreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    // The description names both the field and the handler method, so a lookup failure reports
    // both.
    view = Utils.findRequiredView(source, R.id.rb_collect, "field 'mRadioButtonCollect' and method 'onCollectChecked'");
    target.mRadioButtonCollect = Utils.castView(view, R.id.rb_collect, "field 'mRadioButtonCollect'", RadioButton.class);
    collectRadioView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCollectChecked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_finish, "field 'mRadioButtonFinish' and method 'onFinishChecked'");
    target.mRadioButtonFinish = Utils.castView(view, R.id.rb_finish, "field 'mRadioButtonFinish'", RadioButton.class);
    finishRadioView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onFinishChecked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_update, "field 'mRadioButtonUpdate' and method 'onUpdateChecked'");
    target.mRadioButtonUpdate = Utils.castView(view, R.id.rb_update, "field 'mRadioButtonUpdate'", RadioButton.class);
    updateRadioView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onUpdateChecked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_pursue, "field 'mRadioButtonPursue' and method 'onPursueChecked'");
    target.mRadioButtonPursue = Utils.castView(view, R.id.rb_pursue, "field 'mRadioButtonPursue'", RadioButton.class);
    pursueRadioView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onPursueChecked(isChecked);
      }
    });
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'mLoading'", ImageView.class);
  }

  @Override
  public void unbind() {
    GirlRankFragment target = this.target;
    // Unbinding a second time fails here instead of clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mRadioButtonCollect = null;
    target.mRadioButtonFinish = null;
    target.mRadioButtonUpdate = null;
    target.mRadioButtonPursue = null;
    target.mLoading = null;

    ((CompoundButton) collectRadioView).setOnCheckedChangeListener(null);
    collectRadioView = null;
    ((CompoundButton) finishRadioView).setOnCheckedChangeListener(null);
    finishRadioView = null;
    ((CompoundButton) updateRadioView).setOnCheckedChangeListener(null);
    updateRadioView = null;
    ((CompoundButton) pursueRadioView).setOnCheckedChangeListener(null);
    pursueRadioView = null;

    // The base binding is released last, after this class has cleared everything it set.
    super.unbind();
  }
}
