/*
 * Binds the fragment_home layout, whose root is a NestedScrollView, to a single typed field for
 * the LinearLayout beneath it. inflate builds the tree, optionally attaches it, and delegates to
 * bind, which finds the child by ID or throws.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

/**
 * Inflates/binds fragment_home.xml.
 */
public final class FragmentHomeBinding implements ViewBinding {

    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final LinearLayout rowsContainer;

    private FragmentHomeBinding(
            @NonNull NestedScrollView rootView,
            @NonNull LinearLayout rowsContainer
    ) {
        this.rootView = rootView;
        this.rowsContainer = rowsContainer;
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is false, so the inflater uses parent only for layout parameters. Attaching
        // is done by addView when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeBinding bind(@NonNull View rootView) {
        int viewId = R.id.rows_container;
        LinearLayout rowsContainer = ViewBindings.findChildViewById(rootView, viewId);
        if (rowsContainer == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // ClassCastException is thrown here if the passed view is not a NestedScrollView, so bind
        // only accepts the root of this layout.
        return new FragmentHomeBinding((NestedScrollView) rootView, rowsContainer);
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }
}
