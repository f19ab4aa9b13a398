/*
 * Adds focus rules to a horizontal LinearLayoutManager for D-pad navigation. Left on the first
 * item and right on the last return the focused view, so focus stays in the row. When the row is
 * marked as first through setFirstRow, up moves to the hosting activity's category tabs. Any other
 * move, and any vertical orientation, uses the default search.
 */
package com.garvolix.app.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;

public class FocusTrappingLayoutManager extends LinearLayoutManager {
    /**
     * Set by the owner through setFirstRow; up leaves for the category tabs only while this is
     * true.
     */
    private boolean isFirstRow = false;

    public FocusTrappingLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public android.view.View onInterceptFocusSearch(android.view.View focused, int direction) {
        if (getOrientation() == HORIZONTAL) {
            android.view.View itemView = findItemViewForFocus(focused);
            // Focus that is not inside an item of a RecyclerView is left to the default search.
            if (itemView == null) return super.onInterceptFocusSearch(focused, direction);

            int position = getPosition(itemView);
            int itemCount = getItemCount();

            // Trap focus at the ends
            if (direction == android.view.View.FOCUS_LEFT && position == 0) {
                return focused;
            }
            // With 5 items, right on position 4 keeps focus in place; on position 3 the default
            // search runs.
            if (direction == android.view.View.FOCUS_RIGHT && position == itemCount - 1) {
                return focused;
            }
            
            // Handle UP navigation to categories
            if (direction == android.view.View.FOCUS_UP && isFirstRow) {
                android.content.Context context = itemView.getContext();
                if (context instanceof android.app.Activity) {
                    android.app.Activity activity = (android.app.Activity) context;
                    // The tabs are looked up by id in the activity; if they are missing or not a
                    // ViewGroup, the default search runs.
                    android.view.View tabsView = activity.findViewById(R.id.category_tabs);
                    if (tabsView != null && tabsView instanceof android.view.ViewGroup) {
                        android.view.ViewGroup tabsGroup = (android.view.ViewGroup) tabsView;
                        // Find selected tab or first tab
                        for (int i = 0; i < tabsGroup.getChildCount(); i++) {
                            android.view.View child = tabsGroup.getChildAt(i);
                            if (child.isSelected()) {
                                return child;
                            }
                        }
                        if (tabsGroup.getChildCount() > 0) {
                            return tabsGroup.getChildAt(0);
                        }
                    }
                }
            }
        }
        return super.onInterceptFocusSearch(focused, direction);
    }

    /**
     * Climbs the parent chain from the focused view and returns the first view, the focused one
     * included, whose parent is a RecyclerView, which is the item view getPosition expects.
     * Returns null if there is no such view.
     */
    private android.view.View findItemViewForFocus(android.view.View focused) {
        android.view.View v = focused;
        while (v != null) {
            android.view.ViewParent parent = v.getParent();
            if (parent instanceof RecyclerView) return v;
            v = (parent instanceof android.view.View) ? (android.view.View) parent : null;
        }
        return null;
    }

    public void setFirstRow(boolean isFirstRow) {
        this.isFirstRow = isFirstRow;
    }
}
