package com.pelsatra.reader.view.listener;

import android.widget.SeekBar;

/**
 * SeekBar listener with nothing to do by default; override what is needed.
 */
public abstract class SimpleSeekListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
