/*
 * Binds the item_hot_rank layout, rooted at a LinearLayout, to a rank TextView and a title
 * TextView. inflate builds the tree and delegates to bind. bind finds the rank, then the title, by
 * ID and throws a NullPointerException naming the first missing one before any instance exists.
 * getRoot returns the LinearLayout handed to bind.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

/**
 * Inflates/binds item_hot_rank.xml.
 */
public final class ItemHotRankBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvRank;

    @NonNull
    public final TextView tvTitle;

    private ItemHotRankBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView tvRank,
            @NonNull TextView tvTitle
    ) {
        this.rootView = rootView;
        this.tvRank = tvRank;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static ItemHotRankBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemHotRankBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing parent with attachToRoot false gives the root layout parameters from that
        // parent. The separate addView attaches it only when attachToParent is true, and then
        // parent must be non-null.
        View root = inflater.inflate(R.layout.item_hot_rank, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemHotRankBinding bind(@NonNull View rootView) {
        int viewId;

        // Because rank is looked up first, a layout missing both children reports the rank's ID.
        viewId = R.id.tv_rank;
        TextView tvRank = ViewBindings.findChildViewById(rootView, viewId);
        if (tvRank == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = R.id.tv_title;
        TextView tvTitle = ViewBindings.findChildViewById(rootView, viewId);
        if (tvTitle == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // After both lookups succeed, this cast throws ClassCastException if the root is not a
        // LinearLayout.
        return new ItemHotRankBinding((LinearLayout) rootView, tvRank, tvTitle);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
