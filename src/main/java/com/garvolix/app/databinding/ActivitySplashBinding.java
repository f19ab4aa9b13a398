package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.garvolix.app.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView splashAppName;

  @NonNull
  public final TextView splashCopyright;

  @NonNull
  public final LinearLayout splashLogoContainer;

  /**
   * Animation view from the Lottie library, returned already typed so callers can drive the
   * animation without casting.
   */
  @NonNull
  public final LottieAnimationView splashLottie;

  @NonNull
  public final TextView splashSubtitle;

  private ActivitySplashBinding(@NonNull RelativeLayout rootView, @NonNull TextView splashAppName,
      @NonNull TextView splashCopyright, @NonNull LinearLayout splashLogoContainer,
      @NonNull LottieAnimationView splashLottie, @NonNull TextView splashSubtitle) {
    this.rootView = rootView;
    this.splashAppName = splashAppName;
    this.splashCopyright = splashCopyright;
    this.splashLogoContainer = splashLogoContainer;
    this.splashLottie = splashLottie;
    this.splashSubtitle = splashSubtitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching is done separately with addView so the
    // value handed to bind is the splash root itself.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID so that the first missing required view can be reported.
    int id;
    // A lookup that finds nothing breaks out of this block and leaves id on the failed ID for the
    // message below; views are checked in the order listed, so with two views missing only the
    // first is reported.
    missingId: {
      id = R.id.splash_app_name;
      TextView splashAppName = ViewBindings.findChildViewById(rootView, id);
      if (splashAppName == null) {
        break missingId;
      }

      id = R.id.splash_copyright;
      TextView splashCopyright = ViewBindings.findChildViewById(rootView, id);
      if (splashCopyright == null) {
        break missingId;
      }

      id = R.id.splash_logo_container;
      LinearLayout splashLogoContainer = ViewBindings.findChildViewById(rootView, id);
      if (splashLogoContainer == null) {
        break missingId;
      }

      id = R.id.splash_lottie;
      LottieAnimationView splashLottie = ViewBindings.findChildViewById(rootView, id);
      if (splashLottie == null) {
        break missingId;
      }

      id = R.id.splash_subtitle;
      TextView splashSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (splashSubtitle == null) {
        break missingId;
      }

      // The cast assumes the splash layout's root is a RelativeLayout, matching the type that
      // getRoot returns.
      return new ActivitySplashBinding((RelativeLayout) rootView, splashAppName, splashCopyright,
          splashLogoContainer, splashLottie, splashSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
