/*
 * Binds the dialog_logout layout to an ImageView and two MaterialButtons under a MaterialCardView
 * root. Inflate creates the tree, and bind resolves the three children in order, returning the
 * object or throwing for the first id not found.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class DialogLogoutBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView logoutIcon;

  @NonNull
  public final MaterialButton noButton;

  @NonNull
  public final MaterialButton yesButton;

  private DialogLogoutBinding(@NonNull MaterialCardView rootView, @NonNull ImageView logoutIcon,
      @NonNull MaterialButton noButton, @NonNull MaterialButton yesButton) {
    this.rootView = rootView;
    this.logoutIcon = logoutIcon;
    this.noButton = noButton;
    this.yesButton = yesButton;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLogoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are dropped and the root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // An unattached inflate keeps root as the MaterialCardView that bind casts; parent only
    // contributes layout params.
    View root = inflater.inflate(R.layout.dialog_logout, parent, false);
    if (attachToParent) {
      // Attaching is manual, so a true attachToParent requires parent to be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLogoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.logout_icon;
      ImageView logoutIcon = ViewBindings.findChildViewById(rootView, id);
      if (logoutIcon == null) {
        break missingId;
      }

      id = R.id.no_button;
      // noButton and yesButton share the MaterialButton type, so ids swapped in the layout would
      // still bind without error.
      MaterialButton noButton = ViewBindings.findChildViewById(rootView, id);
      if (noButton == null) {
        break missingId;
      }

      id = R.id.yes_button;
      MaterialButton yesButton = ViewBindings.findChildViewById(rootView, id);
      if (yesButton == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; a root that is not a MaterialCardView throws
      // ClassCastException here.
      return new DialogLogoutBinding((MaterialCardView) rootView, logoutIcon, noButton, yesButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
