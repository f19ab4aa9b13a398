/*
 * Shows the currently chosen filters as removable tags and sends a removal request to the listener
 * when a tag or its remove button is clicked. Clicking does not delete anything by itself; the
 * caller decides and can then call removeTag, which removes from the same list that was passed to
 * setTags. The last tag can be given a right-focus target, so D-pad navigation leaves the row to a
 * chosen view.
 */
package com.garvolix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.model.FilterOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选标签Adapter
 * 显示已选筛选条件，支持删除
 */
public class FilterTagAdapter extends RecyclerView.Adapter<FilterTagAdapter.TagViewHolder> {

    private List<FilterOption> tags = new ArrayList<>();
    private OnTagRemoveListener listener;
    /**
     * View.NO_ID means no right-focus target. The setter does not trigger a redraw, so a new id
     * only reaches rows bound after it is set.
     */
    private int nextFocusRightId = View.NO_ID;

    public interface OnTagRemoveListener {
        void onTagRemove(FilterOption tag, int position);
    }

    public void setTags(List<FilterOption> tags) {
        // The caller's list is stored as given, so removeTag changes that same list.
        this.tags = tags;
        notifyDataSetChanged();
    }

    public void removeTag(int position) {
        if (position >= 0 && position < tags.size()) {
            tags.remove(position);
            notifyItemRemoved(position);
            // Later rows are rebound so their positions and focus links match their new places;
            // after removing the last tag the new last one is rebound to take the right focus link.
            notifyItemRangeChanged(position, tags.size() - position);
            // With tags 0 to 3, removing index 3 leaves a size of 3, so the position equals the
            // size and row 2 is rebound as the new last tag.
            if (position == tags.size() && position > 0) notifyItemChanged(position - 1);
        }
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_tag, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        FilterOption tag = tags.get(position);

        holder.tvLabel.setText(tag.getLabel());

        // The row and its button send the same removal request, each reading the position at click
        // time.
        holder.btnRemove.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTagRemove(tag, holder.getAdapterPosition());
            }
        });

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTagRemove(tag, holder.getAdapterPosition());
            }
        });

        // 设置下一个focus右边
        if (position == tags.size() - 1 && nextFocusRightId != View.NO_ID) {
            holder.itemView.setNextFocusRightId(nextFocusRightId);
        } else {
            holder.itemView.setNextFocusRightId(View.NO_ID);
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public void setNextFocusRightId(int id) {
        this.nextFocusRightId = id;
    }

    public void setOnTagRemoveListener(OnTagRemoveListener listener) {
        this.listener = listener;
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tvLabel;
        ImageButton btnRemove;

        TagViewHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tv_tag_label);
            btnRemove = itemView.findViewById(R.id.btn_remove_tag);
        }
    }
}
