/*
 * Lists IPTV channels with a zero-padded number and a name, and tracks one highlighted row. A
 * click moves the highlight through setSelectedPosition and then reports the channel. Focus
 * landing on a row is reported separately through onChannelFocus and does not move the highlight.
 * setChannels clears the highlight to none, so a caller that wants a row marked after loading must
 * call setSelectedPosition afterwards.
 */
package com.garvolix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.model.M3uChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * IPTV 频道列表适配器（序号 + 频道名）
 */
public class M3uChannelAdapter extends RecyclerView.Adapter<M3uChannelAdapter.ViewHolder> {

    public interface OnChannelClickListener {
        void onChannelClick(M3uChannel channel, int position);
        void onChannelFocus(M3uChannel channel, int position);
    }

    private final Context context;
    private List<M3uChannel> channels;
    private final OnChannelClickListener listener;
    /**
     * -1 means no row is highlighted; setSelectedPosition never asks to redraw a negative
     * position.
     */
    private int selectedPosition = -1;

    public M3uChannelAdapter(Context context, List<M3uChannel> channels, OnChannelClickListener listener) {
        this.context = context;
        this.channels = channels != null ? channels : new ArrayList<>();
        this.listener = listener;
    }

    public void setChannels(List<M3uChannel> channels) {
        this.channels = channels != null ? channels : new ArrayList<>();
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Redraws only the old and new rows. Moving from 2 to 5 rebinds rows 2 and 5, while passing -1
     * clears the highlight and rebinds just the old row.
     */
    public void setSelectedPosition(int position) {
        int oldPos = selectedPosition;
        this.selectedPosition = position;
        if (oldPos >= 0) notifyItemChanged(oldPos);
        if (position >= 0) notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_m3u_channel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        M3uChannel channel = channels.get(position);
        // %02d pads to two digits: position 0 shows 01 and position 9 shows 10. From position 99
        // on, the number grows to three digits.
        holder.tvChannelNum.setText(String.format("%02d", position + 1));
        holder.tvName.setText(channel.getName());
        holder.itemView.setSelected(position == selectedPosition);

        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // The position is read when the event fires rather than captured at bind, so a row
            // that has moved reports its current index. NO_POSITION rows are skipped.
            int pos = holder.getAdapterPosition();
            if (hasFocus && pos != RecyclerView.NO_POSITION && listener != null) {
                listener.onChannelFocus(channels.get(pos), pos);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            // The highlight moves before the callback, so the listener already sees the new row
            // marked.
            setSelectedPosition(pos);
            if (listener != null) listener.onChannelClick(channels.get(pos), pos);
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvChannelNum;
        TextView tvName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvChannelNum = itemView.findViewById(R.id.tv_channel_num);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
