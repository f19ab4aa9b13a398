/*
 * Binds the fragment_category layout, whose root must be a LinearLayout, to typed fields for a
 * RecyclerView, a HorizontalScrollView and a LinearLayout holding tabs. The inflate overloads
 * build the view tree and hand its root to bind. bind resolves the three children in a fixed order
 * and throws NullPointerException for the first one it cannot find, so a partly matching layout
 * never yields an instance. getRoot returns the same LinearLayout that was passed to bind.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

/**
 * Inflates/binds fragment_category.xml.
 */
public final class FragmentCategoryBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView rvVideos;

    @NonNull
    public final HorizontalScrollView subtypeScroll;

    @NonNull
    public final LinearLayout subtypeTabs;

    private FragmentCategoryBinding(
            @NonNull LinearLayout rootView,
            @NonNull RecyclerView rvVideos,
            @NonNull HorizontalScrollView subtypeScroll,
            @NonNull LinearLayout subtypeTabs
    ) {
        this.rootView = rootView;
        this.rvVideos = rvVideos;
        this.subtypeScroll = subtypeScroll;
        this.subtypeTabs = subtypeTabs;
    }

    @NonNull
    public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCategoryBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.fragment_category, parent, false);
        if (attachToParent) {
            // The root is added to parent before bind runs, so if a required child is missing the
            // exception is thrown with the view already attached.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCategoryBinding bind(@NonNull View rootView) {
        int viewId;

        // viewId is reused for every lookup so that, when a child is missing, the message built
        // from getResourceName names that child's ID rather than a fixed string.
        viewId = R.id.rv_videos;
        RecyclerView rvVideos = ViewBindings.findChildViewById(rootView, viewId);
        if (rvVideos == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = R.id.subtype_scroll;
        HorizontalScrollView subtypeScroll = ViewBindings.findChildViewById(rootView, viewId);
        if (subtypeScroll == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = R.id.subtype_tabs;
        LinearLayout subtypeTabs = ViewBindings.findChildViewById(rootView, viewId);
        if (subtypeTabs == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // The cast throws ClassCastException if the layout's root is not a LinearLayout; it runs
        // only after all three children were found.
        return new FragmentCategoryBinding((LinearLayout) rootView, rvVideos, subtypeScroll, subtypeTabs);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
