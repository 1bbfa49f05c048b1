/*
 * Reward-video entry for position "23": the base view's init is extended with a centered tip line
 * and a tap that plays the video, and setMinute also writes the minute count into that tip.
 */
package com.fenbetec.ad;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class ReadEntryRewardVideoAdView extends RewardVideoAdView {

  private TextView tipView;

  protected ReadEntryRewardVideoAdView(@NonNull Activity activity) {
    super(activity, "23");
  }

  @Override
  protected RewardVideoAdView setMinute(final int minute) {
    super.setMinute(minute);
    // The text update is posted with runOnUiThread, so setMinute may be called from any thread; it
    // is skipped when the activity is null.
    if (this.activity != null) this.activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              if (tipView != null) {
                tipView.setText("看视频免" + minute + "分钟广告");
              }
            }
          });
    return this;
  }

  @Override protected void init() {
    super.init();
    // The entry is a tip line; a tap on the entry plays the ready video.
    tipView = new TextView(getContext());
    tipView.setGravity(Gravity.CENTER);
    addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        showVideo();
      }
    });
  }

}
