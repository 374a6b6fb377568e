/*
 * Extends JzvdStd only to return layout_xj_player as its layout id, keeping all inherited playback
 * behaviour.
 */
package com.solnero.oneclickvideo.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

import com.solnero.oneclickvideo.R;

public class XjPlayer extends JzvdStd {

    public XjPlayer(Context context) {
        super(context);
    }

    public XjPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_xj_player;
    }
}
