/*
 * Builds a typed binding over the dialog_success_lottie layout: a LinearLayout root holding an OK
 * button, a LottieAnimationView and a message text view. inflate creates the views and hands the
 * root to bind, which resolves the three children in order and constructs the object only when all
 * are present.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.solbelio.v3.R;
import com.google.android.material.button.MaterialButton;

public final class DialogSuccessLottieBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSuccessOk;

  @NonNull
  public final LottieAnimationView lottieSuccess;

  @NonNull
  public final TextView tvSuccessMessage;

  private DialogSuccessLottieBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnSuccessOk, @NonNull LottieAnimationView lottieSuccess,
      @NonNull TextView tvSuccessMessage) {
    this.rootView = rootView;
    this.btnSuccessOk = btnSuccessOk;
    this.lottieSuccess = lottieSuccess;
    this.tvSuccessMessage = tvSuccessMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSuccessLottieBinding inflate(@NonNull LayoutInflater inflater) {
    // Parent is null here, so the root's layout_ attributes have no container to be resolved
    // against, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSuccessLottieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_success_lottie, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSuccessLottieBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_success_ok;
      MaterialButton btnSuccessOk = ViewBindings.findChildViewById(rootView, id);
      if (btnSuccessOk == null) {
        break missingId;
      }

      id = R.id.lottie_success;
      // The lookup result is cast to LottieAnimationView at this assignment, so a view with this
      // id but of another class throws ClassCastException instead of breaking out.
      LottieAnimationView lottieSuccess = ViewBindings.findChildViewById(rootView, id);
      if (lottieSuccess == null) {
        break missingId;
      }

      id = R.id.tv_success_message;
      TextView tvSuccessMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessMessage == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when bind is given a view that is not a
      // LinearLayout.
      return new DialogSuccessLottieBinding((LinearLayout) rootView, btnSuccessOk, lottieSuccess,
          tvSuccessMessage);
    }
    // With btn_success_ok absent, the message is "Missing required view with ID: " plus the full
    // name ending in ":id/btn_success_ok", whether or not the later two views exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
