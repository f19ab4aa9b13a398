/*
 * Wraps the item_episode_page layout, a lone TextView, so the bound field tvPage and the root are
 * one and the same view. bind only checks and casts rather than searching children.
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
 * Inflates/binds item_episode_page.xml.
 */
public final class ItemEpisodePageBinding implements ViewBinding {

    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView tvPage;

    private ItemEpisodePageBinding(
            @NonNull TextView rootView,
            @NonNull TextView tvPage
    ) {
        this.rootView = rootView;
        this.tvPage = tvPage;
    }

    @NonNull
    public static ItemEpisodePageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemEpisodePageBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent, if any, supplies layout parameters for the TextView, while attaching is left
        // to addView. addView needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.item_episode_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemEpisodePageBinding bind(@NonNull View rootView) {
        // A null root is rejected with a NullPointerException naming rootView, since the @NonNull
        // annotation is not enforced at run time.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        TextView tvPage = (TextView) rootView;
        return new ItemEpisodePageBinding((TextView) rootView, tvPage);
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }
}
