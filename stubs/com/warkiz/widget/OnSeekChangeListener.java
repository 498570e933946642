/*
 * Stand-in for the IndicatorSeekBar library's OnSeekChangeListener (com.warkiz.widget), which is
 * not to be had here. Told by the IndicatorSeekBar stand-in about touches and progress changes.
 */
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
