/*
 * Splits a total episode count into pages of 50 and shows one labelled button per page, such as
 * "1-50集", with a parallel list of zero-based inclusive index ranges. setTotalEpisodes rebuilds
 * both lists. At 50 episodes or fewer both lists stay empty, so the strip shows nothing and
 * hasPaging is false. Clicking a page selects it and passes its index and range to the listener.
 * The getCurrentPage methods let callers read the selected range, falling back to the whole list
 * when there are no pages.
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
 * 剧集分页导航适配器
 */
public class EpisodePageAdapter extends RecyclerView.Adapter<EpisodePageAdapter.ViewHolder> {

    public interface OnPageClickListener {
        void onPageClick(int pageIndex, int startIndex, int endIndex);
    }

    private static final int EPISODES_PER_PAGE = 50;
    private List<String> pageLabels = new ArrayList<>(); // ["1-50集", "51-100集", ...]
    /**
     * Each entry is {first, last} with both ends inclusive, the same pair onPageClick receives.
     */
    private List<int[]> pageRanges = new ArrayList<>(); // [[0,49], [50,99], ...]
    /**
     * Starts at 0 rather than -1, so a freshly built strip has its first page selected.
     */
    private int selectedPosition = 0;
    private int totalEpisodes = 0;
    private OnPageClickListener listener;

    public void setTotalEpisodes(int total) {
        setTotalEpisodes(total, false);
    }

    /**
     * The selection goes back to the first page when pages are rebuilt, unless keepSelection is
     * set; a kept page beyond the new count becomes the last page.
     */
    public void setTotalEpisodes(int total, boolean keepSelection) {
        this.totalEpisodes = total;
        pageLabels.clear();
        pageRanges.clear();

        if (total <= EPISODES_PER_PAGE) {
            notifyDataSetChanged();
            return;
        }

        // For 120 episodes this gives ceil(2.4) = 3 pages, with ranges [0,49], [50,99] and
        // [100,119] labelled 1-50集, 51-100集 and 101-120集.
        int pageCount = (int) Math.ceil((double) total / EPISODES_PER_PAGE);
        for (int i = 0; i < pageCount; i++) {
            int start = i * EPISODES_PER_PAGE;
            int end = Math.min((i + 1) * EPISODES_PER_PAGE, total);
            pageLabels.add((start + 1) + "-" + end + "集");
            pageRanges.add(new int[]{start, end - 1});
        }

        // A kept selection is clamped. If page 4 was selected and the new total gives 3 pages,
        // page index 2, the last, becomes selected.
        selectedPosition = keepSelection ? Math.min(selectedPosition, pageCount - 1) : 0;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        int oldPos = selectedPosition;
        this.selectedPosition = position;
        // Both indices are checked against the page count, so an out-of-range position is stored
        // but no row is redrawn for it.
        if (oldPos >= 0 && oldPos < getItemCount()) notifyItemChanged(oldPos);
        if (position >= 0 && position < getItemCount()) notifyItemChanged(position);
    }

    public int getCurrentPageStartIndex() {
        // With no pages, or a selection past the end, the current page is treated as covering the
        // whole list from index 0.
        if (pageRanges.isEmpty() || selectedPosition >= pageRanges.size()) {
            return 0;
        }
        return pageRanges.get(selectedPosition)[0];
    }

    public int getCurrentPageEndIndex() {
        if (pageRanges.isEmpty() || selectedPosition >= pageRanges.size()) {
            // With no pages this is total - 1, so 30 episodes give the range 0 to 29 and a total
            // of 0 gives -1.
            return totalEpisodes - 1;
        }
        return pageRanges.get(selectedPosition)[1];
    }

    public boolean hasPaging() {
        return !pageLabels.isEmpty();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_episode_page, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String label = pageLabels.get(position);
        holder.tvPage.setText(label);
        holder.tvPage.setSelected(position == selectedPosition);

        // 选中状态颜色
        if (position == selectedPosition) {
            // Selected page text is opaque white and the others light grey; both branches set a
            // colour, so a recycled row never keeps the wrong one.
            holder.tvPage.setTextColor(0xFFFFFFFF);
        } else {
            holder.tvPage.setTextColor(0xFFCCCCCC);
        }

        // TV 焦点效果
        holder.tvPage.setOnFocusChangeListener((v, hasFocus) -> {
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
        holder.tvPage.setOnClickListener(v -> {
            int adapterPos = holder.getAdapterPosition();
            if (adapterPos != RecyclerView.NO_POSITION && listener != null) {
                // Selection is updated before the callback, so a listener calling
                // getCurrentPageStartIndex sees the clicked page's range.
                setSelectedPosition(adapterPos);
                int[] range = pageRanges.get(adapterPos);
                listener.onPageClick(adapterPos, range[0], range[1]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pageLabels.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPage;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPage = itemView.findViewById(R.id.tv_page);
        }
    }
}
