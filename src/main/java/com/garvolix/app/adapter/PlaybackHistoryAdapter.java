/*
 * Shows playback history entries as poster cards with the title and a resume label made of episode
 * and time. setHistoryList copies the list in, and removeItem deletes from that copy. Clicks and
 * long clicks report the bound entry together with its current adapter position. Focusing a card
 * changes its title colour.
 */
package com.garvolix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvolix.app.R;
import com.garvolix.app.util.PlaybackHistoryManager.HistoryEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 播放历史适配器（与收藏共用卡片布局）
 */
public class PlaybackHistoryAdapter extends RecyclerView.Adapter<PlaybackHistoryAdapter.HistoryViewHolder> {

    /**
     * The adapter's own copy, and the only list removeItem changes.
     */
    private List<HistoryEntry> historyList = new ArrayList<>();
    private OnHistoryClickListener listener;

    public interface OnHistoryClickListener {
        void onHistoryClick(HistoryEntry entry, int position);
        void onHistoryLongClick(HistoryEntry entry, int position);
    }

    public void setHistoryList(List<HistoryEntry> list) {
        // 复制列表，removeItem 不会改动调用方的列表
        this.historyList = new ArrayList<>(list != null ? list : new ArrayList<>());
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored, so a stale index such as NO_POSITION (-1) coming from a
     * click does nothing.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < historyList.size()) {
            historyList.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows from the removed index onward so the rows that shifted up are
            // redrawn.
            notifyItemRangeChanged(position, historyList.size());
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_favorite_card, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        HistoryEntry entry = historyList.get(position);

        holder.tvTitle.setText(entry.vodName);

        // 看到第几集、几分几秒
        String episode = entry.episodeName != null && !entry.episodeName.isEmpty()
                ? entry.episodeName : "第" + (entry.episodeIndex + 1) + "集";
        // A null or empty episodeName falls back to the zero-based episodeIndex plus one, so index
        // 0 reads 第1集. position is in milliseconds: 125000 gives 125000/60000 = 2 minutes and
        // (125000 % 60000)/1000 = 5 seconds, shown as 02:05. Minutes are not folded into hours, so
        // 3725000 shows 62:05.
        holder.tvRemarks.setText(String.format(Locale.getDefault(), "%s %02d:%02d",
                episode, entry.position / 60000, (entry.position % 60000) / 1000));

        // 加载封面
        if (entry.vodPic != null && !entry.vodPic.isEmpty()) {
            Glide.with(holder.itemView.getContext())
                    .load(entry.vodPic)
                    .placeholder(R.drawable.placeholder_poster)
                    .error(R.drawable.placeholder_poster)
                    .into(holder.ivPoster);
        } else {
            // With no cover URL the placeholder is set directly instead of going through Glide.
            holder.ivPoster.setImageResource(R.drawable.placeholder_poster);
        }

        // Returning true consumes the long press so no click follows it. With no listener it
        // returns false and leaves the press unconsumed.
        holder.itemView.setOnLongClickListener(v -> {
            if (listener == null) return false;
            listener.onHistoryLongClick(entry, holder.getAdapterPosition());
            return true;
        });
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onHistoryClick(entry, holder.getAdapterPosition());
        });

        // 焦点高亮
        holder.itemView.setOnFocusChangeListener((v, hasFocus) ->
                holder.tvTitle.setTextColor(hasFocus ? 0xFF00D4FF : 0xFFFFFFFF));
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public void setOnHistoryClickListener(OnHistoryClickListener listener) {
        this.listener = listener;
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPoster;
        TextView tvTitle;
        TextView tvRemarks;

        HistoryViewHolder(View itemView) {
            super(itemView);
            ivPoster = itemView.findViewById(R.id.iv_poster);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvRemarks = itemView.findViewById(R.id.tv_remarks);
        }
    }
}
