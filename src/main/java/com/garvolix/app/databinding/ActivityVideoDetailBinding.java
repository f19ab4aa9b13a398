/*
 * Binds the video detail screen's layout to typed view fields, so callers reach each view through
 * a field instead of an id lookup. Either inflate overload builds the view tree from
 * activity_video_detail and hands its root to bind. bind can also be called directly on a tree
 * that is already inflated. It resolves every child by id in one fixed order and then builds the
 * instance through the private constructor. Every field is set once at construction, and two of
 * them, llSourceRow and svDescription, may be null.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvolix.app.R;

/**
 * Holds one final reference per id'd view plus the root, so the set of views is fixed for the life
 * of the instance.
 */
public final class ActivityVideoDetailBinding implements ViewBinding {
  /**
   * This is the inflated top-level view returned by getRoot; bind also stores the same object in
   * detailRoot, so both fields name one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnCollect;

  @NonNull
  public final TextView btnHistory;

  @NonNull
  public final TextView btnPlay;

  @NonNull
  public final TextView btnSort;

  @NonNull
  public final ConstraintLayout detailRoot;

  @NonNull
  public final View gradientOverlay;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final Guideline guidelineTopSection;

  @NonNull
  public final ImageView ivBackgroundBlur;

  @NonNull
  public final ImageView ivPoster;

  @NonNull
  public final LinearLayout llButtons;

  /**
   * bind stores null here rather than throwing when the tree has no ll_source_row, so callers must
   * check before using it.
   */
  @Nullable
  public final LinearLayout llSourceRow;

  @NonNull
  public final LinearLayout llTabsRow;

  @NonNull
  public final LinearLayout llTags;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final RecyclerView rvEpisodePages;

  @NonNull
  public final RecyclerView rvEpisodes;

  @NonNull
  public final RecyclerView rvSources;

  /**
   * This may be null, like llSourceRow, because bind does not require sv_description.
   */
  @Nullable
  public final ScrollView svDescription;

  @NonNull
  public final LinearLayout tabEpisodes;

  @NonNull
  public final View tabEpisodesIndicator;

  @NonNull
  public final TextView tabEpisodesText;

  @NonNull
  public final LinearLayout tabIntro;

  @NonNull
  public final View tabIntroIndicator;

  @NonNull
  public final TextView tabIntroText;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvSourceLabel;

  @NonNull
  public final TextView tvTag1;

  @NonNull
  public final TextView tvTag2;

  @NonNull
  public final TextView tvTitle;

  /**
   * The constructor is private, so instances only come from bind, which has already checked every
   * required argument; the constructor assigns and does no lookups or checks of its own.
   */
  private ActivityVideoDetailBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnCollect,
      @NonNull TextView btnHistory, @NonNull TextView btnPlay, @NonNull TextView btnSort,
      @NonNull ConstraintLayout detailRoot, @NonNull View gradientOverlay,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull Guideline guidelineTopSection, @NonNull ImageView ivBackgroundBlur,
      @NonNull ImageView ivPoster, @NonNull LinearLayout llButtons, @Nullable LinearLayout llSourceRow,
      @NonNull LinearLayout llTabsRow, @NonNull LinearLayout llTags,
      @NonNull ProgressBar progressLoading, @NonNull RecyclerView rvEpisodePages,
      @NonNull RecyclerView rvEpisodes, @NonNull RecyclerView rvSources,
      @Nullable ScrollView svDescription, @NonNull LinearLayout tabEpisodes,
      @NonNull View tabEpisodesIndicator, @NonNull TextView tabEpisodesText,
      @NonNull LinearLayout tabIntro, @NonNull View tabIntroIndicator, @NonNull TextView tabIntroText,
      @NonNull TextView tvDescription, @NonNull TextView tvMeta, @NonNull TextView tvSourceLabel,
      @NonNull TextView tvTag1, @NonNull TextView tvTag2, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCollect = btnCollect;
    this.btnHistory = btnHistory;
    this.btnPlay = btnPlay;
    this.btnSort = btnSort;
    this.detailRoot = detailRoot;
    this.gradientOverlay = gradientOverlay;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.guidelineTopSection = guidelineTopSection;
    this.ivBackgroundBlur = ivBackgroundBlur;
    this.ivPoster = ivPoster;
    this.llButtons = llButtons;
    this.llSourceRow = llSourceRow;
    this.llTabsRow = llTabsRow;
    this.llTags = llTags;
    this.progressLoading = progressLoading;
    this.rvEpisodePages = rvEpisodePages;
    this.rvEpisodes = rvEpisodes;
    this.rvSources = rvSources;
    this.svDescription = svDescription;
    this.tabEpisodes = tabEpisodes;
    this.tabEpisodesIndicator = tabEpisodesIndicator;
    this.tabEpisodesText = tabEpisodesText;
    this.tabIntro = tabIntro;
    this.tabIntroIndicator = tabIntroIndicator;
    this.tabIntroText = tabIntroText;
    this.tvDescription = tvDescription;
    this.tvMeta = tvMeta;
    this.tvSourceLabel = tvSourceLabel;
    this.tvTag1 = tvTag1;
    this.tvTag2 = tvTag2;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // This narrows ViewBinding's View return type to ConstraintLayout, the same object bind cast
    // and stored.
    return rootView;
  }

  @NonNull
  public static ActivityVideoDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes have no parent to be resolved against, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToRoot false lets the inflater build layout params from
    // the parent. Attaching is left to the explicit addView below, so the value handed to bind is
    // always the layout's own root and not the parent. If attachToParent is true with a null
    // parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_video_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws while the root is already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityVideoDetailBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    // id always holds the last id tried, so the error names the first missing view in this order
    // and later ids are never checked. For example, if btn_collect resolves but btn_history does
    // not, the message names btn_history even when btn_play is also absent.
    missingId: {
      id = R.id.btn_collect;
      // findChildViewById is generic, so its result is cast to the declared type on assignment. A
      // view of another class under this id throws ClassCastException instead of producing null.
      TextView btnCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.btn_history;
      TextView btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.btn_play;
      TextView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_sort;
      TextView btnSort = ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      // findChildViewById searches only the root's children, never the root itself, so the root's
      // own view is taken by a cast. That cast also requires the layout root to be a
      // ConstraintLayout.
      ConstraintLayout detailRoot = (ConstraintLayout) rootView;

      id = R.id.gradient_overlay;
      View gradientOverlay = ViewBindings.findChildViewById(rootView, id);
      if (gradientOverlay == null) {
        break missingId;
      }

      id = R.id.guideline_end;
      // Guidelines are found like any other view and are just as required; if one is missing, bind
      // fails.
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guideline_start;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.guideline_top_section;
      Guideline guidelineTopSection = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTopSection == null) {
        break missingId;
      }

      id = R.id.iv_background_blur;
      ImageView ivBackgroundBlur = ViewBindings.findChildViewById(rootView, id);
      if (ivBackgroundBlur == null) {
        break missingId;
      }

      id = R.id.iv_poster;
      ImageView ivPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivPoster == null) {
        break missingId;
      }

      id = R.id.ll_buttons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      // Optional: not present in every layout variant.
      LinearLayout llSourceRow = ViewBindings.findChildViewById(rootView, R.id.ll_source_row);

      // The optional lookup just above passes its id inline and leaves id holding ll_buttons. Here
      // id is reassigned before the next required check, so any failure still reports the correct
      // name.
      id = R.id.ll_tabs_row;
      LinearLayout llTabsRow = ViewBindings.findChildViewById(rootView, id);
      if (llTabsRow == null) {
        break missingId;
      }

      id = R.id.ll_tags;
      LinearLayout llTags = ViewBindings.findChildViewById(rootView, id);
      if (llTags == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      // The three RecyclerViews are only located here; giving them adapters and layout managers is
      // left to whoever holds the binding.
      id = R.id.rv_episode_pages;
      RecyclerView rvEpisodePages = ViewBindings.findChildViewById(rootView, id);
      if (rvEpisodePages == null) {
        break missingId;
      }

      id = R.id.rv_episodes;
      RecyclerView rvEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (rvEpisodes == null) {
        break missingId;
      }

      id = R.id.rv_sources;
      RecyclerView rvSources = ViewBindings.findChildViewById(rootView, id);
      if (rvSources == null) {
        break missingId;
      }

      // Optional: not present in every layout variant.
      ScrollView svDescription = ViewBindings.findChildViewById(rootView, R.id.sv_description);

      // Each tab has a container, an indicator and a text view, and all six are required, so a
      // layout missing any one of them fails bind.
      id = R.id.tab_episodes;
      LinearLayout tabEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (tabEpisodes == null) {
        break missingId;
      }

      id = R.id.tab_episodes_indicator;
      View tabEpisodesIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tabEpisodesIndicator == null) {
        break missingId;
      }

      id = R.id.tab_episodes_text;
      TextView tabEpisodesText = ViewBindings.findChildViewById(rootView, id);
      if (tabEpisodesText == null) {
        break missingId;
      }

      id = R.id.tab_intro;
      LinearLayout tabIntro = ViewBindings.findChildViewById(rootView, id);
      if (tabIntro == null) {
        break missingId;
      }

      id = R.id.tab_intro_indicator;
      View tabIntroIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tabIntroIndicator == null) {
        break missingId;
      }

      id = R.id.tab_intro_text;
      TextView tabIntroText = ViewBindings.findChildViewById(rootView, id);
      if (tabIntroText == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_meta;
      TextView tvMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvMeta == null) {
        break missingId;
      }

      id = R.id.tv_source_label;
      TextView tvSourceLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceLabel == null) {
        break missingId;
      }

      id = R.id.tv_tag1;
      TextView tvTag1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTag1 == null) {
        break missingId;
      }

      id = R.id.tv_tag2;
      TextView tvTag2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTag2 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast again for rootView and passed alongside detailRoot, so both fields point
      // at one object. This line is reached only when every required lookup succeeded; the two
      // optional views may be passed as null.
      return new ActivityVideoDetailBinding((ConstraintLayout) rootView, btnCollect, btnHistory,
          btnPlay, btnSort, detailRoot, gradientOverlay, guidelineEnd, guidelineStart,
          guidelineTopSection, ivBackgroundBlur, ivPoster, llButtons, llSourceRow, llTabsRow,
          llTags, progressLoading, rvEpisodePages, rvEpisodes, rvSources, svDescription,
          tabEpisodes, tabEpisodesIndicator, tabEpisodesText, tabIntro, tabIntroIndicator,
          tabIntroText, tvDescription, tvMeta, tvSourceLabel, tvTag1, tvTag2, tvTitle);
    }
    // This line is reached only through a break. getResourceName turns the numeric id left in id
    // into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than a null return, so callers never get a
    // half-bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
