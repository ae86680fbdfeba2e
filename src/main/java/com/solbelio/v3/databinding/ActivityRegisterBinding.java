/*
 * Gives the sign-up screen typed access to its inputs and buttons. inflate builds the tree and
 * passes the root to bind. bind looks up the eleven children by ID one after another and throws at
 * the first that is absent; otherwise it hands all of them to the private constructor.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binds activity_register, a ScrollView holding the sign-up form.
 */
public final class ActivityRegisterBinding implements ViewBinding {
  /**
   * Typed ScrollView because the layout's root is cast to it in bind; getRoot returns the same
   * type, so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton alreadyHaveAccountButton;

  @NonNull
  public final EditText confirmPassword;

  @NonNull
  public final EditText fullName;

  @NonNull
  public final EditText inGameName;

  @NonNull
  public final EditText inGameUid;

  /**
   * mobile_number and password are also IDs in the login layout; each binding searches only its
   * own tree, so the two do not clash.
   */
  @NonNull
  public final EditText mobileNumber;

  @NonNull
  public final EditText password;

  /**
   * bind only finds the CheckBox; its checked state plays no part here.
   */
  @NonNull
  public final CheckBox privacyPolicyCheckbox;

  @NonNull
  public final EditText referCode;

  @NonNull
  public final MaterialButton signUpButton;

  /**
   * Spinner typing means the element under this ID must be a Spinner or subclass; its entries are
   * not set here.
   */
  @NonNull
  public final Spinner spinnerCountryCode;

  private ActivityRegisterBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton alreadyHaveAccountButton, @NonNull EditText confirmPassword,
      @NonNull EditText fullName, @NonNull EditText inGameName, @NonNull EditText inGameUid,
      @NonNull EditText mobileNumber, @NonNull EditText password,
      @NonNull CheckBox privacyPolicyCheckbox, @NonNull EditText referCode,
      @NonNull MaterialButton signUpButton, @NonNull Spinner spinnerCountryCode) {
    this.rootView = rootView;
    this.alreadyHaveAccountButton = alreadyHaveAccountButton;
    this.confirmPassword = confirmPassword;
    this.fullName = fullName;
    this.inGameName = inGameName;
    this.inGameUid = inGameUid;
    this.mobileNumber = mobileNumber;
    this.password = password;
    this.privacyPolicyCheckbox = privacyPolicyCheckbox;
    this.referCode = referCode;
    this.signUpButton = signUpButton;
    this.spinnerCountryCode = spinnerCountryCode;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout_ attributes on the ScrollView root produce no LayoutParams until it
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching happens via addView below, which requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    int id;
    // The lookups share this labelled block: a break jumps past the return, with id naming the
    // view not found.
    missingId: {
      id = R.id.already_have_account_button;
      MaterialButton alreadyHaveAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (alreadyHaveAccountButton == null) {
        break missingId;
      }

      id = R.id.confirm_password;
      EditText confirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (confirmPassword == null) {
        break missingId;
      }

      id = R.id.full_name;
      EditText fullName = ViewBindings.findChildViewById(rootView, id);
      if (fullName == null) {
        break missingId;
      }

      id = R.id.in_game_name;
      EditText inGameName = ViewBindings.findChildViewById(rootView, id);
      if (inGameName == null) {
        break missingId;
      }

      // Lookups run in the order written, so if several views are absent only the first is
      // reported.
      id = R.id.in_game_uid;
      EditText inGameUid = ViewBindings.findChildViewById(rootView, id);
      if (inGameUid == null) {
        break missingId;
      }

      id = R.id.mobile_number;
      EditText mobileNumber = ViewBindings.findChildViewById(rootView, id);
      if (mobileNumber == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.privacy_policy_checkbox;
      CheckBox privacyPolicyCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyCheckbox == null) {
        break missingId;
      }

      id = R.id.refer_code;
      EditText referCode = ViewBindings.findChildViewById(rootView, id);
      if (referCode == null) {
        break missingId;
      }

      id = R.id.sign_up_button;
      MaterialButton signUpButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpButton == null) {
        break missingId;
      }

      id = R.id.spinner_country_code;
      Spinner spinnerCountryCode = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCountryCode == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeeded; the ScrollView cast fails if the layout
      // root changes type.
      return new ActivityRegisterBinding((ScrollView) rootView, alreadyHaveAccountButton,
          confirmPassword, fullName, inGameName, inGameUid, mobileNumber, password,
          privacyPolicyCheckbox, referCode, signUpButton, spinnerCountryCode);
    }
    // Only runs after a break, with id already set to the missing view's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
