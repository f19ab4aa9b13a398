/*
 * Holds typed references to the icon and the time label of the dialog_seek_progress layout, whose
 * root must be a LinearLayout. Either inflate overload builds the view tree and passes its root to
 * bind. Callers that already have the view can call bind directly. bind looks up each child by ID
 * and throws if one is absent. The fields are final and set once in the private constructor, so an
 * instance always points at one view tree.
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
 * Inflates/binds dialog_seek_progress.xml.
 */
public final class DialogSeekProgressBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivSeekIcon;

    @NonNull
    public final TextView tvSeekTime;

    private DialogSeekProgressBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageView ivSeekIcon,
            @NonNull TextView tvSeekTime
    ) {
        this.rootView = rootView;
        this.ivSeekIcon = ivSeekIcon;
        this.tvSeekTime = tvSeekTime;
    }

    @NonNull
    public static DialogSeekProgressBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent means the root gets no layout parameters from a container and is
        // never attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSeekProgressBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflating with the parent but attachToRoot false lets the root take layout parameters
        // from that parent, while the explicit addView below does the attaching. attachToParent
        // true with a null parent throws a NullPointerException there.
        View root = inflater.inflate(R.layout.dialog_seek_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSeekProgressBinding bind(@NonNull View rootView) {
        int viewId;

        // viewId is reassigned before each lookup, so the exception message names the resource ID
        // of whichever child was missing.
        viewId = R.id.iv_seek_icon;
        ImageView ivSeekIcon = ViewBindings.findChildViewById(rootView, viewId);
        if (ivSeekIcon == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = R.id.tv_seek_time;
        TextView tvSeekTime = ViewBindings.findChildViewById(rootView, viewId);
        if (tvSeekTime == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        return new DialogSeekProgressBinding((LinearLayout) rootView, ivSeekIcon, tvSeekTime);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
