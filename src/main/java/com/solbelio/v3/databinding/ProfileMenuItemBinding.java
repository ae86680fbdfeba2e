/*
 * Binds profile_menu_item, whose whole layout is a single TextView. There are no child lookups:
 * bind only checks the root for null and casts it, and getRoot returns that same TextView for
 * callers to fill and attach listeners to.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solbelio.v3.R;

/**
 * Binds profile_menu_item, one row of the profile menu: the TextView root is the whole row.
 */
public final class ProfileMenuItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ProfileMenuItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.profile_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileMenuItemBinding bind(@NonNull View rootView) {
    // This check takes the place of the per-id lookups in other bindings. A null root fails here,
    // before the cast, with a NullPointerException whose message is the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ProfileMenuItemBinding((TextView) rootView);
  }
}
