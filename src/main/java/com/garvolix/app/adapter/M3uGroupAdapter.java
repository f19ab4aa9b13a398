/*
 * Lists IPTV group names as rows whose inflated root is itself the TextView. One row always counts
 * as selected: it starts at 0 and setGroups resets it to 0. A click moves the selection, then
 * tells the listener the group name and its index.
 */
package com.garvolix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * IPTV 分组列表适配器
 */
public class M3uGroupAdapter extends RecyclerView.Adapter<M3uGroupAdapter.ViewHolder> {

    public interface OnGroupClickListener {
        void onGroupClick(String group, int position);
    }

    private final Context context;
    private List<String> groups;
    private final OnGroupClickListener listener;
    /**
     * Starts at 0 rather than -1, so the first group shows as selected before any click.
     */
    private int selectedPosition = 0;

    public M3uGroupAdapter(Context context, List<String> groups, OnGroupClickListener listener) {
        this.context = context;
        this.groups = groups != null ? groups : new ArrayList<>();
        this.listener = listener;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups != null ? groups : new ArrayList<>();
        this.selectedPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * Always rebinds both the previous and the new row. For example, going from 0 to 3 refreshes
     * rows 0 and 3.
     */
    public void setSelectedPosition(int position) {
        int oldPos = selectedPosition;
        this.selectedPosition = position;
        notifyItemChanged(oldPos);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_m3u_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvGroupName.setText(groups.get(position));
        // The selected flag is set on every bind, so a recycled view that was selected for another
        // row is cleared here.
        holder.tvGroupName.setSelected(position == selectedPosition);
        holder.tvGroupName.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            setSelectedPosition(pos);
            if (listener != null) listener.onGroupClick(groups.get(pos), pos);
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvGroupName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The item layout's root has to be a TextView; otherwise this cast throws
            // ClassCastException.
            tvGroupName = (TextView) itemView;
        }
    }
}
