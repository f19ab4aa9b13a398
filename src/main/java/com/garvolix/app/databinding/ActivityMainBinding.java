/*
 * Gives typed access to the five child views of the activity_main layout and to its LinearLayout
 * root. The inflate overloads inflate the layout and pass the root to bind; bind looks up each id
 * in turn, builds the binding when all five are found, and otherwise throws with the name of the
 * first missing id.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to LinearLayout, so a root of any other class fails
   * there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bannerContainer;

  @NonNull
  public final HorizontalScrollView categoryScroll;

  @NonNull
  public final LinearLayout categoryTabs;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final TextView tvAnnouncement;

  /**
   * Only bind constructs instances, passing views it has already found non-null.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bannerContainer,
      @NonNull HorizontalScrollView categoryScroll, @NonNull LinearLayout categoryTabs,
      @NonNull FrameLayout contentContainer, @NonNull TextView tvAnnouncement) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.categoryScroll = categoryScroll;
    this.categoryTabs = categoryTabs;
    this.contentContainer = contentContainer;
    this.tvAnnouncement = tvAnnouncement;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only lends layout params during inflation; it must be non-null when attachToParent is
   * true, since addView is then called on it.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Takes a root inflated elsewhere as well as one from inflate; each field type comes from the
   * local declaration below, so an id that names a view of another class fails with
   * ClassCastException.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The order sets which id is reported: if both category_tabs and tv_announcement were missing,
    // only category_tabs would be named.
    missingId: {
      id = R.id.banner_container;
      LinearLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.category_scroll;
      HorizontalScrollView categoryScroll = ViewBindings.findChildViewById(rootView, id);
      if (categoryScroll == null) {
        break missingId;
      }

      id = R.id.category_tabs;
      LinearLayout categoryTabs = ViewBindings.findChildViewById(rootView, id);
      if (categoryTabs == null) {
        break missingId;
      }

      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.tv_announcement;
      TextView tvAnnouncement = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnouncement == null) {
        break missingId;
      }

      return new ActivityMainBinding((LinearLayout) rootView, bannerContainer, categoryScroll,
          categoryTabs, contentContainer, tvAnnouncement);
    }
    // getResourceName gives a name of the form package:id/entry for the id left after the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
