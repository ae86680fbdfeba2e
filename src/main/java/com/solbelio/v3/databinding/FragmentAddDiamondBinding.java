/*
 * Binds the fragment_add_diamond layout, a LinearLayout root, to fourteen required child views:
 * buttons, a card, image views, a LinearLayout, input fields, a RecyclerView and text views.
 * Either inflate overload builds the tree from that layout and passes its root to bind, and bind
 * can also be called directly on a root inflated elsewhere. bind checks the fourteen ids one after
 * another and stops at the first absent one. Only when all are found does it call the private
 * constructor, so every field of a returned binding refers to a view inside that root.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class FragmentAddDiamondBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSelectScreenshotDeposit;

  @NonNull
  public final MaterialCardView cardMethodDetails;

  /**
   * Declared as ImageView rather than a button class, so the view with id copy_button has to be an
   * ImageView or a subclass of it for bind to succeed.
   */
  @NonNull
  public final ImageView copyButton;

  @NonNull
  public final ImageView ivScreenshotPreviewDeposit;

  @NonNull
  public final ImageView ivSelectedMethodLogo;

  @NonNull
  public final LinearLayout llUploadScreenshotDeposit;

  @NonNull
  public final MaterialButton qrPaymentButton;

  @NonNull
  public final RecyclerView rvDepositMethods;

  @NonNull
  public final MaterialButton sendDepositRequestButton;

  @NonNull
  public final EditText transactionAmountInput;

  @NonNull
  public final EditText transactionRefInput;

  @NonNull
  public final TextView tvAccountNumber;

  @NonNull
  public final TextView tvDepositNote;

  @NonNull
  public final TextView tvUploadStatusDeposit;

  /**
   * The fourteen parameters include three MaterialButton, three ImageView, two EditText and three
   * TextView. A misordered argument in bind's constructor call therefore compiles and silently
   * binds a field to the wrong view.
   */
  private FragmentAddDiamondBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnSelectScreenshotDeposit,
      @NonNull MaterialCardView cardMethodDetails, @NonNull ImageView copyButton,
      @NonNull ImageView ivScreenshotPreviewDeposit, @NonNull ImageView ivSelectedMethodLogo,
      @NonNull LinearLayout llUploadScreenshotDeposit, @NonNull MaterialButton qrPaymentButton,
      @NonNull RecyclerView rvDepositMethods, @NonNull MaterialButton sendDepositRequestButton,
      @NonNull EditText transactionAmountInput, @NonNull EditText transactionRefInput,
      @NonNull TextView tvAccountNumber, @NonNull TextView tvDepositNote,
      @NonNull TextView tvUploadStatusDeposit) {
    this.rootView = rootView;
    this.btnSelectScreenshotDeposit = btnSelectScreenshotDeposit;
    this.cardMethodDetails = cardMethodDetails;
    this.copyButton = copyButton;
    this.ivScreenshotPreviewDeposit = ivScreenshotPreviewDeposit;
    this.ivSelectedMethodLogo = ivSelectedMethodLogo;
    this.llUploadScreenshotDeposit = llUploadScreenshotDeposit;
    this.qrPaymentButton = qrPaymentButton;
    this.rvDepositMethods = rvDepositMethods;
    this.sendDepositRequestButton = sendDepositRequestButton;
    this.transactionAmountInput = transactionAmountInput;
    this.transactionRefInput = transactionRefInput;
    this.tvAccountNumber = tvAccountNumber;
    this.tvDepositNote = tvDepositNote;
    this.tvUploadStatusDeposit = tvUploadStatusDeposit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddDiamondBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent overload: nothing is attached, and the XML root's layout_ attributes are not
    // turned into layout params, since there is no container to build them from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddDiamondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so inflate returns the LinearLayout root, which bind needs, instead
    // of parent. attachToParent is honored by the addView below and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_add_diamond, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddDiamondBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_select_screenshot_deposit;
      // The generic lookup returns null for a missing id, which the break handles. A present view
      // of another class instead fails with ClassCastException at this assignment.
      MaterialButton btnSelectScreenshotDeposit = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectScreenshotDeposit == null) {
        break missingId;
      }

      id = R.id.card_method_details;
      MaterialCardView cardMethodDetails = ViewBindings.findChildViewById(rootView, id);
      if (cardMethodDetails == null) {
        break missingId;
      }

      id = R.id.copy_button;
      ImageView copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.iv_screenshot_preview_deposit;
      ImageView ivScreenshotPreviewDeposit = ViewBindings.findChildViewById(rootView, id);
      if (ivScreenshotPreviewDeposit == null) {
        break missingId;
      }

      id = R.id.iv_selected_method_logo;
      ImageView ivSelectedMethodLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedMethodLogo == null) {
        break missingId;
      }

      id = R.id.ll_upload_screenshot_deposit;
      LinearLayout llUploadScreenshotDeposit = ViewBindings.findChildViewById(rootView, id);
      if (llUploadScreenshotDeposit == null) {
        break missingId;
      }

      id = R.id.qr_payment_button;
      MaterialButton qrPaymentButton = ViewBindings.findChildViewById(rootView, id);
      if (qrPaymentButton == null) {
        break missingId;
      }

      // Only the RecyclerView's presence is checked. bind sets no adapter or layout manager on it,
      // so any such setup lies with the caller or the layout.
      id = R.id.rv_deposit_methods;
      RecyclerView rvDepositMethods = ViewBindings.findChildViewById(rootView, id);
      if (rvDepositMethods == null) {
        break missingId;
      }

      id = R.id.send_deposit_request_button;
      MaterialButton sendDepositRequestButton = ViewBindings.findChildViewById(rootView, id);
      if (sendDepositRequestButton == null) {
        break missingId;
      }

      id = R.id.transaction_amount_input;
      EditText transactionAmountInput = ViewBindings.findChildViewById(rootView, id);
      if (transactionAmountInput == null) {
        break missingId;
      }

      id = R.id.transaction_ref_input;
      EditText transactionRefInput = ViewBindings.findChildViewById(rootView, id);
      if (transactionRefInput == null) {
        break missingId;
      }

      id = R.id.tv_account_number;
      TextView tvAccountNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountNumber == null) {
        break missingId;
      }

      id = R.id.tv_deposit_note;
      TextView tvDepositNote = ViewBindings.findChildViewById(rootView, id);
      if (tvDepositNote == null) {
        break missingId;
      }

      id = R.id.tv_upload_status_deposit;
      TextView tvUploadStatusDeposit = ViewBindings.findChildViewById(rootView, id);
      if (tvUploadStatusDeposit == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeed. The cast to LinearLayout throws
      // ClassCastException if bind received a root of another class.
      return new FragmentAddDiamondBinding((LinearLayout) rootView, btnSelectScreenshotDeposit,
          cardMethodDetails, copyButton, ivScreenshotPreviewDeposit, ivSelectedMethodLogo,
          llUploadScreenshotDeposit, qrPaymentButton, rvDepositMethods, sendDepositRequestButton,
          transactionAmountInput, transactionRefInput, tvAccountNumber, tvDepositNote,
          tvUploadStatusDeposit);
    }
    // Worked case: if copy_button and tv_deposit_note are both missing, id still holds
    // copy_button's value at the break. getResourceName then yields a name ending in
    // ":id/copy_button", and tv_deposit_note goes unreported until copy_button is present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
