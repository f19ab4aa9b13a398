/*
 * Wraps the item_episode layout, whose root is itself the TextView, so bind does no child lookup.
 * It casts the root and stores it twice: once as the root and once as tvEpisode.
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
 * Inflates/binds item_episode.xml.
 */
public final class ItemEpisodeBinding implements ViewBinding {

    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView tvEpisode;

    private ItemEpisodeBinding(
            @NonNull TextView rootView,
            @NonNull TextView tvEpisode
    ) {
        this.rootView = rootView;
        this.tvEpisode = tvEpisode;
    }

    @NonNull
    public static ItemEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemEpisodeBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.item_episode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemEpisodeBinding bind(@NonNull View rootView) {
        // The annotation does not stop a null at run time, so this check throws a
        // NullPointerException naming the parameter before the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A view that is not a TextView fails here with ClassCastException; on success rootView
        // and tvEpisode are the same object.
        TextView tvEpisode = (TextView) rootView;
        return new ItemEpisodeBinding((TextView) rootView, tvEpisode);
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }
}
