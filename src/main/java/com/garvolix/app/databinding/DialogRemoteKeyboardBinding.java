/*
 * Binds the dialog_remote_keyboard layout, a LinearLayout root holding a Button, an ImageView and
 * a TextView, to typed fields. inflate builds the tree and passes its root to bind. bind finds the
 * three children by id in a fixed order and throws a NullPointerException naming the first missing
 * one. The private constructor only stores what bind found.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

public final class DialogRemoteKeyboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Unlike the dialog bindings above, whose actions are TextViews, this action view is typed as
   * Button, so the id must resolve to a Button or its assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final Button btnClose;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final TextView tvServerAddress;

  private DialogRemoteKeyboardBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull ImageView ivQrCode, @NonNull TextView tvServerAddress) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.ivQrCode = ivQrCode;
    this.tvServerAddress = tvServerAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRemoteKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRemoteKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params to the inflated root. Attaching stays with the explicit
    // addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_remote_keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRemoteKeyboardBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    // The lookups go close button, image, then address text, and id keeps the one being tried for
    // the error message.
    missingId: {
      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.iv_qr_code;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.tv_server_address;
      TextView tvServerAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvServerAddress == null) {
        break missingId;
      }

      // This line is reached only after all three lookups return views; the root must be a
      // LinearLayout for the cast to succeed.
      return new DialogRemoteKeyboardBinding((LinearLayout) rootView, btnClose, ivQrCode,
          tvServerAddress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
