/*
 * Shows search results as poster, title and remark rows, and supports paging. setVideos replaces
 * the contents, addVideos appends another page, and a click reports the video with its current
 * position. The items are copied into the adapter's own final list, so later changes to a caller's
 * list do not reach the view.
 */
package com.garvolix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvolix.app.R;
import com.garvolix.app.model.VideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果适配器（海报 + 片名 + 备注）
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {

    public interface OnResultClickListener {
        void onResultClick(VideoBean video, int position);
    }

    /**
     * Final and owned: setVideos clears and refills it rather than replacing the reference.
     */
    private final List<VideoBean> videos = new ArrayList<>();
    private OnResultClickListener listener;

    public void setVideos(List<VideoBean> list) {
        videos.clear();
        if (list != null) videos.addAll(list);
        notifyDataSetChanged();
    }

    public void addVideos(List<VideoBean> list) {
        // A null or empty page returns early, so no zero-length insert is reported.
        if (list == null || list.isEmpty()) return;
        // The start index is the old size. With 20 rows and a 10-item page, rows 20 to 29 are
        // reported as inserted and rows 0 to 19 are not rebound.
        int start = videos.size();
        videos.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoBean video = videos.get(position);
        holder.tvTitle.setText(video.getVodName());
        holder.tvRemarks.setText(video.getVodRemarks());
        // The poster shows the placeholder while loading and the same drawable if loading fails.
        Glide.with(holder.itemView.getContext())
                .load(video.getVodPic())
                .placeholder(R.drawable.placeholder_poster)
                .error(R.drawable.placeholder_poster)
                .into(holder.ivPoster);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onResultClick(video, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setOnResultClickListener(OnResultClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPoster;
        TextView tvTitle, tvRemarks;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPoster = itemView.findViewById(R.id.iv_poster);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvRemarks = itemView.findViewById(R.id.tv_remarks);
        }
    }
}
