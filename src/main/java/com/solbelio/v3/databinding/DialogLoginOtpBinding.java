/*
 * Binds the dialog_login_otp layout: four TextViews, a MaterialButton and an EditText under a
 * CardView root. Creation goes inflate, then bind, then the private constructor. Bind is the only
 * path to the constructor, and it takes that path only after each of the six ids has resolved to a
 * view.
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

public final class DialogLoginOtpBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnResendOtp;

  @NonNull
  public final MaterialButton btnVerifyOtp;

  @NonNull
  public final EditText otpInput;

  @NonNull
  public final TextView tvCountdown;

  @NonNull
  public final TextView tvMaskedEmail;

  private DialogLoginOtpBinding(@NonNull CardView rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnResendOtp, @NonNull MaterialButton btnVerifyOtp,
      @NonNull EditText otpInput, @NonNull TextView tvCountdown, @NonNull TextView tvMaskedEmail) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnResendOtp = btnResendOtp;
    this.btnVerifyOtp = btnVerifyOtp;
    this.otpInput = otpInput;
    this.tvCountdown = tvCountdown;
    this.tvMaskedEmail = tvMaskedEmail;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginOtpBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the root is neither given parent layout params
    // nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root, not parent, is what bind receives, which is why attach is false in this
    // call even when the caller asked to attach.
    View root = inflater.inflate(R.layout.dialog_login_otp, parent, false);
    // A null parent with attachToParent true reaches addView and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginOtpBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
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

      id = R.id.otp_input;
      // otp_input is the only EditText here; a view with that id but of another class fails the
      // assignment cast with ClassCastException.
      EditText otpInput = ViewBindings.findChildViewById(rootView, id);
      if (otpInput == null) {
        break missingId;
      }

      id = R.id.tv_countdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      id = R.id.tv_masked_email;
      TextView tvMaskedEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvMaskedEmail == null) {
        break missingId;
      }

      // Every argument is non-null at this point because each lookup that returned null broke out
      // earlier.
      return new DialogLoginOtpBinding((CardView) rootView, btnCancel, btnResendOtp, btnVerifyOtp,
          otpInput, tvCountdown, tvMaskedEmail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: with btn_cancel and tv_masked_email both absent, the first check breaks and the
    // message names btn_cancel only.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
