/*
 * Adds its own play/pause ImageButton to the player and returns layout_xj_player_share as its
 * layout id. Each state callback sets that button's icon after the superclass handles the state. A
 * tap on the button is forwarded to the inherited startButton, so playback control stays in
 * JzvdStd. Progress updates write the current time, but the total-time label shows the string
 * given to setDuration, not the duration the player reports.
 */
package com.solnero.oneclickvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import cn.jzvd.JZUtils;

import com.solnero.oneclickvideo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class XjVideoPlayer extends XjPlayer {

    private ImageButton btnPlay;

    /**
     * Shown verbatim in the total-time label and null until setDuration is called.
     */
    private String duration;

    public XjVideoPlayer(Context context) {
        super(context);
    }

    public XjVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Looked up right after super.init, and every state callback below dereferences it.
        btnPlay = findViewById(R.id.btn_play);

        btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                startButton.performClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }


    @Override
    public void onStateError() {
        super.onStateError();
        // Error, pause, completion and the normal state show the play icon; preparing and playing
        // show the pause icon.
        btnPlay.setImageResource(R.drawable.btn_edit_play);
    }


    @Override
    public void onStatePause() {
        super.onStatePause();
        btnPlay.setImageResource(R.drawable.btn_edit_play);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        btnPlay.setImageResource(R.drawable.btn_edit_pause);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        btnPlay.setImageResource(R.drawable.btn_edit_pause);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        btnPlay.setImageResource(R.drawable.btn_edit_play);
        // Completion and the normal state both put the bar and the elapsed time back to zero.
        resetProgressAndTime();

    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        btnPlay.setImageResource(R.drawable.btn_edit_play);
        resetProgressAndTime();
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        // While the user drags the bar, updates never move it. After a manual seek to 60, a report
        // of 40 is dropped, and a report of 60 or more clears the marker but still does not update
        // the bar that time. A progress of 0 never overwrites the bar.
        if (!mTouchingProgressBar) {
            if (seekToManulPosition != -1) {
                if (seekToManulPosition > progress) {
                    return;
                } else {
                    seekToManulPosition = -1;
                }
            } else {
                if (progress != 0) {
                    progressBar.setProgress(progress);
                }
            }
        }
        // A position of 0 leaves the elapsed label unchanged, and the duration parameter is
        // ignored in favour of the stored string.
        if (position != 0) {
            currentTimeTextView.setText(JZUtils.stringForTime(position));
        }
        totalTimeTextView.setText(this.duration);

    }

    @Override
    public void resetProgressAndTime() {
        // Clears primary and secondary progress and the elapsed time, but leaves the total-time
        // label as it was.
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        currentTimeTextView.setText(JZUtils.stringForTime(0));
    }


    /**
     * Replaces XjPlayer's layout id with the share layout, which needs to contain btn_play for
     * init.
     */
    @Override
    public int getLayoutId() {
        return R.layout.layout_xj_player_share;
    }
}
