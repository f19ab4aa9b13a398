/*
 * Binds the item_filter_video layout, whose root is a FrameLayout, to a poster ImageView and four
 * TextViews for area, badge, title and year. Each inflate overload creates the view tree and
 * passes it to bind. bind looks up the five children in a fixed order (poster, area, badge, title,
 * year) and throws NullPointerException with the resource name of the first one missing. Only when
 * all five are found is the root cast and the instance built, so every public field is non-null
 * afterward.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

/**
 * Inflates/binds item_filter_video.xml.
 */
public final class ItemFilterVideoBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivPoster;

    @NonNull
    public final TextView tvArea;

    @NonNull
    public final TextView tvBadge;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvYear;

    private ItemFilterVideoBinding(
            @NonNull FrameLayout rootView,
            @NonNull ImageView ivPoster,
            @NonNull TextView tvArea,
            @NonNull TextView tvBadge,
            @NonNull TextView tvTitle,
            @NonNull TextView tvYear
    ) {
        this.rootView = rootView;
        this.ivPoster = ivPoster;
        this.tvArea = tvArea;
        this.tvBadge = tvBadge;
        this.tvTitle = tvTitle;
        this.tvYear = tvYear;
    }

    @NonNull
    public static ItemFilterVideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFilterVideoBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent lends layout parameters to the FrameLayout root without adding it. addView
        // below does the attaching when requested and then needs a non-null parent.
        View root = inflater.inflate(R.layout.item_filter_video, parent, false);
        if (attachToParent) {
            // Attaching happens before bind, so if a child is missing, the exception leaves the
            // root already inside parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFilterVideoBinding bind(@NonNull View rootView) {
        // viewId is reassigned before each lookup so the message names the child that failed. For
        // a layout lacking both badge and year, the badge's ID is reported because it is checked
        // earlier.
        int viewId;

        viewId = R.id.iv_poster;
        ImageView ivPoster = ViewBindings.findChildViewById(rootView, viewId);
        if (ivPoster == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = R.id.tv_area;
        TextView tvArea = ViewBindings.findChildViewById(rootView, viewId);
        if (tvArea == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = R.id.tv_badge;
        TextView tvBadge = ViewBindings.findChildViewById(rootView, viewId);
        if (tvBadge == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = R.id.tv_title;
        TextView tvTitle = ViewBindings.findChildViewById(rootView, viewId);
        if (tvTitle == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = R.id.tv_year;
        TextView tvYear = ViewBindings.findChildViewById(rootView, viewId);
        if (tvYear == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // The cast throws ClassCastException if the root is not a FrameLayout.
        return new ItemFilterVideoBinding((FrameLayout) rootView, ivPoster, tvArea, tvBadge, tvTitle, tvYear);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
