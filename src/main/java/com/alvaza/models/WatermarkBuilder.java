/*
 * Collects a view, an output path and a placement for a watermark drawn from a view. gravityMode
 * records which placement is in force: the gravity with its offsets, or the show rect.
 */
package com.alvaza.models;

import android.graphics.RectF;
import android.view.View;

/** A watermark drawn from a View: on export the view is saved as a PNG at path and placed. */
public class WatermarkBuilder {
    private final View view;
    private final String path;
    private boolean gravityMode = true;
    private int gravity;
    private float xAdj, yAdj;
    private RectF showRect;

    public WatermarkBuilder(View view, String path) {
        this.view = view;
        this.path = path;
        // Starts from the same default gravity that a plain Watermark uses.
        this.gravity = new Watermark(path).getGravity();
    }

    public WatermarkBuilder setGravity(int gravity, float xAdj, float yAdj) {
        this.gravity = gravity;
        this.xAdj = xAdj;
        this.yAdj = yAdj;
        gravityMode = true;
        return this;
    }

    public WatermarkBuilder setShowRect(RectF rect) {
        showRect = new RectF(rect);
        // The gravity and offsets stay stored but are not in force while this flag is false.
        // setGravity overwrites them and sets the flag back.
        gravityMode = false;
        return this;
    }

    public View getView() {
        return view;
    }

    public String getPath() {
        return path;
    }

    public boolean isGravityMode() {
        return gravityMode;
    }

    public int getGravity() {
        return gravity;
    }

    public float getXAdj() {
        return xAdj;
    }

    public float getYAdj() {
        return yAdj;
    }

    public RectF getShowRect() {
        return showRect;
    }
}
