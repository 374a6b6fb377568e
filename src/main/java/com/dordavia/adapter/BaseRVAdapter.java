package com.dordavia.adapter;

import android.support.v7.widget.RecyclerView;

import com.dordavia.listener.OnItemClickListener;

/** Adapter base with the checked position and one item click listener. */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected int lastCheck = -1;
    protected OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
