/*
 * Shows filtered videos as a grid of poster cards with a title, an optional year, area and remarks
 * badge, and reports clicks with the card's current position. setVideos replaces the list and
 * redraws every card. addVideos appends a batch and announces only the inserted range, so cards
 * already shown are not rebound. clearVideos empties the current list in place.
 */
package com.garvolix.app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garvolix.app.R;
import com.garvolix.app.model.VideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选网格视频Adapter
 * 用于显示筛选后的方块卡片网格
 */
public class FilterVideoAdapter extends RecyclerView.Adapter<FilterVideoAdapter.VideoViewHolder> {

    private List<VideoBean> videos = new ArrayList<>();
    private OnVideoClickListener listener;

    public interface OnVideoClickListener {
        void onVideoClick(VideoBean video, int position);
    }

    public void setVideos(List<VideoBean> videos) {
        // The given list is kept as is, and addVideos and clearVideos later change it directly, so
        // the caller's list changes with them; null becomes a new empty list.
        this.videos = videos != null ? videos : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addVideos(List<VideoBean> newVideos) {
        // A null or empty batch returns early, so no zero-length insert is announced.
        if (newVideos == null || newVideos.isEmpty()) return;
        int startPos = videos.size();
        videos.addAll(newVideos);
        // With 20 cards and 10 new ones, positions 20 to 29 are announced as inserted.
        notifyItemRangeInserted(startPos, newVideos.size());
    }

    public void clearVideos() {
        videos.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        VideoBean video = videos.get(position);

        // 设置标题
        holder.tvTitle.setText(video.getVodName());

        // 设置年份
        if (!TextUtils.isEmpty(video.getVodYear())) {
            holder.tvYear.setText(video.getVodYear());
            holder.tvYear.setVisibility(View.VISIBLE);
        } else {
            holder.tvYear.setVisibility(View.GONE);
        }

        // 设置地区
        if (!TextUtils.isEmpty(video.getVodArea())) {
            holder.tvArea.setText(video.getVodArea());
            holder.tvArea.setVisibility(View.VISIBLE);
        } else {
            holder.tvArea.setVisibility(View.GONE);
        }

        // 设置角标(备注信息)
        if (!TextUtils.isEmpty(video.getVodRemarks())) {
            holder.tvBadge.setText(video.getVodRemarks());
            holder.tvBadge.setVisibility(View.VISIBLE);
        } else {
            holder.tvBadge.setVisibility(View.GONE);
        }

        // 加载图片
        Glide.with(holder.itemView.getContext())
                .load(video.getVodPic())
                .apply(new RequestOptions()
                        .transform(new RoundedCorners(12))
                        .placeholder(R.drawable.placeholder_poster)
                        .error(R.drawable.placeholder_poster))
                .into(holder.ivPoster);

        // 点击监听
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time, so cards moved by later inserts report their
                // current index.
                listener.onVideoClick(video, holder.getAdapterPosition());
            }
        });

        // 焦点变化监听(TV适配)
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // This 105% zoom over 150 ms applies on every device, unlike the episode rows, which
            // check for TV first.
            if (hasFocus) {
                v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start();
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPoster;
        TextView tvTitle;
        TextView tvYear;
        TextView tvArea;
        TextView tvBadge;

        VideoViewHolder(View itemView) {
            super(itemView);
            ivPoster = itemView.findViewById(R.id.iv_poster);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvYear = itemView.findViewById(R.id.tv_year);
            tvArea = itemView.findViewById(R.id.tv_area);
            tvBadge = itemView.findViewById(R.id.tv_badge);
        }
    }
}
