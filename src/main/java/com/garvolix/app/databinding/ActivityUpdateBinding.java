/*
 * Binds the update screen's views: a title and message text, an info container, a progress area
 * with a bar and percent and title labels, and a button row with later, manual and now buttons.
 * The binding comes from one of the two inflate methods or from bind, and bind requires every
 * listed view. If one is missing, bind throws a NullPointerException with the first missing view's
 * resource name. updateRoot is the root view itself cast to RelativeLayout, not a child found by
 * lookup, so it is the same object that getRoot returns.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

public final class ActivityUpdateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout updateBtnContainer;

  @NonNull
  public final Button updateBtnLater;

  @NonNull
  public final Button updateBtnManual;

  @NonNull
  public final Button updateBtnNow;

  @NonNull
  public final LinearLayout updateInfoContainer;

  @NonNull
  public final ProgressBar updateProgressBar;

  @NonNull
  public final LinearLayout updateProgressContainer;

  /**
   * Same object as rootView; bind takes it from the root itself, so it can never be the missing
   * view that bind reports.
   */
  @NonNull
  public final RelativeLayout updateRoot;

  @NonNull
  public final TextView updateTvMessage;

  @NonNull
  public final TextView updateTvProgressPercent;

  @NonNull
  public final TextView updateTvProgressTitle;

  @NonNull
  public final TextView updateTvTitle;

  private ActivityUpdateBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout updateBtnContainer, @NonNull Button updateBtnLater,
      @NonNull Button updateBtnManual, @NonNull Button updateBtnNow,
      @NonNull LinearLayout updateInfoContainer, @NonNull ProgressBar updateProgressBar,
      @NonNull LinearLayout updateProgressContainer, @NonNull RelativeLayout updateRoot,
      @NonNull TextView updateTvMessage, @NonNull TextView updateTvProgressPercent,
      @NonNull TextView updateTvProgressTitle, @NonNull TextView updateTvTitle) {
    this.rootView = rootView;
    this.updateBtnContainer = updateBtnContainer;
    this.updateBtnLater = updateBtnLater;
    this.updateBtnManual = updateBtnManual;
    this.updateBtnNow = updateBtnNow;
    this.updateInfoContainer = updateInfoContainer;
    this.updateProgressBar = updateProgressBar;
    this.updateProgressContainer = updateProgressContainer;
    this.updateRoot = updateRoot;
    this.updateTvMessage = updateTvMessage;
    this.updateTvProgressPercent = updateTvProgressPercent;
    this.updateTvProgressTitle = updateTvProgressTitle;
    this.updateTvTitle = updateTvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; when attaching is requested, addView then
    // adds the root as the parent's last child and bind still receives the update root.
    View root = inflater.inflate(R.layout.activity_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID so that the first missing required view can be reported.
    int id;
    // Any failed lookup breaks out of this labeled block with id on the failed ID. Lookups run
    // from the button container down to the title, so if both update_btn_later and update_tv_title
    // are absent, the error names update_btn_later.
    missingId: {
      id = R.id.update_btn_container;
      LinearLayout updateBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (updateBtnContainer == null) {
        break missingId;
      }

      id = R.id.update_btn_later;
      Button updateBtnLater = ViewBindings.findChildViewById(rootView, id);
      if (updateBtnLater == null) {
        break missingId;
      }

      id = R.id.update_btn_manual;
      Button updateBtnManual = ViewBindings.findChildViewById(rootView, id);
      if (updateBtnManual == null) {
        break missingId;
      }

      id = R.id.update_btn_now;
      Button updateBtnNow = ViewBindings.findChildViewById(rootView, id);
      if (updateBtnNow == null) {
        break missingId;
      }

      id = R.id.update_info_container;
      LinearLayout updateInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (updateInfoContainer == null) {
        break missingId;
      }

      id = R.id.update_progress_bar;
      ProgressBar updateProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressBar == null) {
        break missingId;
      }

      id = R.id.update_progress_container;
      LinearLayout updateProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressContainer == null) {
        break missingId;
      }

      // No lookup happens here, so id is not updated. If the root is not a RelativeLayout, this
      // cast throws ClassCastException rather than the missing-view error, and it does so before
      // the remaining text views are checked.
      RelativeLayout updateRoot = (RelativeLayout) rootView;

      id = R.id.update_tv_message;
      TextView updateTvMessage = ViewBindings.findChildViewById(rootView, id);
      if (updateTvMessage == null) {
        break missingId;
      }

      id = R.id.update_tv_progress_percent;
      TextView updateTvProgressPercent = ViewBindings.findChildViewById(rootView, id);
      if (updateTvProgressPercent == null) {
        break missingId;
      }

      id = R.id.update_tv_progress_title;
      TextView updateTvProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateTvProgressTitle == null) {
        break missingId;
      }

      id = R.id.update_tv_title;
      TextView updateTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateTvTitle == null) {
        break missingId;
      }

      // rootView is cast again here; both casts yield the same object, so getRoot() and updateRoot
      // refer to one view.
      return new ActivityUpdateBinding((RelativeLayout) rootView, updateBtnContainer, updateBtnLater,
          updateBtnManual, updateBtnNow, updateInfoContainer, updateProgressBar,
          updateProgressContainer, updateRoot, updateTvMessage, updateTvProgressPercent,
          updateTvProgressTitle, updateTvTitle);
    }
    // Converts the failed ID to its resource name, for example
    // com.garvolix.app:id/update_progress_bar when the progress bar is missing, so the exception
    // message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
