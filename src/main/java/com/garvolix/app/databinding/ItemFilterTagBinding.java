/*
 * Binds the item_filter_tag layout, rooted at a LinearLayout, to a remove ImageButton and a label
 * TextView. The inflate overloads create the tree and pass its root to bind. bind resolves the
 * button and then the label by ID and throws on the first one missing, so an instance never holds
 * a null view.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

/**
 * Inflates/binds item_filter_tag.xml.
 */
public final class ItemFilterTagBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton btnRemoveTag;

    @NonNull
    public final TextView tvTagLabel;

    private ItemFilterTagBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageButton btnRemoveTag,
            @NonNull TextView tvTagLabel
    ) {
        this.rootView = rootView;
        this.btnRemoveTag = btnRemoveTag;
        this.tvTagLabel = tvTagLabel;
    }

    @NonNull
    public static ItemFilterTagBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFilterTagBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot stays false, so the parent, if given, is used only for layout parameters.
        // addView below then attaches the root, and a null parent with attachToParent true throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.item_filter_tag, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFilterTagBinding bind(@NonNull View rootView) {
        int viewId;

        // Because the button is looked up first, a layout lacking both children reports the
        // button's ID in the message.
        viewId = R.id.btn_remove_tag;
        ImageButton btnRemoveTag = ViewBindings.findChildViewById(rootView, viewId);
        if (btnRemoveTag == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        viewId = R.id.tv_tag_label;
        TextView tvTagLabel = ViewBindings.findChildViewById(rootView, viewId);
        if (tvTagLabel == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(viewId));
        }

        // ClassCastException is thrown if the root is not a LinearLayout.
        return new ItemFilterTagBinding((LinearLayout) rootView, btnRemoveTag, tvTagLabel);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
