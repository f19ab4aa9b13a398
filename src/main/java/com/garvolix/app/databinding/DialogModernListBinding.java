/*
 * Binds the list dialog layout, whose LinearLayout root holds a title TextView and a LinearLayout
 * container, to typed fields. inflate builds the tree from dialog_modern_list and passes its root
 * to bind, which finds both children by id or throws a NullPointerException naming the missing
 * one. The constructor only stores the references.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

public final class DialogModernListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The container is an empty LinearLayout target; rows are added to it by the caller, for example
   * views from DialogModernListItemBinding, since bind adds none.
   */
  @NonNull
  public final LinearLayout dialogListContainer;

  @NonNull
  public final TextView dialogListTitle;

  private DialogModernListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogListContainer, @NonNull TextView dialogListTitle) {
    this.rootView = rootView;
    this.dialogListContainer = dialogListContainer;
    this.dialogListTitle = dialogListTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogModernListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogModernListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent-based layout params.
    // attachToParent then decides whether addView runs, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_modern_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogModernListBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    // The container is checked before the title, so if both are missing the error names
    // dialog_list_container.
    missingId: {
      id = R.id.dialog_list_container;
      LinearLayout dialogListContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogListContainer == null) {
        break missingId;
      }

      id = R.id.dialog_list_title;
      TextView dialogListTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogListTitle == null) {
        break missingId;
      }

      // The root cast to LinearLayout throws ClassCastException if the layout's root has another
      // type.
      return new DialogModernListBinding((LinearLayout) rootView, dialogListContainer,
          dialogListTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
