/*
 * Binds the item_favorite_card layout, rooted at a LinearLayout, to typed fields for a poster
 * image and two text views. Each inflate overload creates the tree, optionally attaches it to the
 * parent, and delegates to bind. bind looks up the poster, remarks and title children in that
 * order and throws on the first one missing, so an instance always has all three set.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

/**
 * Inflates/binds item_favorite_card.xml.
 */
public final class ItemFavoriteCardBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivPoster;

    @NonNull
    public final TextView tvRemarks;

    @NonNull
    public final TextView tvTitle;

    private ItemFavoriteCardBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageView ivPoster,
            @NonNull TextView tvRemarks,
            @NonNull TextView tvTitle
    ) {
        this.rootView = rootView;
        this.ivPoster = ivPoster;
        this.tvRemarks = tvRemarks;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static ItemFavoriteCardBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout attributes cannot be turned into layout parameters,
        // and the view stays detached until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFavoriteCardBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.item_favorite_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFavoriteCardBinding bind(@NonNull View rootView) {
        int viewId;

        // Reusing viewId lets each failure message carry the resource name of the child looked up
        // last; for example, the poster ID is reported if the image is absent.
        viewId = R.id.iv_poster;
        ImageView ivPoster = ViewBindings.findChildViewById(rootView, viewId);
        if (ivPoster == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = R.id.tv_remarks;
        TextView tvRemarks = ViewBindings.findChildViewById(rootView, viewId);
        if (tvRemarks == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = R.id.tv_title;
        TextView tvTitle = ViewBindings.findChildViewById(rootView, viewId);
        if (tvTitle == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // All three children were found before this point; the cast still throws
        // ClassCastException if the root is not a LinearLayout.
        return new ItemFavoriteCardBinding((LinearLayout) rootView, ivPoster, tvRemarks, tvTitle);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
