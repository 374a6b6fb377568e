package com.dordavia.ui.exoplayer;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/** Preview player of a template card, on the served jzvd player. */
public class ExtExoPlayerView extends JzvdStd {
    public ExtExoPlayerView(Context context) {
        super(context);
    }

    public ExtExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
