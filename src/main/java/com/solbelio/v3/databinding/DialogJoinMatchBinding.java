/*
 * Binds the dialog_join_match layout, whose root is a LinearLayout, to one Button, four
 * TextInputEditText fields and a TextView. Callers either inflate a fresh tree or hand an existing
 * one to bind. Bind checks the six ids one after another and either returns the filled object or
 * throws for the first id that is absent. The fields are final and set once in the private
 * constructor, so a binding always refers to the views it was built with.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogJoinMatchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnJoinConfirm;

  @NonNull
  public final TextInputEditText etJoinAccount;

  @NonNull
  public final TextInputEditText etJoinIgn;

  @NonNull
  public final TextInputEditText etJoinSlot;

  @NonNull
  public final TextInputEditText etJoinUid;

  @NonNull
  public final TextView tvJoinMessage;

  private DialogJoinMatchBinding(@NonNull LinearLayout rootView, @NonNull Button btnJoinConfirm,
      @NonNull TextInputEditText etJoinAccount, @NonNull TextInputEditText etJoinIgn,
      @NonNull TextInputEditText etJoinSlot, @NonNull TextInputEditText etJoinUid,
      @NonNull TextView tvJoinMessage) {
    this.rootView = rootView;
    this.btnJoinConfirm = btnJoinConfirm;
    this.etJoinAccount = etJoinAccount;
    this.etJoinIgn = etJoinIgn;
    this.etJoinSlot = etJoinSlot;
    this.etJoinUid = etJoinUid;
    this.tvJoinMessage = tvJoinMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogJoinMatchBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent; the root's layout_ attributes are not applied
    // because there is no parent to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogJoinMatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params for that parent while
    // still returning the LinearLayout itself.
    View root = inflater.inflate(R.layout.dialog_join_match, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogJoinMatchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_join_confirm;
      // Lookups run in the order below; with et_join_ign and tv_join_message both missing, the
      // exception names et_join_ign because it is reached first.
      Button btnJoinConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnJoinConfirm == null) {
        break missingId;
      }

      id = R.id.et_join_account;
      TextInputEditText etJoinAccount = ViewBindings.findChildViewById(rootView, id);
      if (etJoinAccount == null) {
        break missingId;
      }

      id = R.id.et_join_ign;
      TextInputEditText etJoinIgn = ViewBindings.findChildViewById(rootView, id);
      if (etJoinIgn == null) {
        break missingId;
      }

      id = R.id.et_join_slot;
      TextInputEditText etJoinSlot = ViewBindings.findChildViewById(rootView, id);
      if (etJoinSlot == null) {
        break missingId;
      }

      id = R.id.et_join_uid;
      TextInputEditText etJoinUid = ViewBindings.findChildViewById(rootView, id);
      if (etJoinUid == null) {
        break missingId;
      }

      id = R.id.tv_join_message;
      TextView tvJoinMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvJoinMessage == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all six lookups
      // have passed.
      return new DialogJoinMatchBinding((LinearLayout) rootView, btnJoinConfirm, etJoinAccount,
          etJoinIgn, etJoinSlot, etJoinUid, tvJoinMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
