/*
 * Shows source tabs and sub-categories as horizontal pill buttons with one selected item. The
 * adapter uses the caller's list as given. A click moves the selection and then hands the whole
 * FilterItem to the listener, which reads its fields to build the request.
 */
package com.garvolix.app.adapter.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;

import java.util.List;

/**
 * 看球直播：直播源 Tab 与二级分类（横向胶囊）适配器
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    public interface OnFilterClickListener {
        void onFilterClick(FilterItem item);
    }

    /** 分类项：id 标识 Tab；JZB 按 type + cid 请求，90直播按 slug 请求 */
    public static class FilterItem {
        public String name;
        public int id;
        public int type;
        public int cid;
        public String slug;

        public FilterItem(String name, int id, int type) {
            // The short form reuses id as cid and sets an empty slug.
            this(name, id, type, id, "");
        }

        public FilterItem(String name, int id, int type, int cid, String slug) {
            this.name = name;
            this.id = id;
            this.type = type;
            this.cid = cid;
            this.slug = slug;
        }
    }

    private final Context context;
    private final List<FilterItem> items;
    private final OnFilterClickListener listener;
    /**
     * Starts at 0, so the first item shows as selected before any click; there is no value meaning
     * no selection.
     */
    private int selectedPosition = 0;

    public FilterAdapter(Context context, List<FilterItem> items, OnFilterClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Can also be called from outside to move the selection without a click. The old and new rows
     * are always rebound.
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvFilterItem.setText(items.get(position).name);
        holder.tvFilterItem.setSelected(position == selectedPosition);
        holder.tvFilterItem.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            setSelectedPosition(pos);
            // The listener receives the item itself, not just its index, so it can read type, cid
            // or slug directly.
            if (listener != null) listener.onFilterClick(items.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFilterItem;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvFilterItem = (TextView) itemView;
        }
    }
}
