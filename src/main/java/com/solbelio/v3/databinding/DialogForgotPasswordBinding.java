/*
 * Binds the dialog_forgot_password layout to typed fields. Inflate creates the view tree, and bind
 * checks for three children in a fixed order (btn_cancel, btn_send_otp, email_input) before
 * building the object around the CardView root.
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

public final class DialogForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final MaterialButton btnSendOtp;

  @NonNull
  public final EditText emailInput;

  private DialogForgotPasswordBinding(@NonNull CardView rootView, @NonNull TextView btnCancel,
      @NonNull MaterialButton btnSendOtp, @NonNull EditText emailInput) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSendOtp = btnSendOtp;
    this.emailInput = emailInput;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root gets no layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_forgot_password, parent, false);
    // Attaching is done by hand after an unattached inflate so that root stays the layout's own
    // root; a true flag with a null parent fails on this addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogForgotPasswordBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_cancel;
      // findChildViewById returns null rather than throwing when no view under rootView has this
      // id, which is what lets the break report it.
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_send_otp;
      MaterialButton btnSendOtp = ViewBindings.findChildViewById(rootView, id);
      if (btnSendOtp == null) {
        break missingId;
      }

      id = R.id.email_input;
      EditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      return new DialogForgotPasswordBinding((CardView) rootView, btnCancel, btnSendOtp,
          emailInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if only email_input is missing, id still holds R.id.email_input at the break, so
    // the message ends with that resource's name in package:type/entry form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
