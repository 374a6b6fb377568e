/*
 * Shows the categories as icon-and-name rows with one checked row. The checked row uses getIconP
 * instead of getIconN, a selected name and, once setPoint has been called, a dot below it. A tap
 * moves the check itself, redraws the whole strip and passes the category id to the listener.
 */
package com.dordavia.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavia.R;
import com.dordavia.model.ISortApi;
import com.dordavia.ui.SimpleDraweeViewUtils;
import com.dordavia.utils.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/** Category strip: icon (checked icon when chosen), name, and a dot under the chosen one. */
public class SortAdapter extends BaseRVAdapter<SortAdapter.ViewHolder> {
    private final ArrayList<ISortApi> list = new ArrayList<>();
    private boolean showPoint;

    /**
     * One-way switch: once called, the dot shows under the checked row for as long as the adapter
     * lives.
     */
    public void setPoint() {
        showPoint = true;
    }

    public void addAll(ArrayList<ISortApi> sorts, int checked) {
        list.clear();
        list.addAll(sorts);
        // checked is the index to mark. A value of -1 marks none, the same as the base class
        // default.
        lastCheck = checked;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ae_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ISortApi sort = list.get(position);
        boolean checked = position == lastCheck;
        SimpleDraweeViewUtils.setCover(holder.icon, checked ? sort.getIconP() : sort.getIconN(), false, 0, 0);
        holder.name.setText(sort.getName());
        holder.name.setSelected(checked);
        // INVISIBLE rather than GONE keeps the dot's space in the layout whether or not the row is
        // checked.
        holder.point.setVisibility(showPoint && checked ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (p < 0) return;
            lastCheck = p;
            // A full refresh is needed because the row that was checked before must also redraw as
            // unchecked.
            notifyDataSetChanged();
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(p, list.get(p).getId());
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView icon;
        final TextView name;
        final View point;

        ViewHolder(View view) {
            super(view);
            icon = Utils.$(view, R.id.sortIcon);
            name = Utils.$(view, R.id.sortName);
            point = Utils.$(view, R.id.sortPoint);
        }
    }
}
