/*
 * Shows the stream lines for a match as plain text rows, and a click reports the clicked index
 * through onSubTitleClick. The titles list belongs to the caller and is shown as given.
 */
package com.garvolix.app.adapter.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;

import java.util.ArrayList;

/**
 * 看球直播线路列表适配器：点击线路回调 onSubTitleClick
 */
public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.ViewHolder> {

    public enum TYPE { SUB_TITLE }

    public interface OnClickListener {
        // 赛事聚焦由 MatchAdapter 回调
        void onTitleFocus(int position);
        /**
         * Receives the adapter position of the clicked line, read at click time.
         */
        void onSubTitleClick(int position);
    }

    private final Context context;
    private final ArrayList<String> titles;
    private final OnClickListener listener;

    public TitleAdapter(Context context, ArrayList<String> titles, TYPE type, OnClickListener listener) {
        this.context = context;
        this.titles = titles;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_title, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvTitle.setText(titles.get(position));
        holder.tvTitle.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // NO_POSITION clicks are dropped, so the callback only gets an index that was valid
            // when the tap fired.
            if (pos != RecyclerView.NO_POSITION) listener.onSubTitleClick(pos);
        });
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The item layout's root has to be a TextView; otherwise this cast throws
            // ClassCastException.
            tvTitle = (TextView) itemView;
        }
    }
}
