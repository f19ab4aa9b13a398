/*
 * Gives typed access to the views of the activity_live_tv layout, with seventeen child views held
 * in final fields next to the RelativeLayout root. The two inflate overloads inflate the layout
 * and then call bind, and bind can also take a root inflated elsewhere. bind checks the ids one at
 * a time in a fixed order and builds the instance only when every id resolves; otherwise it
 * throws, naming the first id it could not find. Nothing is cached between calls, so each bind
 * call repeats all the lookups on the given root.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public final class ActivityLiveTvBinding implements ViewBinding {
  /**
   * Private, and exposed only through getRoot as the RelativeLayout that bind casts the root to.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnSwitchDecoder;

  @NonNull
  public final TextView btnSwitchLanguage;

  @NonNull
  public final TextView btnSwitchOrientation;

  @NonNull
  public final TextView btnSwitchPlayer;

  /**
   * Its class is fixed by the local declaration in bind; findChildViewById is generic, so a view
   * of another class under exo_touch_overlay fails at that assignment with ClassCastException.
   */
  @NonNull
  public final FrameLayout exoTouchOverlay;

  @NonNull
  public final LinearLayout llLiveOsd;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rvCategoryFilter;

  @NonNull
  public final RecyclerView rvOneballSubFilter;

  @NonNull
  public final SurfaceView surfacePlay;

  /**
   * Typed as LinearLayout even though its name starts with tv, so the view under tv_live_menu must
   * be a LinearLayout for bind to succeed.
   */
  @NonNull
  public final LinearLayout tvLiveMenu;

  /**
   * This field and the next are both RecyclerViews, looked up by separate ids,
   * tv_live_recycler_view_sub_title and tv_live_recycler_view_title.
   */
  @NonNull
  public final RecyclerView tvLiveRecyclerViewSubTitle;

  @NonNull
  public final RecyclerView tvLiveRecyclerViewTitle;

  @NonNull
  public final TextView tvMenuTitle;

  @NonNull
  public final TextView tvOsdStream;

  @NonNull
  public final TextView tvOsdTitle;

  /**
   * Called only from bind with seventeen views that have already been checked for null, which is
   * what backs the NonNull fields.
   */
  private ActivityLiveTvBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnSwitchDecoder,
      @NonNull TextView btnSwitchLanguage, @NonNull TextView btnSwitchOrientation,
      @NonNull TextView btnSwitchPlayer, @NonNull FrameLayout exoTouchOverlay,
      @NonNull LinearLayout llLiveOsd, @NonNull PlayerView playerView,
      @NonNull ProgressBar progress, @NonNull RecyclerView rvCategoryFilter,
      @NonNull RecyclerView rvOneballSubFilter, @NonNull SurfaceView surfacePlay,
      @NonNull LinearLayout tvLiveMenu, @NonNull RecyclerView tvLiveRecyclerViewSubTitle,
      @NonNull RecyclerView tvLiveRecyclerViewTitle, @NonNull TextView tvMenuTitle,
      @NonNull TextView tvOsdStream, @NonNull TextView tvOsdTitle) {
    this.rootView = rootView;
    this.btnSwitchDecoder = btnSwitchDecoder;
    this.btnSwitchLanguage = btnSwitchLanguage;
    this.btnSwitchOrientation = btnSwitchOrientation;
    this.btnSwitchPlayer = btnSwitchPlayer;
    this.exoTouchOverlay = exoTouchOverlay;
    this.llLiveOsd = llLiveOsd;
    this.playerView = playerView;
    this.progress = progress;
    this.rvCategoryFilter = rvCategoryFilter;
    this.rvOneballSubFilter = rvOneballSubFilter;
    this.surfacePlay = surfacePlay;
    this.tvLiveMenu = tvLiveMenu;
    this.tvLiveRecyclerViewSubTitle = tvLiveRecyclerViewSubTitle;
    this.tvLiveRecyclerViewTitle = tvLiveRecyclerViewTitle;
    this.tvMenuTitle = tvMenuTitle;
    this.tvOsdStream = tvOsdStream;
    this.tvOsdTitle = tvOsdTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with a null parent and no attaching.
   */
  @NonNull
  public static ActivityLiveTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated without attaching so that attaching stays under this method's control;
   * when attachToParent is true, parent must be non-null because addView is called on it.
   */
  @NonNull
  public static ActivityLiveTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_live_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a RelativeLayout; the cast only runs once every lookup has passed, so a
   * missing id is reported before a wrong root type.
   */
  @NonNull
  public static ActivityLiveTvBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // With the first six ids present and player_view absent, the break leaves id set to
    // R.id.player_view and the ids after it are never searched.
    missingId: {
      id = R.id.btn_switch_decoder;
      TextView btnSwitchDecoder = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchDecoder == null) {
        break missingId;
      }

      id = R.id.btn_switch_language;
      TextView btnSwitchLanguage = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchLanguage == null) {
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

      id = R.id.exo_touch_overlay;
      FrameLayout exoTouchOverlay = ViewBindings.findChildViewById(rootView, id);
      if (exoTouchOverlay == null) {
        break missingId;
      }

      id = R.id.ll_live_osd;
      LinearLayout llLiveOsd = ViewBindings.findChildViewById(rootView, id);
      if (llLiveOsd == null) {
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

      id = R.id.rv_category_filter;
      RecyclerView rvCategoryFilter = ViewBindings.findChildViewById(rootView, id);
      if (rvCategoryFilter == null) {
        break missingId;
      }

      id = R.id.rv_oneball_sub_filter;
      RecyclerView rvOneballSubFilter = ViewBindings.findChildViewById(rootView, id);
      if (rvOneballSubFilter == null) {
        break missingId;
      }

      id = R.id.surface_play;
      SurfaceView surfacePlay = ViewBindings.findChildViewById(rootView, id);
      if (surfacePlay == null) {
        break missingId;
      }

      id = R.id.tv_live_menu;
      LinearLayout tvLiveMenu = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveMenu == null) {
        break missingId;
      }

      id = R.id.tv_live_recycler_view_sub_title;
      RecyclerView tvLiveRecyclerViewSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveRecyclerViewSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_live_recycler_view_title;
      RecyclerView tvLiveRecyclerViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveRecyclerViewTitle == null) {
        break missingId;
      }

      id = R.id.tv_menu_title;
      TextView tvMenuTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuTitle == null) {
        break missingId;
      }

      id = R.id.tv_osd_stream;
      TextView tvOsdStream = ViewBindings.findChildViewById(rootView, id);
      if (tvOsdStream == null) {
        break missingId;
      }

      id = R.id.tv_osd_title;
      TextView tvOsdTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOsdTitle == null) {
        break missingId;
      }

      // Reached only when none of the seventeen lookups broke out of the block.
      return new ActivityLiveTvBinding((RelativeLayout) rootView, btnSwitchDecoder,
          btnSwitchLanguage, btnSwitchOrientation, btnSwitchPlayer, exoTouchOverlay, llLiveOsd,
          playerView, progress, rvCategoryFilter, rvOneballSubFilter, surfacePlay, tvLiveMenu,
          tvLiveRecyclerViewSubTitle, tvLiveRecyclerViewTitle, tvMenuTitle, tvOsdStream,
          tvOsdTitle);
    }
    // getResourceName maps the number kept in id to a name of the form package:id/entry, so the
    // exception text names the layout id, for example player_view, instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
