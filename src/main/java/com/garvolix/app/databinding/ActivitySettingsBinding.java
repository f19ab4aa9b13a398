/*
 * Wraps the inflated settings layout and keeps direct references to its setting rows and value
 * labels, so callers can use them without repeated ID lookups. Both inflate methods end in bind,
 * and bind can also be called on a view tree that already exists. bind looks up each view by ID in
 * a fixed order and throws a NullPointerException naming the first required view it cannot find,
 * so a returned binding holds every required view. The check-update row is the only lookup left
 * unchecked, and it may be null.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Unlike every other view field, this one is never null-checked in bind, so it is null whenever
   * the layout has no view with that ID and callers must test it before use.
   */
  @Nullable
  public final LinearLayout settingCheckUpdate;

  @NonNull
  public final LinearLayout settingClearCache;

  @NonNull
  public final LinearLayout settingCmsUrl;

  @NonNull
  public final LinearLayout settingDns;

  @NonNull
  public final LinearLayout settingKeyboardMode;

  @NonNull
  public final LinearLayout settingPlayerEngine;

  @NonNull
  public final TextView tvCmsUrl;

  @NonNull
  public final TextView tvDns;

  @NonNull
  public final TextView tvKeyboardMode;

  @NonNull
  public final TextView tvPlayerEngine;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private so that instances come only from bind, after all required lookups have succeeded.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @Nullable LinearLayout settingCheckUpdate, @NonNull LinearLayout settingClearCache,
      @NonNull LinearLayout settingCmsUrl, @NonNull LinearLayout settingDns,
      @NonNull LinearLayout settingKeyboardMode, @NonNull LinearLayout settingPlayerEngine,
      @NonNull TextView tvCmsUrl, @NonNull TextView tvDns, @NonNull TextView tvKeyboardMode,
      @NonNull TextView tvPlayerEngine, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.settingCheckUpdate = settingCheckUpdate;
    this.settingClearCache = settingClearCache;
    this.settingCmsUrl = settingCmsUrl;
    this.settingDns = settingDns;
    this.settingKeyboardMode = settingKeyboardMode;
    this.settingPlayerEngine = settingPlayerEngine;
    this.tvCmsUrl = tvCmsUrl;
    this.tvDns = tvDns;
    this.tvKeyboardMode = tvKeyboardMode;
    this.tvPlayerEngine = tvPlayerEngine;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached; the caller must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching is requested, passing the parent only
    // so the root gets layout parameters suited to it; attaching with addView afterwards means
    // bind still receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID so that the first missing required view can be reported.
    int id;
    // Any failed lookup breaks out of this labeled block to the error path below, with id still
    // holding the ID that failed; reaching the return inside means every required view was found.
    missingId: {
      id = R.id.setting_check_update;
      // No null check here: a missing check-update row leaves the field null instead of failing
      // the bind.
      LinearLayout settingCheckUpdate = ViewBindings.findChildViewById(rootView, id);

      id = R.id.setting_clear_cache;
      LinearLayout settingClearCache = ViewBindings.findChildViewById(rootView, id);
      if (settingClearCache == null) {
        break missingId;
      }

      id = R.id.setting_cms_url;
      LinearLayout settingCmsUrl = ViewBindings.findChildViewById(rootView, id);
      if (settingCmsUrl == null) {
        break missingId;
      }

      id = R.id.setting_dns;
      LinearLayout settingDns = ViewBindings.findChildViewById(rootView, id);
      if (settingDns == null) {
        break missingId;
      }

      id = R.id.setting_keyboard_mode;
      LinearLayout settingKeyboardMode = ViewBindings.findChildViewById(rootView, id);
      if (settingKeyboardMode == null) {
        break missingId;
      }

      id = R.id.setting_player_engine;
      LinearLayout settingPlayerEngine = ViewBindings.findChildViewById(rootView, id);
      if (settingPlayerEngine == null) {
        break missingId;
      }

      id = R.id.tv_cms_url;
      TextView tvCmsUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvCmsUrl == null) {
        break missingId;
      }

      id = R.id.tv_dns;
      TextView tvDns = ViewBindings.findChildViewById(rootView, id);
      if (tvDns == null) {
        break missingId;
      }

      id = R.id.tv_keyboard_mode;
      TextView tvKeyboardMode = ViewBindings.findChildViewById(rootView, id);
      if (tvKeyboardMode == null) {
        break missingId;
      }

      id = R.id.tv_player_engine;
      TextView tvPlayerEngine = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerEngine == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new ActivitySettingsBinding((LinearLayout) rootView, settingCheckUpdate,
          settingClearCache, settingCmsUrl, settingDns, settingKeyboardMode, settingPlayerEngine,
          tvCmsUrl, tvDns, tvKeyboardMode, tvPlayerEngine, tvVersion);
    }
    // Turns the numeric ID into its full resource name, such as com.garvolix.app:id/tv_dns when
    // the DNS label is missing, so the message points to the view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
