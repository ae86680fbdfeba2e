/*
 * Wraps an inflated support_item_chat_list layout, whose root is a MaterialCardView, and exposes a
 * circular avatar image and four text views as final fields. inflate builds the tree and hands it
 * to bind. bind takes the card from the root by cast and looks up the remaining children by id,
 * reporting the first one missing. The card is exposed both as getRoot() and as supportContainer.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.card.MaterialCardView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class SupportItemChatListBinding implements ViewBinding {
  /**
   * This is the same object as supportContainer, since bind passes the cast root view for both.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * This field comes from the root view, not from a child lookup, so no id check guards it.
   */
  @NonNull
  public final MaterialCardView supportContainer;

  @NonNull
  public final CircleImageView supportImgAvatar;

  @NonNull
  public final TextView supportTvLastMessage;

  @NonNull
  public final TextView supportTvManagerName;

  @NonNull
  public final TextView supportTvTime;

  @NonNull
  public final TextView supportTvUnread;

  private SupportItemChatListBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView supportContainer, @NonNull CircleImageView supportImgAvatar,
      @NonNull TextView supportTvLastMessage, @NonNull TextView supportTvManagerName,
      @NonNull TextView supportTvTime, @NonNull TextView supportTvUnread) {
    this.rootView = rootView;
    this.supportContainer = supportContainer;
    this.supportImgAvatar = supportImgAvatar;
    this.supportTvLastMessage = supportTvLastMessage;
    this.supportTvManagerName = supportTvManagerName;
    this.supportTvTime = supportTvTime;
    this.supportTvUnread = supportTvUnread;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportItemChatListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params for the root. The caller has to add the view
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportItemChatListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, is used only to build layout params. Adding the view happens below and
    // depends on the flag.
    View root = inflater.inflate(R.layout.support_item_chat_list, parent, false);
    // attachToParent true with a null parent fails at addView, so callers that pass true must
    // supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportItemChatListBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a MaterialCardView throws
      // ClassCastException even when children are also missing. id is not yet assigned here, which
      // is allowed because no break can be reached before the first assignment.
      MaterialCardView supportContainer = (MaterialCardView) rootView;

      id = R.id.support_imgAvatar;
      CircleImageView supportImgAvatar = ViewBindings.findChildViewById(rootView, id);
      if (supportImgAvatar == null) {
        break missingId;
      }

      id = R.id.support_tvLastMessage;
      TextView supportTvLastMessage = ViewBindings.findChildViewById(rootView, id);
      if (supportTvLastMessage == null) {
        break missingId;
      }

      id = R.id.support_tvManagerName;
      TextView supportTvManagerName = ViewBindings.findChildViewById(rootView, id);
      if (supportTvManagerName == null) {
        break missingId;
      }

      id = R.id.support_tvTime;
      TextView supportTvTime = ViewBindings.findChildViewById(rootView, id);
      if (supportTvTime == null) {
        break missingId;
      }

      id = R.id.support_tvUnread;
      TextView supportTvUnread = ViewBindings.findChildViewById(rootView, id);
      if (supportTvUnread == null) {
        break missingId;
      }

      // The root is cast again and passed both as rootView and as supportContainer, so the two
      // fields are one view.
      return new SupportItemChatListBinding((MaterialCardView) rootView, supportContainer,
          supportImgAvatar, supportTvLastMessage, supportTvManagerName, supportTvTime,
          supportTvUnread);
    }
    // For example, a layout without support_tvUnread passes the four earlier checks and breaks
    // with id equal to R.id.support_tvUnread. The message then ends in
    // "com.solbelio.v3:id/support_tvUnread".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
