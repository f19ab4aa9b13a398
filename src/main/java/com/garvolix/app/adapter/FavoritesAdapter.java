/*
 * Shows favourite videos as poster cards with a title, a secondary line and a cover image, and
 * reports both short and long presses to one listener. setVideoList copies the given list, so
 * later changes to the caller's list do not reach the adapter. removeItem deletes a card from that
 * copy with an animated removal. A flag shared by each row's two press handlers keeps a long press
 * from also counting as a click.
 */
package com.garvolix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.garvolix.app.R;
import com.garvolix.app.model.VideoBean;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder> {

    private List<VideoBean> videoList = new ArrayList<>();
    private OnFavoriteClickListener listener;

    public interface OnFavoriteClickListener {
        void onFavoriteClick(VideoBean video, int position);
        void onFavoriteLongClick(VideoBean video, int position);
    }

    public void setVideoList(List<VideoBean> list) {
        // A null list becomes an empty one, so setVideoList(null) clears the cards.
        this.videoList = new ArrayList<>(list != null ? list : new ArrayList<>());
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (position >= 0 && position < videoList.size()) {
            videoList.remove(position);
            notifyItemRemoved(position);
            // Rows from the removed index onward are rebound, so their text and press handlers,
            // which capture the bound position, follow their new places.
            notifyItemRangeChanged(position, videoList.size());
        }
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_favorite_card, parent, false);
        return new FavoriteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {
        VideoBean video = videoList.get(position);

        holder.tvTitle.setText(video.getVodName());

        // 显示备注或年份
        String remarks = video.getVodRemarks();
        String year = video.getVodYear();
        // The secondary line uses remarks first, then the year, and is otherwise cleared so a
        // recycled card does not keep the previous video's text.
        if (remarks != null && !remarks.isEmpty()) {
            holder.tvRemarks.setText(remarks);
        } else if (year != null && !year.isEmpty()) {
            holder.tvRemarks.setText(year);
        } else {
            holder.tvRemarks.setText("");
        }

        // 加载封面
        if (video.getVodPic() != null && !video.getVodPic().isEmpty()) {
            Glide.with(holder.itemView.getContext())
                    .load(video.getVodPic())
                    .placeholder(R.drawable.placeholder_poster)
                    .error(R.drawable.placeholder_poster)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.ivPoster);
        } else {
            holder.ivPoster.setImageResource(R.drawable.placeholder_poster);
        }

        // 长按标记，防止长按后触发单击
        final boolean[] longPressDetected = {false};

        // 长按监听
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                longPressDetected[0] = true;
                listener.onFavoriteLongClick(video, position);
                // 延迟重置标记
                v.postDelayed(() -> longPressDetected[0] = false, 500);
                // Returning true consumes the long press; with no listener, false leaves the press
                // to default handling.
                return true;
            }
            return false;
        });

        // 点击监听
        holder.itemView.setOnClickListener(v -> {
            if (!longPressDetected[0] && listener != null) {
                listener.onFavoriteClick(video, position);
            }
        });

        // 焦点高亮
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // A focused card's title turns cyan and goes back to white when focus leaves.
                holder.tvTitle.setTextColor(0xFF00D4FF);
            } else {
                holder.tvTitle.setTextColor(0xFFFFFFFF);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public void setOnFavoriteClickListener(OnFavoriteClickListener listener) {
        this.listener = listener;
    }

    static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPoster;
        TextView tvTitle;
        TextView tvRemarks;

        FavoriteViewHolder(View itemView) {
            super(itemView);
            ivPoster = itemView.findViewById(R.id.iv_poster);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvRemarks = itemView.findViewById(R.id.tv_remarks);
        }
    }
}
