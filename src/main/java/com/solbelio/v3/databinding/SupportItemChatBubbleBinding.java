/*
 * Wraps an inflated support_item_chat_bubble layout, whose root is a FrameLayout, and exposes 22
 * of its views as final public fields: text, image, card, container and seek bar views. inflate
 * creates the tree and passes it to bind. bind resolves each child by id in a fixed order, stops
 * at the first missing one, and then passes every view at once to the private constructor. The
 * fields are set only in that constructor, so a binding stays tied to the single view tree it was
 * built from. The root is exposed twice, as rootView and as supportMessageContainer.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.card.MaterialCardView;

public final class SupportItemChatBubbleBinding implements ViewBinding {
  /**
   * This is the same object as supportMessageContainer, because bind passes the root view for both
   * parameters.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView supportBtnDocDownload;

  @NonNull
  public final ImageView supportBtnVoicePlay;

  @NonNull
  public final LinearLayout supportBubbleLayout;

  @NonNull
  public final LinearLayout supportDocumentContainer;

  @NonNull
  public final ImageView supportImgAttachment;

  @NonNull
  public final ImageView supportImgPlayIcon;

  @NonNull
  public final ImageView supportImgTick;

  @NonNull
  public final ImageView supportImgVideoThumb;

  @NonNull
  public final ImageView supportIvDocIcon;

  @NonNull
  public final ImageView supportIvMicIcon;

  @NonNull
  public final MaterialCardView supportMediaCard;

  /**
   * This field is not found by id. bind takes the root itself by cast, so it always refers to the
   * outermost FrameLayout.
   */
  @NonNull
  public final FrameLayout supportMessageContainer;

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
  public final TextView supportTvVoiceDuration;

  @NonNull
  public final FrameLayout supportVideoContainer;

  @NonNull
  public final LinearLayout supportVoiceContainer;

  @NonNull
  public final SeekBar supportVoiceSeekBar;

  /**
   * Eight parameters are ImageView and six are TextView. Swapping two of the same type would still
   * compile but would bind the wrong views, so the argument order in bind must match this list.
   */
  private SupportItemChatBubbleBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView supportBtnDocDownload, @NonNull ImageView supportBtnVoicePlay,
      @NonNull LinearLayout supportBubbleLayout, @NonNull LinearLayout supportDocumentContainer,
      @NonNull ImageView supportImgAttachment, @NonNull ImageView supportImgPlayIcon,
      @NonNull ImageView supportImgTick, @NonNull ImageView supportImgVideoThumb,
      @NonNull ImageView supportIvDocIcon, @NonNull ImageView supportIvMicIcon,
      @NonNull MaterialCardView supportMediaCard, @NonNull FrameLayout supportMessageContainer,
      @NonNull FrameLayout supportPlayOverlay, @NonNull TextView supportTvDocName,
      @NonNull TextView supportTvDocSize, @NonNull TextView supportTvMessage,
      @NonNull TextView supportTvTime, @NonNull TextView supportTvVideoSize,
      @NonNull TextView supportTvVoiceDuration, @NonNull FrameLayout supportVideoContainer,
      @NonNull LinearLayout supportVoiceContainer, @NonNull SeekBar supportVoiceSeekBar) {
    this.rootView = rootView;
    this.supportBtnDocDownload = supportBtnDocDownload;
    this.supportBtnVoicePlay = supportBtnVoicePlay;
    this.supportBubbleLayout = supportBubbleLayout;
    this.supportDocumentContainer = supportDocumentContainer;
    this.supportImgAttachment = supportImgAttachment;
    this.supportImgPlayIcon = supportImgPlayIcon;
    this.supportImgTick = supportImgTick;
    this.supportImgVideoThumb = supportImgVideoThumb;
    this.supportIvDocIcon = supportIvDocIcon;
    this.supportIvMicIcon = supportIvMicIcon;
    this.supportMediaCard = supportMediaCard;
    this.supportMessageContainer = supportMessageContainer;
    this.supportPlayOverlay = supportPlayOverlay;
    this.supportTvDocName = supportTvDocName;
    this.supportTvDocSize = supportTvDocSize;
    this.supportTvMessage = supportTvMessage;
    this.supportTvTime = supportTvTime;
    this.supportTvVideoSize = supportTvVideoSize;
    this.supportTvVoiceDuration = supportTvVoiceDuration;
    this.supportVideoContainer = supportVideoContainer;
    this.supportVoiceContainer = supportVoiceContainer;
    this.supportVoiceSeekBar = supportVoiceSeekBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportItemChatBubbleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params. This suits callers that attach the
    // view themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportItemChatBubbleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root layout params for that
    // parent. Whether it is added is decided only by attachToParent.
    View root = inflater.inflate(R.layout.support_item_chat_bubble, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportItemChatBubbleBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // Every break leaves this block with id set to the lookup that just failed. That is why each
    // step assigns id before searching, and why the error path can name the missing view.
    missingId: {
      id = R.id.support_btnDocDownload;
      ImageView supportBtnDocDownload = ViewBindings.findChildViewById(rootView, id);
      if (supportBtnDocDownload == null) {
        break missingId;
      }

      id = R.id.support_btnVoicePlay;
      ImageView supportBtnVoicePlay = ViewBindings.findChildViewById(rootView, id);
      if (supportBtnVoicePlay == null) {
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

      id = R.id.support_imgAttachment;
      ImageView supportImgAttachment = ViewBindings.findChildViewById(rootView, id);
      if (supportImgAttachment == null) {
        break missingId;
      }

      id = R.id.support_imgPlayIcon;
      ImageView supportImgPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (supportImgPlayIcon == null) {
        break missingId;
      }

      id = R.id.support_imgTick;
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

      id = R.id.support_ivMicIcon;
      ImageView supportIvMicIcon = ViewBindings.findChildViewById(rootView, id);
      if (supportIvMicIcon == null) {
        break missingId;
      }

      id = R.id.support_mediaCard;
      MaterialCardView supportMediaCard = ViewBindings.findChildViewById(rootView, id);
      if (supportMediaCard == null) {
        break missingId;
      }

      // The container is the root view itself, so it is cast instead of searched for, and id is
      // left unchanged. A root that is not a FrameLayout throws ClassCastException here, but only
      // if the eleven lookups above all succeeded. A missing view among those is reported first.
      FrameLayout supportMessageContainer = (FrameLayout) rootView;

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

      id = R.id.support_tvVoiceDuration;
      TextView supportTvVoiceDuration = ViewBindings.findChildViewById(rootView, id);
      if (supportTvVoiceDuration == null) {
        break missingId;
      }

      id = R.id.support_videoContainer;
      FrameLayout supportVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (supportVideoContainer == null) {
        break missingId;
      }

      id = R.id.support_voiceContainer;
      LinearLayout supportVoiceContainer = ViewBindings.findChildViewById(rootView, id);
      if (supportVoiceContainer == null) {
        break missingId;
      }

      id = R.id.support_voiceSeekBar;
      SeekBar supportVoiceSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (supportVoiceSeekBar == null) {
        break missingId;
      }

      // The root is cast a second time here. The same object goes in as rootView and, through
      // supportMessageContainer, as the container argument.
      return new SupportItemChatBubbleBinding((FrameLayout) rootView, supportBtnDocDownload,
          supportBtnVoicePlay, supportBubbleLayout, supportDocumentContainer,
          supportImgAttachment, supportImgPlayIcon, supportImgTick, supportImgVideoThumb,
          supportIvDocIcon, supportIvMicIcon, supportMediaCard, supportMessageContainer,
          supportPlayOverlay, supportTvDocName, supportTvDocSize, supportTvMessage, supportTvTime,
          supportTvVideoSize, supportTvVoiceDuration, supportVideoContainer, supportVoiceContainer,
          supportVoiceSeekBar);
    }
    // If only support_tvTime is absent, the lookups before it succeed and the break happens with
    // id equal to R.id.support_tvTime. The exception then reads "Missing required view with ID:
    // com.solbelio.v3:id/support_tvTime".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
