/*
 * Holds typed references to the withdraw screen's views. inflate creates the layout and passes its
 * root to bind, which looks up each required child by ID. bind calls the private constructor only
 * once all are found, so no field is ever null afterwards; a missing view instead raises an
 * exception naming its ID.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binds activity_diamond_withdraw: balance, minimum, game UID field and the request buttons.
 */
public final class ActivityDiamondWithdrawBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as the concrete LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnMyRequests;

  @NonNull
  public final MaterialButton btnSubmitRequest;

  @NonNull
  public final EditText etGameUid;

  @NonNull
  public final TextView tvDiamondBalance;

  @NonNull
  public final TextView tvMinWithdraw;

  private ActivityDiamondWithdrawBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerAdContainer, @NonNull MaterialButton btnBack,
      @NonNull MaterialButton btnMyRequests, @NonNull MaterialButton btnSubmitRequest,
      @NonNull EditText etGameUid, @NonNull TextView tvDiamondBalance,
      @NonNull TextView tvMinWithdraw) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.btnBack = btnBack;
    this.btnMyRequests = btnMyRequests;
    this.btnSubmitRequest = btnSubmitRequest;
    this.etGameUid = etGameUid;
    this.tvDiamondBalance = tvDiamondBalance;
    this.tvMinWithdraw = tvMinWithdraw;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiamondWithdrawBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not turned into LayoutParams, so
    // callers that need them should pass a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiamondWithdrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, with parent only supplying LayoutParams; attaching is done by hand
    // below, so the root is added once. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_diamond_withdraw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiamondWithdrawBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: each lookup either stores the view or breaks out with id still holding the
    // missing view's ID, which the code after the block reports.
    missingId: {
      id = R.id.banner_ad_container;
      // Lookups run in the order written, so only the first missing view is reported even when
      // several are absent.
      FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.btn_back;
      MaterialButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_my_requests;
      MaterialButton btnMyRequests = ViewBindings.findChildViewById(rootView, id);
      if (btnMyRequests == null) {
        break missingId;
      }

      id = R.id.btn_submit_request;
      MaterialButton btnSubmitRequest = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitRequest == null) {
        break missingId;
      }

      id = R.id.et_game_uid;
      EditText etGameUid = ViewBindings.findChildViewById(rootView, id);
      if (etGameUid == null) {
        break missingId;
      }

      id = R.id.tv_diamond_balance;
      TextView tvDiamondBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvDiamondBalance == null) {
        break missingId;
      }

      id = R.id.tv_min_withdraw;
      TextView tvMinWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (tvMinWithdraw == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type fails here with
      // a ClassCastException.
      return new ActivityDiamondWithdrawBinding((LinearLayout) rootView, bannerAdContainer, btnBack,
          btnMyRequests, btnSubmitRequest, etGameUid, tvDiamondBalance, tvMinWithdraw);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
