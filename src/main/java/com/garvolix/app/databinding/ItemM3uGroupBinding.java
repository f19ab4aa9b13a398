/*
 * Binds the item_m3u_group layout, whose root is one TextView that also serves as tvGroupName, so
 * both fields reference the same view. The inflate overloads create the view and pass it to bind,
 * which only checks for null and casts.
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

public final class ItemM3uGroupBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvGroupName;

  private ItemM3uGroupBinding(@NonNull TextView rootView, @NonNull TextView tvGroupName) {
    this.rootView = rootView;
    this.tvGroupName = tvGroupName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemM3uGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemM3uGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done with parent.addView after inflation, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_m3u_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemM3uGroupBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No ID lookup happens here; a root that is not a TextView fails with ClassCastException.
    TextView tvGroupName = (TextView) rootView;

    return new ItemM3uGroupBinding((TextView) rootView, tvGroupName);
  }
}
