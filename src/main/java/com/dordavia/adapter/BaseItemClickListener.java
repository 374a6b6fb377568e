package com.dordavia.adapter;

import android.view.View;

/** A click listener kept per view holder and pointed at the bound position. */
public abstract class BaseItemClickListener implements View.OnClickListener {
    protected int position;

    public void setPosition(int position) {
        this.position = position;
    }
}
