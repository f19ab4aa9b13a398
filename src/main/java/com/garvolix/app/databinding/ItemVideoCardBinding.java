/*
 * Exposes the views of a video card from item_video_card: a LinearLayout root holding a poster
 * image, a badge text and a title text. inflate creates the layout and forwards it to bind, which
 * resolves iv_poster, tv_badge and tv_title in order and builds the binding only if all three are
 * found. The root is held twice, behind getRoot and as videoCardRoot, and both point to the same
 * LinearLayout.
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

public final class ItemVideoCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivPoster;

  @NonNull
  public final TextView tvBadge;

  @NonNull
  public final TextView tvTitle;

  /**
   * Same object as rootView; bind takes it from the root itself rather than from an ID lookup, so
   * it can never be the missing view.
   */
  @NonNull
  public final LinearLayout videoCardRoot;

  private ItemVideoCardBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivPoster,
      @NonNull TextView tvBadge, @NonNull TextView tvTitle,
      @NonNull LinearLayout videoCardRoot) {
    this.rootView = rootView;
    this.ivPoster = ivPoster;
    this.tvBadge = tvBadge;
    this.tvTitle = tvTitle;
    this.videoCardRoot = videoCardRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attachToParent true needs a non-null parent because
    // the view is then added with parent.addView.
    View root = inflater.inflate(R.layout.item_video_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoCardBinding bind(@NonNull View rootView) {
    // Every required child view must exist; otherwise the first missing ID is reported.
    int id;
    // Breaking out leaves id at the failed lookup; e.g. with tv_badge absent, id ends as
    // R.id.tv_badge and the title lookup never runs.
    missingId: {
      id = R.id.iv_poster;
      ImageView ivPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivPoster == null) {
        break missingId;
      }

      id = R.id.tv_badge;
      TextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // This cast assumes the root is a LinearLayout; any other type throws ClassCastException
      // before the binding is built.
      LinearLayout videoCardRoot = (LinearLayout) rootView;

      return new ItemVideoCardBinding((LinearLayout) rootView, ivPoster, tvBadge, tvTitle,
          videoCardRoot);
    }
    // Produces a name such as "com.garvolix.app:id/tv_badge" for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
