/*
 * Binds the dialog_link_email_otp layout to seven typed fields: five TextViews, one MaterialButton
 * and one EditText under a CardView root. Inflate builds the tree, and bind resolves every field
 * before the constructor runs, so a partial bind never leaves a field null. A missing view aborts
 * the bind with an exception instead.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.button.MaterialButton;

public final class DialogLinkEmailOtpBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView btnGoBack;

  @NonNull
  public final TextView btnResendOtp;

  @NonNull
  public final MaterialButton btnVerifyOtp;

  @NonNull
  public final TextView otpEmailDisplay;

  @NonNull
  public final EditText otpInput;

  @NonNull
  public final TextView otpSentToText;

  @NonNull
  public final TextView tvCountdown;

  private DialogLinkEmailOtpBinding(@NonNull CardView rootView, @NonNull TextView btnGoBack,
      @NonNull TextView btnResendOtp, @NonNull MaterialButton btnVerifyOtp,
      @NonNull TextView otpEmailDisplay, @NonNull EditText otpInput,
      @NonNull TextView otpSentToText, @NonNull TextView tvCountdown) {
    this.rootView = rootView;
    this.btnGoBack = btnGoBack;
    this.btnResendOtp = btnResendOtp;
    this.btnVerifyOtp = btnVerifyOtp;
    this.otpEmailDisplay = otpEmailDisplay;
    this.otpInput = otpInput;
    this.otpSentToText = otpSentToText;
    this.tvCountdown = tvCountdown;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLinkEmailOtpBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root's own layout_ attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLinkEmailOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps root as the CardView rather than the parent, which bind depends
    // on.
    View root = inflater.inflate(R.layout.dialog_link_email_otp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLinkEmailOtpBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_go_back;
      // Seven lookups follow in a fixed order; each sets id first so that a break leaves the
      // failing id behind for the message.
      TextView btnGoBack = ViewBindings.findChildViewById(rootView, id);
      if (btnGoBack == null) {
        break missingId;
      }

      id = R.id.btn_resend_otp;
      TextView btnResendOtp = ViewBindings.findChildViewById(rootView, id);
      if (btnResendOtp == null) {
        break missingId;
      }

      id = R.id.btn_verify_otp;
      MaterialButton btnVerifyOtp = ViewBindings.findChildViewById(rootView, id);
      if (btnVerifyOtp == null) {
        break missingId;
      }

      id = R.id.otp_email_display;
      TextView otpEmailDisplay = ViewBindings.findChildViewById(rootView, id);
      if (otpEmailDisplay == null) {
        break missingId;
      }

      id = R.id.otp_input;
      EditText otpInput = ViewBindings.findChildViewById(rootView, id);
      if (otpInput == null) {
        break missingId;
      }

      id = R.id.otp_sent_to_text;
      TextView otpSentToText = ViewBindings.findChildViewById(rootView, id);
      if (otpSentToText == null) {
        break missingId;
      }

      id = R.id.tv_countdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view; the CardView cast is the last check.
      return new DialogLinkEmailOtpBinding((CardView) rootView, btnGoBack, btnResendOtp,
          btnVerifyOtp, otpEmailDisplay, otpInput, otpSentToText, tvCountdown);
    }
    // Example: a layout without tv_countdown passes the first six checks and breaks with id set to
    // R.id.tv_countdown; getResourceName then turns that id into the full name used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown even though nothing was dereferenced, so callers catching by
    // type must expect it from a failed bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
