/*
 * Binds a list row layout whose root is itself a single TextView. inflate builds
 * dialog_modern_list_item, optionally adds it to a parent, and passes the root to bind. bind does
 * no child lookups and stores the same view as both root and dialogListItem.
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

public final class DialogModernListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * This holds the same object as rootView, so changes made through either field affect one view.
   */
  @NonNull
  public final TextView dialogListItem;

  private DialogModernListItemBinding(@NonNull TextView rootView,
      @NonNull TextView dialogListItem) {
    this.rootView = rootView;
    this.dialogListItem = dialogListItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogModernListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogModernListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_modern_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogModernListItemBinding bind(@NonNull View rootView) {
    // This explicit null check replaces the id lookups the other bindings use; it is the only way
    // bind can fail with a NullPointerException here, and the message is just "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast rather than searched for, because the row has no children; a root that is
    // not a TextView throws ClassCastException.
    TextView dialogListItem = (TextView) rootView;

    return new DialogModernListItemBinding((TextView) rootView, dialogListItem);
  }
}
