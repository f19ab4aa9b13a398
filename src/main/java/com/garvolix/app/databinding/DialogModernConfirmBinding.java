/*
 * Binds the confirm dialog layout, a LinearLayout root holding a title, a message and two button
 * TextViews, to typed fields. inflate builds the tree from dialog_modern_confirm and passes its
 * root to bind. bind finds the four children by id and fails with a NullPointerException naming
 * the first missing one; the private constructor only stores them.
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

public final class DialogModernConfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both buttons are plain TextViews, so click listeners and styling are set by the caller on
   * these fields.
   */
  @NonNull
  public final TextView dialogBtnNegative;

  @NonNull
  public final TextView dialogBtnPositive;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final TextView dialogTitle;

  private DialogModernConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogBtnNegative, @NonNull TextView dialogBtnPositive,
      @NonNull TextView dialogMessage, @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.dialogBtnNegative = dialogBtnNegative;
    this.dialogBtnPositive = dialogBtnPositive;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogModernConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogModernConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only so the root gets layout params. Attaching happens in the explicit
    // addView, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.dialog_modern_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogModernConfirmBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    // The lookups run in the order negative button, positive button, message, title. Because id
    // records the one being tried, a missing dialog_message is reported even if dialog_title is
    // also absent.
    missingId: {
      id = R.id.dialog_btn_negative;
      TextView dialogBtnNegative = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnNegative == null) {
        break missingId;
      }

      id = R.id.dialog_btn_positive;
      TextView dialogBtnPositive = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnPositive == null) {
        break missingId;
      }

      id = R.id.dialog_message;
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException, after all four
      // children were already found.
      return new DialogModernConfirmBinding((LinearLayout) rootView, dialogBtnNegative,
          dialogBtnPositive, dialogMessage, dialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
