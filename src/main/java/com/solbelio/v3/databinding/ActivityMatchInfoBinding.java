/*
 * Binds the match info screen's eight views to typed fields for its callers. The two inflate
 * overloads build the layout and feed its root to bind. bind searches for each child by ID, throws
 * as soon as one is absent, and otherwise constructs the instance. The constructor itself does no
 * checking and is only reached from bind.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.button.MaterialButton;

/**
 * Binds activity_match_info: toolbar, banner image, rules, screenshot upload and the participants
 * list.
 */
public final class ActivityMatchInfoBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final MaterialButton btnUploadScreenshot;

  @NonNull
  public final ImageView ivMatchBannerDetail;

  /**
   * Must exist in the layout even if it is normally hidden; visibility does not affect the lookup
   * in bind.
   */
  @NonNull
  public final ProgressBar pbLoadingParticipants;

  @NonNull
  public final RecyclerView rvParticipants;

  /**
   * Typed as the androidx.appcompat Toolbar, so the layout element must be that class or a
   * subclass.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvMatchRules;

  /**
   * Same rule as the progress bar: a GONE view is still found, and only an absent ID fails.
   */
  @NonNull
  public final TextView tvNoParticipants;

  private ActivityMatchInfoBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerAdContainer, @NonNull MaterialButton btnUploadScreenshot,
      @NonNull ImageView ivMatchBannerDetail, @NonNull ProgressBar pbLoadingParticipants,
      @NonNull RecyclerView rvParticipants, @NonNull Toolbar toolbar,
      @NonNull TextView tvMatchRules, @NonNull TextView tvNoParticipants) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.btnUploadScreenshot = btnUploadScreenshot;
    this.ivMatchBannerDetail = ivMatchBannerDetail;
    this.pbLoadingParticipants = pbLoadingParticipants;
    this.rvParticipants = rvParticipants;
    this.toolbar = toolbar;
    this.tvMatchRules = tvMatchRules;
    this.tvNoParticipants = tvNoParticipants;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMatchInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so nothing is attached and the root has no parent-derived
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMatchInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent goes to addView below rather than to the inflater; a true flag with a null
    // parent throws there.
    View root = inflater.inflate(R.layout.activity_match_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMatchInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id at the ID of the view just searched for, which is what the message
    // reports.
    missingId: {
      id = R.id.banner_ad_container;
      FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.btn_upload_screenshot;
      MaterialButton btnUploadScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadScreenshot == null) {
        break missingId;
      }

      // ImageView typing: any ImageView subclass in the layout passes, while other widgets fail
      // the cast.
      id = R.id.iv_match_banner_detail;
      ImageView ivMatchBannerDetail = ViewBindings.findChildViewById(rootView, id);
      if (ivMatchBannerDetail == null) {
        break missingId;
      }

      id = R.id.pb_loading_participants;
      ProgressBar pbLoadingParticipants = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadingParticipants == null) {
        break missingId;
      }

      id = R.id.rv_participants;
      RecyclerView rvParticipants = ViewBindings.findChildViewById(rootView, id);
      if (rvParticipants == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_match_rules;
      TextView tvMatchRules = ViewBindings.findChildViewById(rootView, id);
      if (tvMatchRules == null) {
        break missingId;
      }

      id = R.id.tv_no_participants;
      TextView tvNoParticipants = ViewBindings.findChildViewById(rootView, id);
      if (tvNoParticipants == null) {
        break missingId;
      }

      // Only reached after all eight lookups return views; fails if the root is not a
      // LinearLayout.
      return new ActivityMatchInfoBinding((LinearLayout) rootView, bannerAdContainer,
          btnUploadScreenshot, ivMatchBannerDetail, pbLoadingParticipants, rvParticipants, toolbar,
          tvMatchRules, tvNoParticipants);
    }
    // getResourceName expands the ID into package:type/name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
