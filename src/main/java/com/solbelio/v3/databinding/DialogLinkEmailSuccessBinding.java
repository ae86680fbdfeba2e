/*
 * Binds the dialog_link_email_success layout: a CardView root holding a MaterialButton, a TextView
 * and a Lottie LottieAnimationView. Both inflate overloads end in bind, which returns the object
 * only when all three ids resolve.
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

import com.airbnb.lottie.LottieAnimationView;
import com.solbelio.v3.R;
import com.google.android.material.button.MaterialButton;

public final class DialogLinkEmailSuccessBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnDone;

  @NonNull
  public final TextView linkedEmailText;

  @NonNull
  public final LottieAnimationView successAnimation;

  private DialogLinkEmailSuccessBinding(@NonNull CardView rootView,
      @NonNull MaterialButton btnDone, @NonNull TextView linkedEmailText,
      @NonNull LottieAnimationView successAnimation) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.linkedEmailText = linkedEmailText;
    this.successAnimation = successAnimation;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLinkEmailSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form never attaches, so the returned root is in no container until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLinkEmailSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching through the inflater would make it
    // return the parent, which bind cannot cast to CardView.
    View root = inflater.inflate(R.layout.dialog_link_email_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLinkEmailSuccessBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_done;
      MaterialButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.linked_email_text;
      TextView linkedEmailText = ViewBindings.findChildViewById(rootView, id);
      if (linkedEmailText == null) {
        break missingId;
      }

      id = R.id.success_animation;
      // The LottieAnimationView lookup is last, so a missing animation is reported only after both
      // other views have been found.
      LottieAnimationView successAnimation = ViewBindings.findChildViewById(rootView, id);
      if (successAnimation == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the layout root is a CardView.
      return new DialogLinkEmailSuccessBinding((CardView) rootView, btnDone, linkedEmailText,
          successAnimation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, for example one ending in id/linked_email_text
    // when that view is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
