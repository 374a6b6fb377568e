/*
 * Measures a FrameLayout to the largest size of the set aspect ratio that fits the width and
 * height it is offered, then passes exact specs to FrameLayout. Until a ratio is set, it measures
 * as a plain FrameLayout.
 */
package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout that keeps width/height at a given aspect ratio inside the space it is offered. */
public class PreviewFrameLayout extends FrameLayout {
    private float aspectRatio;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float ratio) {
        // Ratios of zero or less are ignored, and setting the same ratio again triggers no new
        // layout.
        if (ratio > 0 && ratio != aspectRatio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio > 0 && w > 0) {
            boolean heightFree = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || h == 0;
            // With ratio 1.5, 900x900 gives height 600 and 900x500 gives width 750; an unspecified
            // or zero height is derived from the width.
            if (heightFree || w <= h * aspectRatio) {
                h = Math.round(w / aspectRatio);
            } else {
                w = Math.round(h * aspectRatio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
