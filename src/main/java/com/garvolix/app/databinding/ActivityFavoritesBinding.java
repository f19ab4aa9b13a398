/*
 * Holds typed references to the views of the activity_favorites layout, whose root is a
 * LinearLayout: a count label, a clear-all control, a row of filter labels inside a container, a
 * RecyclerView for the list and an empty-state panel. inflate creates the layout and hands its
 * root to bind. bind resolves all ten child views by ID and builds the binding only if every one
 * exists; otherwise it throws NullPointerException with the resource name of the first missing ID.
 * The fields are final and set once in the private constructor.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

public final class ActivityFavoritesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnClearAll;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView filterAll;

  @NonNull
  public final TextView filterAnime;

  @NonNull
  public final LinearLayout filterContainer;

  @NonNull
  public final TextView filterMovie;

  @NonNull
  public final TextView filterTv;

  @NonNull
  public final TextView filterVariety;

  @NonNull
  public final RecyclerView rvFavorites;

  @NonNull
  public final TextView tvCount;

  /**
   * Private, so instances come only from bind, which guarantees that every argument is non-null.
   */
  private ActivityFavoritesBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClearAll,
      @NonNull LinearLayout emptyState, @NonNull TextView filterAll, @NonNull TextView filterAnime,
      @NonNull LinearLayout filterContainer, @NonNull TextView filterMovie,
      @NonNull TextView filterTv, @NonNull TextView filterVariety, @NonNull RecyclerView rvFavorites,
      @NonNull TextView tvCount) {
    this.rootView = rootView;
    this.btnClearAll = btnClearAll;
    this.emptyState = emptyState;
    this.filterAll = filterAll;
    this.filterAnime = filterAnime;
    this.filterContainer = filterContainer;
    this.filterMovie = filterMovie;
    this.filterTv = filterTv;
    this.filterVariety = filterVariety;
    this.rvFavorites = rvFavorites;
    this.tvCount = tvCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout attributes from XML are not turned into
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so bind gets the layout root instead of the
    // parent. The root is added by hand below, and a null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFavoritesBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its ID.
    int id;
    // Lookups follow this fixed order, which decides which ID is reported when several views are
    // missing; each break skips straight to the error path below with id still set.
    missingId: {
      id = R.id.btn_clear_all;
      TextView btnClearAll = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAll == null) {
        break missingId;
      }

      id = R.id.empty_state;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.filter_all;
      TextView filterAll = ViewBindings.findChildViewById(rootView, id);
      if (filterAll == null) {
        break missingId;
      }

      id = R.id.filter_anime;
      TextView filterAnime = ViewBindings.findChildViewById(rootView, id);
      if (filterAnime == null) {
        break missingId;
      }

      id = R.id.filter_container;
      LinearLayout filterContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterContainer == null) {
        break missingId;
      }

      id = R.id.filter_movie;
      TextView filterMovie = ViewBindings.findChildViewById(rootView, id);
      if (filterMovie == null) {
        break missingId;
      }

      id = R.id.filter_tv;
      TextView filterTv = ViewBindings.findChildViewById(rootView, id);
      if (filterTv == null) {
        break missingId;
      }

      id = R.id.filter_variety;
      TextView filterVariety = ViewBindings.findChildViewById(rootView, id);
      if (filterVariety == null) {
        break missingId;
      }

      id = R.id.rv_favorites;
      RecyclerView rvFavorites = ViewBindings.findChildViewById(rootView, id);
      if (rvFavorites == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      // The cast requires the root passed in to be a LinearLayout, as the layout's root is.
      return new ActivityFavoritesBinding((LinearLayout) rootView, btnClearAll, emptyState,
          filterAll, filterAnime, filterContainer, filterMovie, filterTv, filterVariety, rvFavorites,
          tvCount);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
