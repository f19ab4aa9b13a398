/*
 * Gives typed access to the views of the activity_iptv layout, so callers need no lookups of their
 * own. Both inflate overloads inflate the layout and hand the root to bind, and callers with a
 * root already inflated call bind directly. bind looks up every required id and builds an instance
 * only when all are found. Each instance then holds fixed references to fifteen child views and to
 * the RelativeLayout root, which getRoot returns.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

public final class ActivityIptvBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, and typed as RelativeLayout because bind casts
   * the root to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnSourceSelector;

  @NonNull
  public final TextView btnSwitchDecoder;

  @NonNull
  public final TextView btnSwitchOrientation;

  @NonNull
  public final TextView btnSwitchPlayer;

  @NonNull
  public final LinearLayout llIptvOsd;

  @NonNull
  public final LinearLayout menuPanel;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rvChannels;

  @NonNull
  public final RecyclerView rvGroups;

  @NonNull
  public final SurfaceView surfacePlay;

  @NonNull
  public final TextView tvChannelTitle;

  @NonNull
  public final TextView tvOsdChannel;

  @NonNull
  public final TextView tvOsdInfo;

  @NonNull
  public final TextView tvOsdNum;

  /**
   * Only bind calls this constructor, and only after every lookup has returned a view, so each
   * NonNull field holds for every instance.
   */
  private ActivityIptvBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnSourceSelector,
      @NonNull TextView btnSwitchDecoder, @NonNull TextView btnSwitchOrientation,
      @NonNull TextView btnSwitchPlayer, @NonNull LinearLayout llIptvOsd,
      @NonNull LinearLayout menuPanel, @NonNull PlayerView playerView,
      @NonNull ProgressBar progress, @NonNull RecyclerView rvChannels,
      @NonNull RecyclerView rvGroups, @NonNull SurfaceView surfacePlay,
      @NonNull TextView tvChannelTitle, @NonNull TextView tvOsdChannel,
      @NonNull TextView tvOsdInfo, @NonNull TextView tvOsdNum) {
    this.rootView = rootView;
    this.btnSourceSelector = btnSourceSelector;
    this.btnSwitchDecoder = btnSwitchDecoder;
    this.btnSwitchOrientation = btnSwitchOrientation;
    this.btnSwitchPlayer = btnSwitchPlayer;
    this.llIptvOsd = llIptvOsd;
    this.menuPanel = menuPanel;
    this.playerView = playerView;
    this.progress = progress;
    this.rvChannels = rvChannels;
    this.rvGroups = rvGroups;
    this.surfacePlay = surfacePlay;
    this.tvChannelTitle = tvChannelTitle;
    this.tvOsdChannel = tvOsdChannel;
    this.tvOsdInfo = tvOsdInfo;
    this.tvOsdNum = tvOsdNum;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout params from a container and is never attached.
   */
  @NonNull
  public static ActivityIptvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always passes false for attachToRoot, so parent only supplies layout params and
   * addView does the attaching when attachToParent is set; parent must then be non-null, or that
   * call throws.
   */
  @NonNull
  public static ActivityIptvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_iptv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The same checks in bind decide the result whether or not the root was attached.
    return bind(root);
  }

  /**
   * Accepts any View, but the final cast needs a RelativeLayout; that cast runs after all fifteen
   * lookups pass, so a wrong root type surfaces as ClassCastException rather than the missing-view
   * message.
   */
  @NonNull
  public static ActivityIptvBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in the listed order and stop at the first miss, so only one id is ever reported;
    // with btn_source_selector present and btn_switch_decoder absent, id still holds
    // R.id.btn_switch_decoder at the break.
    missingId: {
      id = R.id.btn_source_selector;
      TextView btnSourceSelector = ViewBindings.findChildViewById(rootView, id);
      if (btnSourceSelector == null) {
        break missingId;
      }

      id = R.id.btn_switch_decoder;
      TextView btnSwitchDecoder = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchDecoder == null) {
        break missingId;
      }

      id = R.id.btn_switch_orientation;
      TextView btnSwitchOrientation = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchOrientation == null) {
        break missingId;
      }

      id = R.id.btn_switch_player;
      TextView btnSwitchPlayer = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchPlayer == null) {
        break missingId;
      }

      id = R.id.ll_iptv_osd;
      LinearLayout llIptvOsd = ViewBindings.findChildViewById(rootView, id);
      if (llIptvOsd == null) {
        break missingId;
      }

      id = R.id.menu_panel;
      LinearLayout menuPanel = ViewBindings.findChildViewById(rootView, id);
      if (menuPanel == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rv_channels;
      RecyclerView rvChannels = ViewBindings.findChildViewById(rootView, id);
      if (rvChannels == null) {
        break missingId;
      }

      id = R.id.rv_groups;
      RecyclerView rvGroups = ViewBindings.findChildViewById(rootView, id);
      if (rvGroups == null) {
        break missingId;
      }

      id = R.id.surface_play;
      SurfaceView surfacePlay = ViewBindings.findChildViewById(rootView, id);
      if (surfacePlay == null) {
        break missingId;
      }

      id = R.id.tv_channel_title;
      TextView tvChannelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelTitle == null) {
        break missingId;
      }

      id = R.id.tv_osd_channel;
      TextView tvOsdChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvOsdChannel == null) {
        break missingId;
      }

      id = R.id.tv_osd_info;
      TextView tvOsdInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvOsdInfo == null) {
        break missingId;
      }

      id = R.id.tv_osd_num;
      TextView tvOsdNum = ViewBindings.findChildViewById(rootView, id);
      if (tvOsdNum == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups found a view.
      return new ActivityIptvBinding((RelativeLayout) rootView, btnSourceSelector, btnSwitchDecoder,
          btnSwitchOrientation, btnSwitchPlayer, llIptvOsd, menuPanel, playerView, progress,
          rvChannels, rvGroups, surfacePlay, tvChannelTitle, tvOsdChannel, tvOsdInfo, tvOsdNum);
    }
    // Runs only after a break, because the success path returns inside the block; getResourceName
    // turns the number into a name of the form package:id/entry, such as one ending in
    // id/btn_switch_decoder.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
