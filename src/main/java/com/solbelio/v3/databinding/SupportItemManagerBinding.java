/*
 * Wraps an inflated support_item_manager layout, whose root is a MaterialCardView, and exposes its
 * circular avatar and two text views as final fields. Either inflate overload builds the tree and
 * passes it to bind. bind resolves the three children in order and throws on the first one absent.
 * The root is cast only after all three lookups succeed.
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

public final class SupportItemManagerBinding implements ViewBinding {
  /**
   * getRoot returns this view. It is set from the cast in bind, so it is always the view that was
   * passed to bind.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final CircleImageView supportImgManagerAvatar;

  @NonNull
  public final TextView supportTvManagerDesc;

  @NonNull
  public final TextView supportTvManagerName;

  private SupportItemManagerBinding(@NonNull MaterialCardView rootView,
      @NonNull CircleImageView supportImgManagerAvatar, @NonNull TextView supportTvManagerDesc,
      @NonNull TextView supportTvManagerName) {
    this.rootView = rootView;
    this.supportImgManagerAvatar = supportImgManagerAvatar;
    this.supportTvManagerDesc = supportTvManagerDesc;
    this.supportTvManagerName = supportTvManagerName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportItemManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not derived from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportItemManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can create fitting layout params. Attaching stays
    // under attachToParent.
    View root = inflater.inflate(R.layout.support_item_manager, parent, false);
    if (attachToParent) {
      // This path needs a non-null parent, because addView is called on it without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportItemManagerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.support_imgManagerAvatar;
      CircleImageView supportImgManagerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (supportImgManagerAvatar == null) {
        break missingId;
      }

      id = R.id.support_tvManagerDesc;
      TextView supportTvManagerDesc = ViewBindings.findChildViewById(rootView, id);
      if (supportTvManagerDesc == null) {
        break missingId;
      }

      id = R.id.support_tvManagerName;
      TextView supportTvManagerName = ViewBindings.findChildViewById(rootView, id);
      if (supportTvManagerName == null) {
        break missingId;
      }

      // The cast runs only after all three children are found. So a wrong root type with a missing
      // child reports the missing child, and a wrong root type with all children present throws
      // ClassCastException.
      return new SupportItemManagerBinding((MaterialCardView) rootView, supportImgManagerAvatar,
          supportTvManagerDesc, supportTvManagerName);
    }
    // If the name view is absent, id ends as R.id.support_tvManagerName, and the message names
    // "com.solbelio.v3:id/support_tvManagerName".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
