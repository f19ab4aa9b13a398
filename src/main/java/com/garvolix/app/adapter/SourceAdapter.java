/*
 * Lists playback sources (lines) as selectable text rows. setData copies the names and selects the
 * first source again. A click moves the selection, rebinds the old and new rows, then reports the
 * index and name. On a TV device a focused row is slightly enlarged.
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
 * 播放源（线路）适配器
 */
public class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.ViewHolder> {

    public interface OnSourceClickListener {
        void onSourceClick(int index, String sourceName);
    }

    private List<String> sourceNames = new ArrayList<>();
    private OnSourceClickListener listener;
    /**
     * Index of the highlighted source; it is 0 after every setData, even for an empty list.
     */
    private int selectedPosition = 0;

    /**
     * 列表被复制；新数据总是选中第一个源
     */
    public void setData(List<String> names) {
        this.sourceNames = new ArrayList<>(names != null ? names : new ArrayList<>());
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_source, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvSource.setText(sourceNames.get(position));

        // 选中状态高亮
        holder.tvSource.setSelected(position == selectedPosition);
        // The selected flag and the text colour are both set on every bind, so a recycled view
        // loses the previous row's highlight.
        holder.tvSource.setTextColor(position == selectedPosition ? 0xFFFFFFFF : 0xFFCCCCCC);

        // TV 焦点
        holder.tvSource.setOnFocusChangeListener((v, hasFocus) -> {
            // isTV is checked on each focus change; on other devices focus leaves the scale
            // untouched.
            if (DeviceUtils.isTV(v.getContext())) {
                // Focus scales the row to 108% over 100 ms, and losing focus returns it to 100%.
                v.animate().scaleX(hasFocus ? 1.08f : 1.0f).scaleY(hasFocus ? 1.08f : 1.0f).setDuration(100).start();
            }
        });

        // 点击
        holder.tvSource.setOnClickListener(v -> {
            int adapterPos = holder.getAdapterPosition();
            if (adapterPos != RecyclerView.NO_POSITION) {
                // The old index is saved before it is overwritten so both rows can be rebound.
                // Selecting 3 while 1 was selected refreshes rows 1 and 3.
                int oldPos = selectedPosition;
                selectedPosition = adapterPos;
                notifyItemChanged(oldPos);
                notifyItemChanged(adapterPos);
                if (listener != null) listener.onSourceClick(adapterPos, sourceNames.get(adapterPos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return sourceNames.size();
    }

    public void setOnSourceClickListener(OnSourceClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSource;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The item layout's root has to be a TextView; otherwise this cast throws
            // ClassCastException.
            tvSource = (TextView) itemView;
        }
    }
}
