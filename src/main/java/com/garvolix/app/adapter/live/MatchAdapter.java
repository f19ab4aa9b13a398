/*
 * Shows match cards with both teams' names and logos, league plus match time, and a live or
 * not-started badge. Focusing a card and clicking it fire the same onMatchFocus callback with the
 * card's current position, so remote focus and touch select a match the same way. The match list
 * belongs to the caller and is used as given.
 */
package com.garvolix.app.adapter.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvolix.app.R;
import com.garvolix.app.model.MatchBean;

import java.util.List;

/**
 * 看球直播赛事卡片适配器：主队 / 客队 / 时间 / 状态角标；聚焦或点击即选中该场比赛
 */
public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.ViewHolder> {

    public interface OnMatchFocusListener {
        void onMatchFocus(int position);
    }

    private final Context context;
    private final List<MatchBean.DataBean.ListBean> matches;
    private final OnMatchFocusListener listener;

    public MatchAdapter(Context context, List<MatchBean.DataBean.ListBean> matches, OnMatchFocusListener listener) {
        this.context = context;
        this.matches = matches;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_match, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MatchBean.DataBean.ListBean match = matches.get(position);
        holder.tvHomeName.setText(match.getHteam_name());
        holder.tvAwayName.setText(match.getAteam_name());
        // Null league or time become empty strings so the line never shows null. trim drops the
        // space left when one is missing, so league A with no time shows "A" rather than "A ".
        String league = match.getLeague_name() != null ? match.getLeague_name() : "";
        String time = match.getMatchtime() != null ? match.getMatchtime() : "";
        holder.tvMatchTime.setText((league + " " + time).trim());

        // 有任一线路即为直播中（processMatches 已把直播中的比赛排在前面）
        boolean live = (match.getVideo_url() != null && !match.getVideo_url().isEmpty())
                || (match.getLive_urls() != null && !match.getLive_urls().isEmpty())
                || (match.getMirror_live_urls() != null && !match.getMirror_live_urls().isEmpty());
        // The badge text and its selected flag both follow live and are set on every bind, so a
        // recycled card shows the right state.
        holder.tvStatusBadge.setText(live ? "直播中" : "未开赛");
        holder.tvStatusBadge.setSelected(live);

        // Logos load through the adapter's context with the sports icon as the placeholder while
        // loading.
        Glide.with(context).load(match.getHteam_logo()).placeholder(R.drawable.ic_live_sports).into(holder.ivHomeLogo);
        Glide.with(context).load(match.getAteam_logo()).placeholder(R.drawable.ic_live_sports).into(holder.ivAwayLogo);

        // Only gaining focus reports the match; losing focus does nothing.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            int pos = holder.getAdapterPosition();
            if (hasFocus && pos != RecyclerView.NO_POSITION && listener != null) listener.onMatchFocus(pos);
        });
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) listener.onMatchFocus(pos);
        });
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivHomeLogo;
        ImageView ivAwayLogo;
        TextView tvHomeName;
        TextView tvAwayName;
        TextView tvMatchTime;
        TextView tvStatusBadge;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivHomeLogo = itemView.findViewById(R.id.iv_home_logo);
            ivAwayLogo = itemView.findViewById(R.id.iv_away_logo);
            tvHomeName = itemView.findViewById(R.id.tv_home_name);
            tvAwayName = itemView.findViewById(R.id.tv_away_name);
            tvMatchTime = itemView.findViewById(R.id.tv_match_time);
            tvStatusBadge = itemView.findViewById(R.id.tv_status_badge);
        }
    }
}
