/*
 * Wires a ReportChapterErrorActivity to its layout. The constructor finds four required views and
 * stores them in the activity's fields. It attaches check-change listeners to five option views,
 * each forwarding the new state to the matching onOptionNChanged method, and a debounced click
 * listener that calls submit. The option and submit views are kept in fields so unbind can detach
 * their listeners. unbind then nulls the activity's fields and calls the base unbind; it must
 * follow the constructor and can succeed only once.
 */
package com.pelsatra.reader.read;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusEditText;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity_ViewBinding;

public class ReportChapterErrorActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ReportChapterErrorActivity target;

  /**
   * Each of these is kept only so unbind can clear its listener without looking the view up again.
   */
  private View option1View;
  private View option2View;
  private View option3View;
  private View option4View;
  private View option5View;
  private View submitView;

  @UiThread
  public ReportChapterErrorActivity_ViewBinding(ReportChapterErrorActivity target) {
    // Defaults the lookup root to the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportChapterErrorActivity_ViewBinding(final ReportChapterErrorActivity target,
      View source) {
    super(target, source);

    this.target = target;

    target.mBookTitle = Utils.findRequiredViewAsType(source, R.id.readStartBookTitle, "field 'mBookTitle'", TextView.class);
    target.mChapterSort = Utils.findRequiredViewAsType(source, R.id.chapterSort, "field 'mChapterSort'", TextView.class);
    target.mSuggest = Utils.findRequiredViewAsType(source, R.id.suggest, "field 'mSuggest'", RadiusEditText.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", EditText.class);
    // A single local is reused for each lookup. The description string names the bound method in
    // the error raised when the id is not found.
    View view;
    // The option view is cast to CompoundButton just below, so the layout element must be a
    // checkable button.
    view = Utils.findRequiredView(source, R.id.option1, "method 'onOption1Changed'");
    option1View = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Passes only the new checked state; the button itself is not forwarded.
        target.onOption1Changed(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.option2, "method 'onOption2Changed'");
    option2View = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onOption2Changed(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.option3, "method 'onOption3Changed'");
    option3View = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onOption3Changed(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.option4, "method 'onOption4Changed'");
    option4View = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onOption4Changed(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.option5, "method 'onOption5Changed'");
    option5View = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onOption5Changed(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.submit, "method 'submit'");
    submitView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a quick double tap
    // does not post the report twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    ReportChapterErrorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any second unbind throw above.
    this.target = null;

    target.mBookTitle = null;
    target.mChapterSort = null;
    target.mSuggest = null;
    target.mPhone = null;

    ((CompoundButton) option1View).setOnCheckedChangeListener(null);
    // Each option listener is removed before its reference is dropped, since this field is the
    // binding's only handle on that view.
    option1View = null;
    ((CompoundButton) option2View).setOnCheckedChangeListener(null);
    option2View = null;
    ((CompoundButton) option3View).setOnCheckedChangeListener(null);
    option3View = null;
    ((CompoundButton) option4View).setOnCheckedChangeListener(null);
    option4View = null;
    ((CompoundButton) option5View).setOnCheckedChangeListener(null);
    option5View = null;
    // Clears the submit click listener so that later taps no longer reach the activity.
    submitView.setOnClickListener(null);
    submitView = null;

    // The base class unbinds last, after this subclass's bindings are cleared.
    super.unbind();
  }
}
