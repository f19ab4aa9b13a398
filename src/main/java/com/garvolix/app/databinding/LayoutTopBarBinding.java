/*
 * Gives typed access to a top bar built from layout_top_bar: a LinearLayout root with five image
 * buttons, three navigation text views and date and time text views. inflate creates the layout
 * and passes it to bind, which looks up ten children by ID in a fixed order and builds the binding
 * only when every one is found. The root is held twice, as rootView behind getRoot and as the
 * public topBar field, and both refer to the same LinearLayout.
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

public final class LayoutTopBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnFavorites;

  @NonNull
  public final ImageView btnFilter;

  @NonNull
  public final ImageView btnHistory;

  @NonNull
  public final ImageView btnSearch;

  @NonNull
  public final ImageView btnSettings;

  @NonNull
  public final TextView navIptv;

  @NonNull
  public final TextView navLive;

  @NonNull
  public final TextView navVod;

  /**
   * Same object as rootView: bind fills it by casting the root and does no ID lookup, so it can
   * never cause the missing-view exception.
   */
  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTime;

  private LayoutTopBarBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnFavorites,
      @NonNull ImageView btnFilter, @NonNull ImageView btnHistory, @NonNull ImageView btnSearch,
      @NonNull ImageView btnSettings, @NonNull TextView navIptv, @NonNull TextView navLive,
      @NonNull TextView navVod, @NonNull LinearLayout topBar, @NonNull TextView tvDate,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.btnFavorites = btnFavorites;
    this.btnFilter = btnFilter;
    this.btnHistory = btnHistory;
    this.btnSearch = btnSearch;
    this.btnSettings = btnSettings;
    this.navIptv = navIptv;
    this.navLive = navLive;
    this.navVod = navVod;
    this.topBar = topBar;
    this.tvDate = tvDate;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTopBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTopBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is only used for layout params; with attachToParent true it must be non-null, since
    // the view is then added with parent.addView.
    View root = inflater.inflate(R.layout.layout_top_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTopBarBinding bind(@NonNull View rootView) {
    // Every required child view must exist; otherwise the first missing ID is reported.
    int id;
    // Each failed lookup breaks out with id still naming the view searched; e.g. if btn_search and
    // tv_date are both absent, the search lookup fails first, so only btn_search is reported and
    // later lookups never run.
    missingId: {
      id = R.id.btn_favorites;
      ImageView btnFavorites = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorites == null) {
        break missingId;
      }

      id = R.id.btn_filter;
      ImageView btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.btn_history;
      ImageView btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.btn_search;
      ImageView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.nav_iptv;
      TextView navIptv = ViewBindings.findChildViewById(rootView, id);
      if (navIptv == null) {
        break missingId;
      }

      id = R.id.nav_live;
      TextView navLive = ViewBindings.findChildViewById(rootView, id);
      if (navLive == null) {
        break missingId;
      }

      id = R.id.nav_vod;
      TextView navVod = ViewBindings.findChildViewById(rootView, id);
      if (navVod == null) {
        break missingId;
      }

      // Placed between the navigation and date lookups, this cast throws ClassCastException if the
      // root is not a LinearLayout, before the date and time views are searched.
      LinearLayout topBar = (LinearLayout) rootView;

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list, with rootView first; swapping
      // two same-typed ImageViews would still compile but would wire buttons to the wrong public
      // fields.
      return new LayoutTopBarBinding((LinearLayout) rootView, btnFavorites, btnFilter, btnHistory,
          btnSearch, btnSettings, navIptv, navLive, navVod, topBar, tvDate, tvTime);
    }
    // Produces a name such as "com.garvolix.app:id/tv_time" for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The mismatch is signalled as a NullPointerException carrying the resource name built above,
    // not as a layout-specific exception type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
