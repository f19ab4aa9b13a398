/*
 * Gives typed access to the nine child views of the activity_playback_history layout and to its
 * LinearLayout root. Either inflate overload inflates the layout and passes the root to bind,
 * which callers can also use directly on a root inflated elsewhere. bind resolves each required id
 * in a fixed order, builds the binding only when all nine are found, and otherwise throws a
 * NullPointerException naming the first id that was missing.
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

public final class ActivityPlaybackHistoryBinding implements ViewBinding {
  /**
   * Private, and reached only through getRoot; its LinearLayout type matches the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnClearAll;

  /**
   * Looked up as a LinearLayout, so the view under empty_state must be a LinearLayout or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView filterAll;

  @NonNull
  public final TextView filterAnime;

  @NonNull
  public final TextView filterMovie;

  @NonNull
  public final TextView filterTv;

  @NonNull
  public final TextView filterVariety;

  @NonNull
  public final RecyclerView rvHistory;

  @NonNull
  public final TextView tvCount;

  /**
   * Called only by bind, after all nine lookups succeed, so no field is ever null.
   */
  private ActivityPlaybackHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnClearAll, @NonNull LinearLayout emptyState, @NonNull TextView filterAll,
      @NonNull TextView filterAnime, @NonNull TextView filterMovie, @NonNull TextView filterTv,
      @NonNull TextView filterVariety, @NonNull RecyclerView rvHistory,
      @NonNull TextView tvCount) {
    this.rootView = rootView;
    this.btnClearAll = btnClearAll;
    this.emptyState = emptyState;
    this.filterAll = filterAll;
    this.filterAnime = filterAnime;
    this.filterMovie = filterMovie;
    this.filterTv = filterTv;
    this.filterVariety = filterVariety;
    this.rvHistory = rvHistory;
    this.tvCount = tvCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and attachToParent false.
   */
  @NonNull
  public static ActivityPlaybackHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches; addView does that when attachToParent is true, so a null parent is
   * only allowed when it is false.
   */
  @NonNull
  public static ActivityPlaybackHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_playback_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout, and that cast is checked only after every lookup has
   * succeeded.
   */
  @NonNull
  public static ActivityPlaybackHistoryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // With btn_clear_all, empty_state and filter_all present but filter_anime absent, the break
    // leaves id at R.id.filter_anime, and the five ids after it are never searched.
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

      id = R.id.rv_history;
      RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvHistory == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      // Reached only when all nine views were found.
      return new ActivityPlaybackHistoryBinding((LinearLayout) rootView, btnClearAll, emptyState,
          filterAll, filterAnime, filterMovie, filterTv, filterVariety, rvHistory, tvCount);
    }
    // Runs only when a lookup broke out of the block, and turns the kept id into a name of the
    // form package:id/entry, such as one ending in id/filter_anime.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
