/*
 * Holds typed references to the views of one live-match row: a LinearLayout root with two logo
 * images and four text views. Callers either inflate the item_live_match layout through inflate,
 * which always ends in bind, or pass an already inflated view straight to bind. bind looks up each
 * child by ID in a fixed order and builds the instance only when all six are present, so every
 * public field is non-null once construction succeeds.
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

public final class ItemLiveMatchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAwayLogo;

  @NonNull
  public final ImageView ivHomeLogo;

  @NonNull
  public final TextView tvAwayName;

  @NonNull
  public final TextView tvHomeName;

  @NonNull
  public final TextView tvMatchTime;

  @NonNull
  public final TextView tvStatusBadge;

  private ItemLiveMatchBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivAwayLogo,
      @NonNull ImageView ivHomeLogo, @NonNull TextView tvAwayName, @NonNull TextView tvHomeName,
      @NonNull TextView tvMatchTime, @NonNull TextView tvStatusBadge) {
    this.rootView = rootView;
    this.ivAwayLogo = ivAwayLogo;
    this.ivHomeLogo = ivHomeLogo;
    this.tvAwayName = tvAwayName;
    this.tvHomeName = tvHomeName;
    this.tvMatchTime = tvMatchTime;
    this.tvStatusBadge = tvStatusBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind cast the passed view to, so it is the same object that
    // inflate returned or attached.
    return rootView;
  }

  @NonNull
  public static ItemLiveMatchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout params and stays
    // detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLiveMatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching, so parent only supplies layout params;
    // attaching happens explicitly below, which means attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_live_match, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLiveMatchBinding bind(@NonNull View rootView) {
    // Every required child view must exist; otherwise the first missing ID is reported.
    int id;
    // A failed lookup breaks out of this labelled block with id still holding the ID just
    // searched, so the code after the block knows which view was missing; e.g. if tv_away_name is
    // absent, both logos pass and id ends as R.id.tv_away_name.
    missingId: {
      id = R.id.iv_away_logo;
      ImageView ivAwayLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivAwayLogo == null) {
        break missingId;
      }

      id = R.id.iv_home_logo;
      ImageView ivHomeLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeLogo == null) {
        break missingId;
      }

      id = R.id.tv_away_name;
      TextView tvAwayName = ViewBindings.findChildViewById(rootView, id);
      if (tvAwayName == null) {
        break missingId;
      }

      id = R.id.tv_home_name;
      TextView tvHomeName = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeName == null) {
        break missingId;
      }

      id = R.id.tv_match_time;
      TextView tvMatchTime = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchTime == null) {
        break missingId;
      }

      id = R.id.tv_status_badge;
      TextView tvStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusBadge == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a LinearLayout; any other root type throws
      // ClassCastException here rather than the missing-view exception.
      return new ItemLiveMatchBinding((LinearLayout) rootView, ivAwayLogo, ivHomeLogo, tvAwayName,
          tvHomeName, tvMatchTime, tvStatusBadge);
    }
    // Turns the numeric ID into a readable name, e.g. "com.garvolix.app:id/tv_home_name" instead
    // of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The mismatch surfaces as a NullPointerException carrying the resource name, so callers that
    // want to catch it must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
