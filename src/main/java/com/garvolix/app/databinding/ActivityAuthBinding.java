/*
 * Holds typed references to the button, two text fields and image view of the activity_auth
 * layout, whose root is a ScrollView. Both inflate methods inflate that layout and pass the root
 * to bind. bind looks up each child by ID and builds the binding only when all are found;
 * otherwise it throws NullPointerException naming the missing ID.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

public final class ActivityAuthBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnActivate;

  @NonNull
  public final EditText etCmsUrl;

  @NonNull
  public final EditText etInviteCode;

  @NonNull
  public final ImageView ivTelegramQr;

  private ActivityAuthBinding(@NonNull ScrollView rootView, @NonNull Button btnActivate,
      @NonNull EditText etCmsUrl, @NonNull EditText etInviteCode,
      @NonNull ImageView ivTelegramQr) {
    this.rootView = rootView;
    this.btnActivate = btnActivate;
    this.etCmsUrl = etCmsUrl;
    this.etInviteCode = etInviteCode;
    this.ivTelegramQr = ivTelegramQr;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false even when attaching is asked for, so that bind receives the
    // layout's own root rather than the parent; the manual addView then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its ID.
    int id;
    // The labelled block lets each failed lookup jump past the constructor with id still holding
    // the ID that was not found.
    missingId: {
      id = R.id.btn_activate;
      Button btnActivate = ViewBindings.findChildViewById(rootView, id);
      if (btnActivate == null) {
        break missingId;
      }

      id = R.id.et_cms_url;
      EditText etCmsUrl = ViewBindings.findChildViewById(rootView, id);
      if (etCmsUrl == null) {
        break missingId;
      }

      id = R.id.et_invite_code;
      EditText etInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (etInviteCode == null) {
        break missingId;
      }

      id = R.id.iv_telegram_qr;
      ImageView ivTelegramQr = ViewBindings.findChildViewById(rootView, id);
      if (ivTelegramQr == null) {
        break missingId;
      }

      // The cast assumes the given root is the layout's ScrollView; another view type throws
      // ClassCastException.
      return new ActivityAuthBinding((ScrollView) rootView, btnActivate, etCmsUrl, etInviteCode,
          ivTelegramQr);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
