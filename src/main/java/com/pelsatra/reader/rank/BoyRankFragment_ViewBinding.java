/*
 * Connects BoyRankFragment to its inflated layout: it assigns the view fields from the source view
 * and routes each radio button's checked-change event to the matching fragment handler. unbind
 * reverses this and may run only once per binding.
 */
package com.pelsatra.reader.rank;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseFragment_ViewBinding;

public class BoyRankFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null while bound; unbind uses null to detect a second call.
   */
  private BoyRankFragment target;

  /**
   * The radio button views are kept here so unbind can still detach their listeners after the
   * fragment's fields are nulled.
   */
  private View collectView;
  private View finishView;
  private View updateView;
  private View pursueView;

  @UiThread
  public BoyRankFragment_ViewBinding(final BoyRankFragment target, View source) {
    // The base binding runs first and binds the fields that BaseFragment declares.
    super(target, source);

    this.target = target;

    View view;
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.RefreshLayout, "field \'mRefreshLayout\'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field \'mRecyclerView\'", RecyclerView.class);

    // A single lookup serves both the field cast and the listener, and it fails with the quoted
    // description if the view is missing from the layout.
    view = Utils.findRequiredView(source, R.id.rb_collect, "field \'mRadioButtonCollect\' and method \'onCollectChecked\'");
    target.mRadioButtonCollect = Utils.castView(view, R.id.rb_collect, "field \'mRadioButtonCollect\'", android.widget.RadioButton.class);
    collectView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // p1 is the button's new checked state, so the handler runs both when the button becomes
        // checked and when it becomes unchecked.
        target.onCollectChecked(p1);
      }
    });

    view = Utils.findRequiredView(source, R.id.rb_finish, "field \'mRadioButtonFinish\' and method \'onFinishChecked\'");
    target.mRadioButtonFinish = Utils.castView(view, R.id.rb_finish, "field \'mRadioButtonFinish\'", android.widget.RadioButton.class);
    finishView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onFinishChecked(p1);
      }
    });

    view = Utils.findRequiredView(source, R.id.rb_update, "field \'mRadioButtonUpdate\' and method \'onUpdateChecked\'");
    target.mRadioButtonUpdate = Utils.castView(view, R.id.rb_update, "field \'mRadioButtonUpdate\'", android.widget.RadioButton.class);
    updateView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onUpdateChecked(p1);
      }
    });

    view = Utils.findRequiredView(source, R.id.rb_pursue, "field \'mRadioButtonPursue\' and method \'onPursueChecked\'");
    target.mRadioButtonPursue = Utils.castView(view, R.id.rb_pursue, "field \'mRadioButtonPursue\'", android.widget.RadioButton.class);
    pursueView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onPursueChecked(p1);
      }
    });

    target.mLoading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field \'mLoading\'", android.widget.ImageView.class);
  }

  @Override
  public void unbind() {
    BoyRankFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if(target==null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Clears the fragment's view references so it no longer holds the destroyed layout's views.
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mRadioButtonCollect = null;
    target.mRadioButtonFinish = null;
    target.mRadioButtonUpdate = null;
    target.mRadioButtonPursue = null;
    target.mLoading = null;

    ((CompoundButton)collectView).setOnCheckedChangeListener(null);
    collectView = null;

    ((CompoundButton)finishView).setOnCheckedChangeListener(null);
    finishView = null;

    ((CompoundButton)updateView).setOnCheckedChangeListener(null);
    updateView = null;

    ((CompoundButton)pursueView).setOnCheckedChangeListener(null);
    pursueView = null;

    // The base bindings are cleared last, after this class's own fields and listeners.
    super.unbind();
  }
}
