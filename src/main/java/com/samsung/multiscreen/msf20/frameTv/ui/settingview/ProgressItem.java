package com.samsung.multiscreen.msf20.frameTv.ui.settingview;

/**
 * One coloured section of a CustomSeekBar track: its colour resource and its share of the track
 * width in percent.
 */
public class ProgressItem {

    public int color;
    public float progressItemPercentage;
}
