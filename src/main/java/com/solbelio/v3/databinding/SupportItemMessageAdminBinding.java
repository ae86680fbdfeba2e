/*
 * Gives typed access to the views of the support_item_message_admin layout, whose root is a
 * FrameLayout, so callers can use child views without looking them up by ID. A caller either
 * passes a LayoutInflater to an inflate overload, which inflates the layout and hands the result
 * to bind, or passes an already inflated view straight to bind. bind looks up seventeen child
 * views by ID and builds an instance only when every one of them is found; otherwise it throws.
 * The private constructor sets all fields once, and bind is its only caller, so every instance
 * holds a full set of non-null views.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.card.MaterialCardView;

/**
 * The public final fields give typed access to the child views, and getRoot is the one method
 * ViewBinding requires.
 */
public final class SupportItemMessageAdminBinding implements ViewBinding {
  /**
   * The layout's root view, kept private and reached through getRoot; bind fills it by casting the
   * view it was given to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field is filled in bind from the child whose R.id matches its name, with the
   * underscore dropped, as in support_btnDocDownload to supportBtnDocDownload.
   */
  @NonNull
  public final ImageView supportBtnDocDownload;

  @NonNull
  public final LinearLayout supportBubbleLayout;

  @NonNull
  public final LinearLayout supportDocumentContainer;

  @NonNull
  public final FrameLayout supportDownloadOverlay;

  @NonNull
  public final ImageView supportImgAttachment;

  @NonNull
  public final ImageView supportImgDownloadIcon;

  @NonNull
  public final ImageView supportImgVideoThumb;

  @NonNull
  public final ImageView supportIvDocIcon;

  @NonNull
  public final MaterialCardView supportMediaCard;

  @NonNull
  public final FrameLayout supportPlayOverlay;

  @NonNull
  public final TextView supportTvDocName;

  @NonNull
  public final TextView supportTvDocSize;

  @NonNull
  public final TextView supportTvMessage;

  @NonNull
  public final TextView supportTvTime;

  @NonNull
  public final TextView supportTvVideoSize;

  @NonNull
  public final FrameLayout supportVideoContainer;

  @NonNull
  public final ProgressBar supportVideoDownloadProgress;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private SupportItemMessageAdminBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView supportBtnDocDownload, @NonNull LinearLayout supportBubbleLayout,
      @NonNull LinearLayout supportDocumentContainer, @NonNull FrameLayout supportDownloadOverlay,
      @NonNull ImageView supportImgAttachment, @NonNull ImageView supportImgDownloadIcon,
      @NonNull ImageView supportImgVideoThumb, @NonNull ImageView supportIvDocIcon,
      @NonNull MaterialCardView supportMediaCard, @NonNull FrameLayout supportPlayOverlay,
      @NonNull TextView supportTvDocName, @NonNull TextView supportTvDocSize,
      @NonNull TextView supportTvMessage, @NonNull TextView supportTvTime,
      @NonNull TextView supportTvVideoSize, @NonNull FrameLayout supportVideoContainer,
      @NonNull ProgressBar supportVideoDownloadProgress) {
    this.rootView = rootView;
    this.supportBtnDocDownload = supportBtnDocDownload;
    this.supportBubbleLayout = supportBubbleLayout;
    this.supportDocumentContainer = supportDocumentContainer;
    this.supportDownloadOverlay = supportDownloadOverlay;
    this.supportImgAttachment = supportImgAttachment;
    this.supportImgDownloadIcon = supportImgDownloadIcon;
    this.supportImgVideoThumb = supportImgVideoThumb;
    this.supportIvDocIcon = supportIvDocIcon;
    this.supportMediaCard = supportMediaCard;
    this.supportPlayOverlay = supportPlayOverlay;
    this.supportTvDocName = supportTvDocName;
    this.supportTvDocSize = supportTvDocSize;
    this.supportTvMessage = supportTvMessage;
    this.supportTvTime = supportTvTime;
    this.supportTvVideoSize = supportTvVideoSize;
    this.supportVideoContainer = supportVideoContainer;
    this.supportVideoDownloadProgress = supportVideoDownloadProgress;
  }

  /**
   * Returns the outer FrameLayout, the view a caller attaches or recycles, not the inner bubble
   * layout.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, LayoutInflater does not turn the
   * root's layout attributes into LayoutParams.
   */
  @NonNull
  public static SupportItemMessageAdminBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportItemMessageAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true, so parent only supplies
    // LayoutParams and the call returns the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.support_item_message_admin, parent, false);
    // parent is marked @Nullable, but when attachToParent is true it must be non-null, or addView
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportItemMessageAdminBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before the lookup, so a break leaves the block with id naming
    // the view that was not found; the return inside is reached only when all seventeen lookups
    // succeed.
    missingId: {
      id = R.id.support_btnDocDownload;
      // The generic result is cast to the declared type, so a view with this ID but another class
      // throws ClassCastException. If the layout lacks support_tvTime, the first thirteen lookups
      // succeed and the fourteenth breaks out with id set to R.id.support_tvTime.
      ImageView supportBtnDocDownload = ViewBindings.findChildViewById(rootView, id);
      if (supportBtnDocDownload == null) {
        break missingId;
      }

      id = R.id.support_bubbleLayout;
      LinearLayout supportBubbleLayout = ViewBindings.findChildViewById(rootView, id);
      if (supportBubbleLayout == null) {
        break missingId;
      }

      id = R.id.support_documentContainer;
      LinearLayout supportDocumentContainer = ViewBindings.findChildViewById(rootView, id);
      if (supportDocumentContainer == null) {
        break missingId;
      }

      id = R.id.support_downloadOverlay;
      FrameLayout supportDownloadOverlay = ViewBindings.findChildViewById(rootView, id);
      if (supportDownloadOverlay == null) {
        break missingId;
      }

      id = R.id.support_imgAttachment;
      ImageView supportImgAttachment = ViewBindings.findChildViewById(rootView, id);
      if (supportImgAttachment == null) {
        break missingId;
      }

      id = R.id.support_imgDownloadIcon;
      ImageView supportImgDownloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (supportImgDownloadIcon == null) {
        break missingId;
      }

      id = R.id.support_imgVideoThumb;
      ImageView supportImgVideoThumb = ViewBindings.findChildViewById(rootView, id);
      if (supportImgVideoThumb == null) {
        break missingId;
      }

      id = R.id.support_ivDocIcon;
      ImageView supportIvDocIcon = ViewBindings.findChildViewById(rootView, id);
      if (supportIvDocIcon == null) {
        break missingId;
      }

      id = R.id.support_mediaCard;
      MaterialCardView supportMediaCard = ViewBindings.findChildViewById(rootView, id);
      if (supportMediaCard == null) {
        break missingId;
      }

      id = R.id.support_playOverlay;
      FrameLayout supportPlayOverlay = ViewBindings.findChildViewById(rootView, id);
      if (supportPlayOverlay == null) {
        break missingId;
      }

      id = R.id.support_tvDocName;
      TextView supportTvDocName = ViewBindings.findChildViewById(rootView, id);
      if (supportTvDocName == null) {
        break missingId;
      }

      id = R.id.support_tvDocSize;
      TextView supportTvDocSize = ViewBindings.findChildViewById(rootView, id);
      if (supportTvDocSize == null) {
        break missingId;
      }

      id = R.id.support_tvMessage;
      TextView supportTvMessage = ViewBindings.findChildViewById(rootView, id);
      if (supportTvMessage == null) {
        break missingId;
      }

      id = R.id.support_tvTime;
      TextView supportTvTime = ViewBindings.findChildViewById(rootView, id);
      if (supportTvTime == null) {
        break missingId;
      }

      id = R.id.support_tvVideoSize;
      TextView supportTvVideoSize = ViewBindings.findChildViewById(rootView, id);
      if (supportTvVideoSize == null) {
        break missingId;
      }

      id = R.id.support_videoContainer;
      FrameLayout supportVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (supportVideoContainer == null) {
        break missingId;
      }

      id = R.id.support_videoDownloadProgress;
      ProgressBar supportVideoDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (supportVideoDownloadProgress == null) {
        break missingId;
      }

      // The cast requires the root itself to be a FrameLayout; any other root type throws
      // ClassCastException here, after all the child lookups have passed.
      return new SupportItemMessageAdminBinding((FrameLayout) rootView, supportBtnDocDownload,
          supportBubbleLayout, supportDocumentContainer, supportDownloadOverlay,
          supportImgAttachment, supportImgDownloadIcon, supportImgVideoThumb, supportIvDocIcon,
          supportMediaCard, supportPlayOverlay, supportTvDocName, supportTvDocSize, supportTvMessage,
          supportTvTime, supportTvVideoSize, supportVideoContainer, supportVideoDownloadProgress);
    }
    // getResourceName turns the numeric ID into its package:type/entry name so the message is
    // readable; it throws Resources.NotFoundException if these resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
