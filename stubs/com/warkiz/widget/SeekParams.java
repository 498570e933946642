/*
 * Stand-in for the IndicatorSeekBar library's SeekParams (com.warkiz.widget), which is not to be
 * had here. A plain holder of one progress change: which bar, the new progress, and whether it
 * came from the user's touch.
 */
package com.warkiz.widget;

/**
 * Lacks the library's progressFloat, thumbPosition and tickText fields.
 */
public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public boolean fromUser;

    public SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
