/*
 * Gives typed access to the views of the support_item_message_user layout, whose root is a
 * FrameLayout. It looks up the same child views as the admin message binding, plus
 * support_imgTick, which makes eighteen in all. The inflate overloads inflate the layout and pass
 * its root to bind. bind either returns a binding in which every field is set or throws naming the
 * first ID it could not find. The private constructor only stores what bind found, so callers can
 * read any field without a null check.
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
 * Only getRoot comes from ViewBinding; the public final fields are the typed child views, set once
 * and never reassigned.
 */
public final class SupportItemMessageUserBinding implements ViewBinding {
  /**
   * The layout's outer FrameLayout, exposed through getRoot; bind casts its argument to this type
   * when it builds the instance.
   */
  @NonNull
  private final FrameLayout rootView;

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

  /**
   * The one child view this binding has that the admin message binding lacks; bind requires it
   * like every other field, so a layout without support_imgTick cannot be bound.
   */
  @NonNull
  public final ImageView supportImgTick;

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
   * Private, so callers must go through bind or inflate; the order of the arguments matches the
   * order of the lookups in bind.
   */
  private SupportItemMessageUserBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView supportBtnDocDownload, @NonNull LinearLayout supportBubbleLayout,
      @NonNull LinearLayout supportDocumentContainer, @NonNull FrameLayout supportDownloadOverlay,
      @NonNull ImageView supportImgAttachment, @NonNull ImageView supportImgDownloadIcon,
      @NonNull ImageView supportImgTick, @NonNull ImageView supportImgVideoThumb,
      @NonNull ImageView supportIvDocIcon, @NonNull MaterialCardView supportMediaCard,
      @NonNull FrameLayout supportPlayOverlay, @NonNull TextView supportTvDocName,
      @NonNull TextView supportTvDocSize, @NonNull TextView supportTvMessage,
      @NonNull TextView supportTvTime, @NonNull TextView supportTvVideoSize,
      @NonNull FrameLayout supportVideoContainer,
      @NonNull ProgressBar supportVideoDownloadProgress) {
    this.rootView = rootView;
    this.supportBtnDocDownload = supportBtnDocDownload;
    this.supportBubbleLayout = supportBubbleLayout;
    this.supportDocumentContainer = supportDocumentContainer;
    this.supportDownloadOverlay = supportDownloadOverlay;
    this.supportImgAttachment = supportImgAttachment;
    this.supportImgDownloadIcon = supportImgDownloadIcon;
    this.supportImgTick = supportImgTick;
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
   * Returns the outer FrameLayout that holds the whole message item.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false); the root gets no LayoutParams from a parent until
   * someone adds it to one.
   */
  @NonNull
  public static SupportItemMessageUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportItemMessageUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build LayoutParams for that
    // parent while still returning the inflated root, which bind needs.
    View root = inflater.inflate(R.layout.support_item_message_user, parent, false);
    // Attaches only on request; a null parent with attachToParent true makes addView throw a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportItemMessageUserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the ID of the current lookup, so when a lookup returns null and breaks out,
    // the code after the block knows which view was missing.
    missingId: {
      id = R.id.support_btnDocDownload;
      // Lookups run in a fixed order and stop at the first miss. If support_imgTick is absent, six
      // lookups succeed and the seventh breaks with id set to R.id.support_imgTick, so later views
      // are never looked up.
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

      id = R.id.support_imgTick;
      // A view with this ID that is not an ImageView makes the implicit cast throw
      // ClassCastException instead of returning null.
      ImageView supportImgTick = ViewBindings.findChildViewById(rootView, id);
      if (supportImgTick == null) {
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

      // Reached only after all eighteen lookups succeed; the cast needs the passed root to be a
      // FrameLayout, or it throws ClassCastException.
      return new SupportItemMessageUserBinding((FrameLayout) rootView, supportBtnDocDownload,
          supportBubbleLayout, supportDocumentContainer, supportDownloadOverlay,
          supportImgAttachment, supportImgDownloadIcon, supportImgTick, supportImgVideoThumb,
          supportIvDocIcon, supportMediaCard, supportPlayOverlay, supportTvDocName,
          supportTvDocSize, supportTvMessage, supportTvTime, supportTvVideoSize,
          supportVideoContainer, supportVideoDownloadProgress);
    }
    // Converts the failed ID into a resource name such as package:id/entry so the exception
    // message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The unchecked exception reaches the caller of bind or inflate unless it is caught there.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
