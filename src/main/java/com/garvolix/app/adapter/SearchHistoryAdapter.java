/*
 * Shows past search keywords as tappable tags. setHistoryList replaces the list, held by
 * reference, and redraws all tags. A tap sends that tag's keyword string to the listener.
 */
package com.garvolix.app.adapter;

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
 * 搜索历史标签适配器
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {

    public interface OnHistoryClickListener {
        void onHistoryClick(String keyword);
    }

    /**
     * Never null: a null argument becomes an empty list, so getItemCount returns 0.
     */
    private List<String> historyList = new ArrayList<>();
    private OnHistoryClickListener listener;

    public void setHistoryList(List<String> list) {
        this.historyList = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history_tag, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The keyword itself, not the position, is captured for the click, so the callback needs
        // no index lookup.
        String keyword = historyList.get(position);
        holder.tvHistory.setText(keyword);
        // The click is attached to the tag TextView; with no listener registered the tap does
        // nothing.
        holder.tvHistory.setOnClickListener(v -> {
            if (listener != null) listener.onHistoryClick(keyword);
        });
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public void setOnHistoryClickListener(OnHistoryClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvHistory;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvHistory = itemView.findViewById(R.id.tv_history);
        }
    }
}
