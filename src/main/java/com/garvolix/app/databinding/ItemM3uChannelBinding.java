/*
 * Gives typed access to one channel row from the item_m3u_channel layout: a LinearLayout root
 * holding a logo image, a channel-number text and a name text. Both inflate overloads end in bind,
 * which resolves the three children by ID in the order iv_logo, tv_channel_num, tv_name. It
 * constructs the binding only when all are found, and otherwise throws with the resource name of
 * the first missing ID.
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

public final class ItemM3uChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final TextView tvChannelNum;

  @NonNull
  public final TextView tvName;

  private ItemM3uChannelBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivLogo,
      @NonNull TextView tvChannelNum, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivLogo = ivLogo;
    this.tvChannelNum = tvChannelNum;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemM3uChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemM3uChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; with attachToParent true the view is added explicitly below, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.item_m3u_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemM3uChannelBinding bind(@NonNull View rootView) {
    // Every required child view must exist; otherwise the first missing ID is reported.
    int id;
    // A break from this block leaves id set to the lookup that failed; for example with
    // tv_channel_num absent, iv_logo passes, id ends as R.id.tv_channel_num and tv_name is never
    // searched.
    missingId: {
      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.tv_channel_num;
      TextView tvChannelNum = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelNum == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Assumes the root is a LinearLayout; any other root type throws ClassCastException here.
      return new ItemM3uChannelBinding((LinearLayout) rootView, ivLogo, tvChannelNum, tvName);
    }
    // Reports a name such as "com.garvolix.app:id/tv_name" rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
