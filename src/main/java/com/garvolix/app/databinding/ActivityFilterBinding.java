/*
 * Holds typed references to the views of the activity_filter layout, whose root is a LinearLayout.
 * These are a result-count label, a clear-all control, a loading ProgressBar, three RecyclerViews
 * for chips, tags and videos, a tags section and an empty-state panel. The inflate methods create
 * the layout and pass its root to bind. bind resolves all eight children by ID and builds the
 * binding only when every one is present; otherwise it throws NullPointerException naming the
 * first missing ID.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

public final class ActivityFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnClearAll;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutTagsSection;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvFilterChips;

  @NonNull
  public final RecyclerView rvFilterTags;

  @NonNull
  public final RecyclerView rvVideos;

  @NonNull
  public final TextView tvResultCount;

  /**
   * Reached only from bind after every lookup has succeeded, so no field is ever null.
   */
  private ActivityFilterBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClearAll,
      @NonNull LinearLayout layoutEmpty, @NonNull LinearLayout layoutTagsSection,
      @NonNull ProgressBar pbLoading, @NonNull RecyclerView rvFilterChips,
      @NonNull RecyclerView rvFilterTags, @NonNull RecyclerView rvVideos,
      @NonNull TextView tvResultCount) {
    this.rootView = rootView;
    this.btnClearAll = btnClearAll;
    this.layoutEmpty = layoutEmpty;
    this.layoutTagsSection = layoutTagsSection;
    this.pbLoading = pbLoading;
    this.rvFilterChips = rvFilterChips;
    this.rvFilterTags = rvFilterTags;
    this.rvVideos = rvVideos;
    this.tvResultCount = tvResultCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching; the root then gets no
    // LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false even when attaching is asked for, so the parent only
    // supplies LayoutParams and bind receives the layout's own root rather than the parent. The
    // manual addView then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFilterBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this block with id left at the ID just tried, so the code
    // after it knows which view was missing.
    missingId: {
      id = R.id.btn_clear_all;
      TextView btnClearAll = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAll == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layout_tags_section;
      LinearLayout layoutTagsSection = ViewBindings.findChildViewById(rootView, id);
      if (layoutTagsSection == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.rv_filter_chips;
      RecyclerView rvFilterChips = ViewBindings.findChildViewById(rootView, id);
      if (rvFilterChips == null) {
        break missingId;
      }

      id = R.id.rv_filter_tags;
      RecyclerView rvFilterTags = ViewBindings.findChildViewById(rootView, id);
      if (rvFilterTags == null) {
        break missingId;
      }

      id = R.id.rv_videos;
      RecyclerView rvVideos = ViewBindings.findChildViewById(rootView, id);
      if (rvVideos == null) {
        break missingId;
      }

      id = R.id.tv_result_count;
      TextView tvResultCount = ViewBindings.findChildViewById(rootView, id);
      if (tvResultCount == null) {
        break missingId;
      }

      // The cast assumes rootView is this layout's LinearLayout root; any other view type throws
      // ClassCastException.
      return new ActivityFilterBinding((LinearLayout) rootView, btnClearAll, layoutEmpty,
          layoutTagsSection, pbLoading, rvFilterChips, rvFilterTags, rvVideos, tvResultCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
