/*
 * Shows a row of filter chips, each pairing a category key with a display label and the value
 * currently chosen for it. The constructor seeds five chips in a fixed order, and addChip and
 * removeChip can later insert or drop chips. updateChipValue and resetAllChips change the shown
 * values. Any chip whose value differs from "全部" gets the selected background. Clicks pass the
 * chip object itself to the listener, which can then write a new value back through
 * updateChipValue.
 */
package com.garvolix.app.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选Chips适配器
 */
public class FilterChipAdapter extends RecyclerView.Adapter<FilterChipAdapter.ChipViewHolder> {

    private List<FilterChip> chips = new ArrayList<>();
    private OnChipClickListener listener;

    /**
     * A mutable holder. Every lookup here matches on category, and selectedValue starts at "全部",
     * the value this adapter treats as not selected.
     */
    public static class FilterChip {
        public String category;      // 类型/地区/语言/年份/排序
        public String label;         // 显示标签
        public String selectedValue; // 当前选中值

        public FilterChip(String category, String label) {
            this.category = category;
            this.label = label;
            this.selectedValue = "全部";
        }
    }

    public interface OnChipClickListener {
        void onChipClick(FilterChip chip, int position);
    }

    public FilterChipAdapter() {
        // 初始化默认的Chips
        chips.add(new FilterChip("type", "类型"));
        chips.add(new FilterChip("area", "地区"));
        chips.add(new FilterChip("lang", "语言"));
        chips.add(new FilterChip("year", "年份"));
        chips.add(new FilterChip("sort", "排序"));
    }

    /**
     * Only the first chip with a matching category is changed and redrawn; an unknown category
     * changes nothing.
     */
    public void updateChipValue(String category, String value) {
        for (int i = 0; i < chips.size(); i++) {
            if (chips.get(i).category.equals(category)) {
                chips.get(i).selectedValue = value;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /** 动态添加一个 Chip 到指定位置 */
    public void addChip(int position, FilterChip chip) {
        // The index must lie between 0 and the chip count, as List.add requires; chips at and
        // after it shift one place right.
        chips.add(position, chip);
        notifyItemInserted(position);
    }

    /** 移除指定 category 的 Chip */
    public void removeChip(String category) {
        // Only the first matching chip is removed. Later rows are not rebound; their click
        // handlers read the position when clicked.
        for (int i = 0; i < chips.size(); i++) {
            if (chips.get(i).category.equals(category)) {
                chips.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /** 是否已包含某 category */
    public boolean hasChip(String category) {
        for (FilterChip c : chips) {
            if (c.category.equals(category)) return true;
        }
        return false;
    }

    public void resetAllChips() {
        // Values are reset on the same chip objects, so a listener that kept a chip reference sees
        // "全部" afterwards.
        for (FilterChip chip : chips) {
            chip.selectedValue = "全部";
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_chip, parent, false);
        return new ChipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChipViewHolder holder, int position) {
        FilterChip chip = chips.get(position);
        holder.tvLabel.setText(chip.label);
        holder.tvValue.setText(chip.selectedValue);

        // 根据选中状态设置背景
        Drawable background;
        // The background is set on every bind because one view is reused across chips in different
        // states.
        if (!chip.selectedValue.equals("全部")) {
            background = ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.bg_filter_chip_selected);
        } else {
            background = ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.bg_filter_chip_normal);
        }
        holder.itemView.setBackground(background);

        // TV焦点监听
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // Focus shows the focused background and a 105% zoom over 150 ms. On focus loss the
            // background is chosen from the chip's value at that moment, since the lambda holds
            // the chip object rather than a copy of its value.
            if (hasFocus) {
                v.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.bg_filter_chip_focused));
                v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start();
            } else {
                if (!chip.selectedValue.equals("全部")) {
                    v.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.bg_filter_chip_selected));
                } else {
                    v.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.bg_filter_chip_normal));
                }
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
            }
        });

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time, since rows moved by addChip/removeChip are
                // not rebound.
                listener.onChipClick(chip, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return chips.size();
    }

    public void setOnChipClickListener(OnChipClickListener listener) {
        this.listener = listener;
    }

    static class ChipViewHolder extends RecyclerView.ViewHolder {
        TextView tvLabel, tvValue;

        ChipViewHolder(View itemView) {
            super(itemView);
            // The label and value are separate views, so updateChipValue only needs to rebind one
            // row to change the value text.
            tvLabel = itemView.findViewById(R.id.tv_chip_label);
            tvValue = itemView.findViewById(R.id.tv_chip_value);
        }
    }
}
