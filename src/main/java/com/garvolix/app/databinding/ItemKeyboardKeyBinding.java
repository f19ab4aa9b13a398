/*
 * Wraps the item_keyboard_key layout, a single TextView, exposing it as both the root and tvKey.
 * bind does no ID lookup, only a null check and a cast.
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
 * Inflates/binds item_keyboard_key.xml.
 */
public final class ItemKeyboardKeyBinding implements ViewBinding {

    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView tvKey;

    private ItemKeyboardKeyBinding(
            @NonNull TextView rootView,
            @NonNull TextView tvKey
    ) {
        this.rootView = rootView;
        this.tvKey = tvKey;
    }

    @NonNull
    public static ItemKeyboardKeyBinding inflate(@NonNull LayoutInflater inflater) {
        // Calling this with no parent returns a detached TextView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemKeyboardKeyBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent, when given, supplies layout parameters only. Attaching is done by addView
        // below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.item_keyboard_key, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemKeyboardKeyBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root of another type throws ClassCastException; on success, tvKey and getRoot return
        // the same object.
        TextView tvKey = (TextView) rootView;
        return new ItemKeyboardKeyBinding((TextView) rootView, tvKey);
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }
}
