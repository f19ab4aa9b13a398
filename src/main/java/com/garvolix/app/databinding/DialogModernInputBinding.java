/*
 * Binds the input dialog layout, a LinearLayout root with a title, an EditText and three button
 * TextViews, to typed fields. inflate turns dialog_modern_input into a view tree and passes its
 * root to bind. bind looks up the five children by id in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. Otherwise it builds the instance
 * through the private constructor, which only stores the references.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

public final class DialogModernInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogBtnCancel;

  @NonNull
  public final TextView dialogBtnConfirm;

  /**
   * dialogBtnQr is required like the other two buttons, so a layout variant without dialog_btn_qr
   * cannot be bound by this class.
   */
  @NonNull
  public final TextView dialogBtnQr;

  /**
   * This is the only editable view; its text is read and written by the caller, and nothing here
   * sets input type or hints.
   */
  @NonNull
  public final EditText dialogInputEdit;

  @NonNull
  public final TextView dialogInputTitle;

  private DialogModernInputBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogBtnCancel, @NonNull TextView dialogBtnConfirm,
      @NonNull TextView dialogBtnQr, @NonNull EditText dialogInputEdit,
      @NonNull TextView dialogInputTitle) {
    this.rootView = rootView;
    this.dialogBtnCancel = dialogBtnCancel;
    this.dialogBtnConfirm = dialogBtnConfirm;
    this.dialogBtnQr = dialogBtnQr;
    this.dialogInputEdit = dialogInputEdit;
    this.dialogInputTitle = dialogInputTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogModernInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogModernInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attachment is done by addView, so the returned
    // binding's root is the dialog's LinearLayout either way.
    View root = inflater.inflate(R.layout.dialog_modern_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogModernInputBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    // The lookups run in the order cancel, confirm, dialogBtnQr, edit field, title. The first null
    // leaves its id in id, and the lookups after it are skipped.
    missingId: {
      id = R.id.dialog_btn_cancel;
      TextView dialogBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnCancel == null) {
        break missingId;
      }

      id = R.id.dialog_btn_confirm;
      TextView dialogBtnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnConfirm == null) {
        break missingId;
      }

      id = R.id.dialog_btn_qr;
      TextView dialogBtnQr = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnQr == null) {
        break missingId;
      }

      id = R.id.dialog_input_edit;
      EditText dialogInputEdit = ViewBindings.findChildViewById(rootView, id);
      if (dialogInputEdit == null) {
        break missingId;
      }

      id = R.id.dialog_input_title;
      TextView dialogInputTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogInputTitle == null) {
        break missingId;
      }

      // Reached only when all five views exist; the root cast requires a LinearLayout.
      return new DialogModernInputBinding((LinearLayout) rootView, dialogBtnCancel,
          dialogBtnConfirm, dialogBtnQr, dialogInputEdit, dialogInputTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
