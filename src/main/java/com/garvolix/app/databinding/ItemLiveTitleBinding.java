/*
 * Wraps the item_live_title layout, whose root is itself the single TextView, so the binding's
 * root and tvLiveItemTitle are the same object. inflate builds the layout and defers to bind,
 * which does no child lookup and only checks for null and casts the given view.
 */
package com.garvolix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garvolix.app.R;

public final class ItemLiveTitleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvLiveItemTitle;

  private ItemLiveTitleBinding(@NonNull TextView rootView, @NonNull TextView tvLiveItemTitle) {
    this.rootView = rootView;
    this.tvLiveItemTitle = tvLiveItemTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLiveTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLiveTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done through parent.addView rather than by the inflater, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_live_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLiveTitleBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast directly; a view that is not a TextView throws ClassCastException instead
    // of a missing-view message.
    TextView tvLiveItemTitle = (TextView) rootView;

    return new ItemLiveTitleBinding((TextView) rootView, tvLiveItemTitle);
  }
}
