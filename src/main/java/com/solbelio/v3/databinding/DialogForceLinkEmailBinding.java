/*
 * Wraps the dialog_force_link_email layout: both inflate overloads funnel into bind, which looks
 * up the two required child views by id and returns an object holding them with the CardView root,
 * or throws naming the first id it could not find.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.button.MaterialButton;

public final class DialogForceLinkEmailBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView btnLater;

  @NonNull
  public final MaterialButton btnLinkNow;

  private DialogForceLinkEmailBinding(@NonNull CardView rootView, @NonNull TextView btnLater,
      @NonNull MaterialButton btnLinkNow) {
    this.rootView = rootView;
    this.btnLater = btnLater;
    this.btnLinkNow = btnLinkNow;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogForceLinkEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no container layout params and is attached to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogForceLinkEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, because attaching here would return the parent instead of the
    // layout root that bind casts; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.dialog_force_link_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogForceLinkEmailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_later;
      TextView btnLater = ViewBindings.findChildViewById(rootView, id);
      if (btnLater == null) {
        break missingId;
      }

      id = R.id.btn_link_now;
      MaterialButton btnLinkNow = ViewBindings.findChildViewById(rootView, id);
      if (btnLinkNow == null) {
        break missingId;
      }

      // Any root other than a CardView fails this cast with ClassCastException.
      return new DialogForceLinkEmailBinding((CardView) rootView, btnLater, btnLinkNow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Even when both views are absent, only btn_later is named, because it is checked first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
