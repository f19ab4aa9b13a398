/*
 * Wraps the item_filter layout, a single TextView, exposing it both as the root and as
 * tvFilterItem. bind checks for null and casts instead of looking up children by ID.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garvolix.app.R;

/**
 * Inflates/binds item_filter.xml.
 */
public final class ItemFilterBinding implements ViewBinding {

    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView tvFilterItem;

    private ItemFilterBinding(
            @NonNull TextView rootView,
            @NonNull TextView tvFilterItem
    ) {
        this.rootView = rootView;
        this.tvFilterItem = tvFilterItem;
    }

    @NonNull
    public static ItemFilterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFilterBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent only supplies layout parameters here. When attachToParent is true, the
        // explicit addView attaches the view and requires a non-null parent.
        View root = inflater.inflate(R.layout.item_filter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFilterBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root of any other type throws ClassCastException; on success, tvFilterItem and getRoot
        // return the same view.
        TextView tvFilterItem = (TextView) rootView;
        return new ItemFilterBinding((TextView) rootView, tvFilterItem);
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }
}
