/*
 * Shows episode names as selectable text rows and reports a tapped row's index, name and matching
 * play URL to a listener. setData swaps in both parallel lists as given and redraws everything.
 * The row count follows the names list alone, so a shorter URL list gives an empty URL for rows
 * past its end. setSelectedPosition redraws only the old and new rows, and binding highlights the
 * row whose index matches.
 */
package com.garvolix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 剧集列表适配器
 */
public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.ViewHolder> {

    public interface OnEpisodeClickListener {
        void onEpisodeClick(int position, String episodeName, String playUrl);
    }

    private List<String> episodeNames = new ArrayList<>();
    private List<String> playUrls = new ArrayList<>();
    private OnEpisodeClickListener listener;
    /**
     * -1 means no row is selected; setSelectedPosition skips redrawing any negative index.
     */
    private int selectedPosition = -1;

    public void setData(List<String> names, List<String> urls) {
        this.episodeNames = names != null ? names : new ArrayList<>();
        this.playUrls = urls != null ? urls : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        int oldPos = selectedPosition;
        this.selectedPosition = position;
        // The old row is redrawn to clear its highlight and the new one to show it; moving from 3
        // to 5 rebinds rows 3 and 5 only.
        if (oldPos >= 0) notifyItemChanged(oldPos);
        if (position >= 0) notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_episode, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String name = episodeNames.get(position);
        holder.tvEpisode.setText(name);

        // 选中状态高亮
        holder.tvEpisode.setSelected(position == selectedPosition);

        // TV 焦点
        holder.tvEpisode.setOnFocusChangeListener((v, hasFocus) -> {
            if (DeviceUtils.isTV(v.getContext())) {
                if (hasFocus) {
                    v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(100).start();
                    v.setElevation(10f);
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                    v.setElevation(0f);
                }
            }
        });

        // 点击
        holder.tvEpisode.setOnClickListener(v -> {
            // The index is read at click time rather than captured at binding, so a row shifted
            // since binding reports its current place. NO_POSITION during a pending update is
            // ignored.
            int adapterPos = holder.getAdapterPosition();
            if (adapterPos != RecyclerView.NO_POSITION && listener != null) {
                String url = playUrls.size() > adapterPos ? playUrls.get(adapterPos) : "";
                listener.onEpisodeClick(adapterPos, episodeNames.get(adapterPos), url);
            }
        });
    }

    @Override
    public int getItemCount() {
        return episodeNames.size();
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvEpisode;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The inflated layout's root is itself the TextView, so it is cast directly instead of
            // found by id.
            tvEpisode = (TextView) itemView;
        }
    }
}
