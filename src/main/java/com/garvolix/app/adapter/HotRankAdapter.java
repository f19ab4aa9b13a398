/*
 * Shows a ranked list of videos. setVideoList swaps in a new list and redraws every row.
 * onBindViewHolder writes a 1-based rank and the video name into each row, and a row click hands
 * that row's VideoBean to the registered listener. The caller's list is held by reference, not
 * copied.
 */
package com.garvolix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.model.VideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门排行适配器（序号 + 片名）
 */
public class HotRankAdapter extends RecyclerView.Adapter<HotRankAdapter.ViewHolder> {

    public interface OnHotRankClickListener {
        void onHotRankClick(VideoBean video);
    }

    /**
     * Never null: setVideoList turns a null argument into an empty list, so getItemCount returns 0
     * instead of throwing.
     */
    private List<VideoBean> videoList = new ArrayList<>();
    private OnHotRankClickListener listener;

    public void setVideoList(List<VideoBean> list) {
        this.videoList = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hot_rank, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoBean video = videoList.get(position);
        // The rank is position + 1, so it comes only from list order and the caller must pass the
        // list already ranked. The highlight test position < 3 covers positions 0, 1 and 2, which
        // are ranks 1 to 3.
        holder.tvRank.setText(String.valueOf(position + 1));
        // 前三名高亮
        holder.tvRank.setTextColor(position < 3 ? 0xFFFFB300 : 0xFFB8C2CC);
        holder.tvTitle.setText(video.getVodName());
        // The lambda captures this bind's video but reads listener at click time, so a listener
        // set after binding still receives clicks.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onHotRankClick(video);
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public void setOnHotRankClickListener(OnHotRankClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvRank, tvTitle;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRank = itemView.findViewById(R.id.tv_rank);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }
}
