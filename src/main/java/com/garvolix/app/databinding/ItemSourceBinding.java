/*
 * Binds item_source, a layout whose root is a single TextView exposed as tvSource, which is
 * therefore the same object getRoot returns. inflate creates the view and delegates to bind, which
 * checks only for null and casts.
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

public final class ItemSourceBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvSource;

  private ItemSourceBinding(@NonNull TextView rootView, @NonNull TextView tvSource) {
    this.rootView = rootView;
    this.tvSource = tvSource;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSourceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches by itself; passing attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.item_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSourceBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any view type other than TextView throws ClassCastException here.
    TextView tvSource = (TextView) rootView;

    return new ItemSourceBinding((TextView) rootView, tvSource);
  }
}
