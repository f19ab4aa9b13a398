/*
 * Shows video cards for horizontal rows: poster, title and a remark badge shown only when there is
 * a remark. setVideos copies the list in, addVideos appends to that copy, and a click reports the
 * video with its current position. On focus a card animates to 110% and back to 100% when focus
 * leaves.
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
import com.garvolix.app.R;
import com.garvolix.app.model.VideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页/分类横向行的视频卡片Adapter
 */
public class VideoCardAdapter extends RecyclerView.Adapter<VideoCardAdapter.CardViewHolder> {

    /**
     * Owned copy made by setVideos; addVideos appends to it in place.
     */
    private List<VideoBean> videos = new ArrayList<>();
    private OnVideoClickListener listener;

    public interface OnVideoClickListener {
        void onVideoClick(VideoBean video, int position);
    }

    public void setVideos(List<VideoBean> videos) {
        // Copied, so later addVideos never changes a list the caller (or the API cache) holds.
        this.videos = videos != null ? new ArrayList<>(videos) : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addVideos(List<VideoBean> newVideos) {
        // A null or empty batch returns early.
        if (newVideos == null || newVideos.isEmpty()) return;
        // The start index is taken before addAll, so 12 cards plus 6 new ones are reported as an
        // insert of 6 at position 12.
        int startPos = videos.size();
        videos.addAll(newVideos);
        notifyItemRangeInserted(startPos, newVideos.size());
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_card, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        VideoBean video = videos.get(position);
        holder.tvTitle.setText(video.getVodName());

        // 角标(备注信息)
        if (!TextUtils.isEmpty(video.getVodRemarks())) {
            // Both branches set visibility, so a recycled card never keeps a badge from its
            // previous video.
            holder.tvBadge.setText(video.getVodRemarks());
            holder.tvBadge.setVisibility(View.VISIBLE);
        } else {
            holder.tvBadge.setVisibility(View.GONE);
        }

        Glide.with(holder.itemView.getContext())
                .load(video.getVodPic())
                .placeholder(R.drawable.placeholder_poster)
                .error(R.drawable.placeholder_poster)
                .into(holder.ivPoster);

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onVideoClick(video, holder.getAdapterPosition());
            }
        });

        // 焦点放大(TV适配)
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // Runs on every device, unlike the TV-only check in SourceAdapter; the animation takes
            // 150 ms each way.
            float scale = hasFocus ? 1.1f : 1.0f;
            v.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPoster;
        TextView tvTitle;
        TextView tvBadge;

        CardViewHolder(View itemView) {
            super(itemView);
            ivPoster = itemView.findViewById(R.id.iv_poster);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvBadge = itemView.findViewById(R.id.tv_badge);
        }
    }
}
