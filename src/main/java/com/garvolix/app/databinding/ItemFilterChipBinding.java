/*
 * Binds the item_filter_chip layout, rooted at a LinearLayout, to a label TextView and a value
 * TextView. inflate creates the tree and hands it to bind, which finds both children by ID and
 * throws a NullPointerException naming the missing child's resource. Only when both are found is
 * the root cast and the instance built.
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
 * Inflates/binds item_filter_chip.xml.
 */
public final class ItemFilterChipBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvChipLabel;

    @NonNull
    public final TextView tvChipValue;

    private ItemFilterChipBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView tvChipLabel,
            @NonNull TextView tvChipValue
    ) {
        this.rootView = rootView;
        this.tvChipLabel = tvChipLabel;
        this.tvChipValue = tvChipValue;
    }

    @NonNull
    public static ItemFilterChipBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the returned root is detached and has no container to take layout
        // parameters from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFilterChipBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.item_filter_chip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFilterChipBinding bind(@NonNull View rootView) {
        int viewId;

        // The label is checked first, so a layout missing both children reports the label's ID.
        viewId = R.id.tv_chip_label;
        TextView tvChipLabel = ViewBindings.findChildViewById(rootView, viewId);
        if (tvChipLabel == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = R.id.tv_chip_value;
        TextView tvChipValue = ViewBindings.findChildViewById(rootView, viewId);
        if (tvChipValue == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // A root that is not a LinearLayout fails this cast with ClassCastException, after both
        // lookups have succeeded.
        return new ItemFilterChipBinding((LinearLayout) rootView, tvChipLabel, tvChipValue);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
