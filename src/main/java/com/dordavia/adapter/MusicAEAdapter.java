/*
 * Shows one category's templates as rows of cover, name and an optional progress label, and
 * reports taps with the tapped template. Download state is kept per row position and fed by the
 * setdown methods, each of which redraws only that row. The checked row is set from outside
 * through setCheckItem. Moving setGroupId to another category drops both the download state and
 * the check, while addStyles replaces only the rows and keeps both.
 */
package com.dordavia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavia.R;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.ui.SimpleDraweeViewUtils;
import com.dordavia.utils.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/** Template strip of one category: cover, name, download progress and the chosen frame. */
public class MusicAEAdapter extends BaseRVAdapter<MusicAEAdapter.ViewHolder> {
    /**
     * Marks a failed download in downloads. Any other stored value is a percent, and a position
     * missing from the map shows no label.
     */
    private static final int FAILED = -1;
    private final LayoutInflater inflater;
    private final List<AETemplateInfo> list = new ArrayList<>();
    /** Position to download percent, or FAILED. */
    private final SparseIntArray downloads = new SparseIntArray();
    private String groupId;

    public MusicAEAdapter(Context context) {
        // Fresco has to be set up before SimpleDraweeView rows are inflated, so it is initialised
        // here if the app has not done it.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(context.getApplicationContext());
        inflater = LayoutInflater.from(context);
    }

    public String getGroupId() { return groupId; }

    public void setGroupId(String groupId) {
        // A null id or the same id keeps the download states and the check. Only a different
        // category resets them, because the positions would then point at other templates.
        if (groupId != null && !groupId.equals(this.groupId)) {
            downloads.clear();
            lastCheck = -1;
        }
        this.groupId = groupId;
    }

    public void addStyles(List<AETemplateInfo> styles) {
        list.clear();
        if (styles != null) list.addAll(styles);
        notifyDataSetChanged();
    }

    public void setCheckItem(int position) {
        lastCheck = position;
        notifyDataSetChanged();
    }

    public void setdownStart(int position) { setState(position, 0); }
    public void setdownProgress(int position, int progress) { setState(position, progress); }
    public void setdownFailed(int position) { setState(position, FAILED); }

    public void setdownEnd(int position) {
        downloads.delete(position);
        notifyItemChanged(position);
    }

    private void setState(int position, int value) {
        downloads.put(position, value);
        notifyItemChanged(position);
    }

    public void onDestory() {
        downloads.clear();
        list.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_music_ae, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        AETemplateInfo info = list.get(position);
        SimpleDraweeViewUtils.setCover(holder.cover, info.getIconPath(), false, 0, 0);
        holder.name.setText(info.getName());
        holder.itemView.setSelected(position == lastCheck);
        // Integer.MIN_VALUE means there is no entry, so the label is hidden. For example, a stored
        // 45 shows "45%" and FAILED shows the failure text.
        int state = downloads.get(position, Integer.MIN_VALUE);
        holder.progress.setVisibility(state == Integer.MIN_VALUE ? View.GONE : View.VISIBLE);
        holder.progress.setText(state == FAILED ? holder.itemView.getContext().getString(R.string.ae_download_failed) : state + "%");
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at tap time rather than the bound one, so inserts or moves made
            // after binding still report the right template. A value of -1 means the row is being
            // laid out, and the tap is dropped.
            int p = holder.getAdapterPosition();
            if (p >= 0 && mOnItemClickListener != null) mOnItemClickListener.onItemClick(p, list.get(p));
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView cover;
        final TextView name, progress;

        ViewHolder(View view) {
            super(view);
            cover = Utils.$(view, R.id.musicAeCover);
            name = Utils.$(view, R.id.musicAeName);
            progress = Utils.$(view, R.id.musicAeProgress);
        }
    }
}
