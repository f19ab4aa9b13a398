/*
 * Wraps the item_history_tag layout, which is a lone TextView, so tvHistory and the root refer to
 * the same view and bind only null-checks and casts.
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
 * Inflates/binds item_history_tag.xml.
 */
public final class ItemHistoryTagBinding implements ViewBinding {

    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView tvHistory;

    private ItemHistoryTagBinding(
            @NonNull TextView rootView,
            @NonNull TextView tvHistory
    ) {
        this.rootView = rootView;
        this.tvHistory = tvHistory;
    }

    @NonNull
    public static ItemHistoryTagBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the TextView is returned detached and without layout parameters from
        // any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemHistoryTagBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.item_history_tag, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemHistoryTagBinding bind(@NonNull View rootView) {
        // The @NonNull annotation is not checked at run time, so this explicit test turns a null
        // root into a NullPointerException naming the parameter.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // Any root that is not a TextView throws ClassCastException here.
        TextView tvHistory = (TextView) rootView;
        return new ItemHistoryTagBinding((TextView) rootView, tvHistory);
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }
}
