/*
 * Binds one row of videos from item_video_row: a LinearLayout root containing a RecyclerView for
 * the row's items, a row-title text and a more text. Both inflate overloads end in bind, which
 * looks up rv_videos, tv_more and tv_row_title in that order. A binding is returned only once all
 * three are found; otherwise bind throws naming the first missing one.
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

public final class ItemVideoRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvVideos;

  @NonNull
  public final TextView tvMore;

  @NonNull
  public final TextView tvRowTitle;

  private ItemVideoRowBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvVideos,
      @NonNull TextView tvMore, @NonNull TextView tvRowTitle) {
    this.rootView = rootView;
    this.rvVideos = rvVideos;
    this.tvMore = tvMore;
    this.tvRowTitle = tvRowTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true adds the inflated view through parent.addView, so a null parent is not
    // allowed in that case.
    View root = inflater.inflate(R.layout.item_video_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoRowBinding bind(@NonNull View rootView) {
    // Every required child view must exist; otherwise the first missing ID is reported.
    int id;
    // On a failed lookup control breaks out with id naming that view; e.g. if rv_videos is absent,
    // no other lookup runs and id is R.id.rv_videos.
    missingId: {
      id = R.id.rv_videos;
      RecyclerView rvVideos = ViewBindings.findChildViewById(rootView, id);
      if (rvVideos == null) {
        break missingId;
      }

      id = R.id.tv_more;
      TextView tvMore = ViewBindings.findChildViewById(rootView, id);
      if (tvMore == null) {
        break missingId;
      }

      id = R.id.tv_row_title;
      TextView tvRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRowTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout; another root type throws ClassCastException here.
      return new ItemVideoRowBinding((LinearLayout) rootView, rvVideos, tvMore, tvRowTitle);
    }
    // Turns the integer ID into its package:type/entry resource name so the message names the
    // view, e.g. one ending in id/tv_more.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
