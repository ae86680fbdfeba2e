/*
 * Binds R.layout.support_dialog_image_viewer, a RelativeLayout root holding two ImageViews, to
 * final fields. inflate only creates the tree and calls bind. bind resolves the close-button id,
 * then the full-image id, and builds the binding, or throws a NullPointerException naming
 * whichever id it failed on first.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;

public final class SupportDialogImageViewerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView supportBtnCloseImage;

  @NonNull
  public final ImageView supportFullscreenImage;

  /**
   * Both image fields share the ImageView type. Swapping supportBtnCloseImage and
   * supportFullscreenImage in the call below would compile and bind each field to the other's
   * view.
   */
  private SupportDialogImageViewerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView supportBtnCloseImage, @NonNull ImageView supportFullscreenImage) {
    this.rootView = rootView;
    this.supportBtnCloseImage = supportBtnCloseImage;
    this.supportFullscreenImage = supportFullscreenImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportDialogImageViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportDialogImageViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other inflate methods, parent supplies layout params only, and the view is
    // attached by hand below when requested.
    View root = inflater.inflate(R.layout.support_dialog_image_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportDialogImageViewerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.support_btnCloseImage;
      ImageView supportBtnCloseImage = ViewBindings.findChildViewById(rootView, id);
      if (supportBtnCloseImage == null) {
        break missingId;
      }

      id = R.id.support_fullscreenImage;
      ImageView supportFullscreenImage = ViewBindings.findChildViewById(rootView, id);
      if (supportFullscreenImage == null) {
        break missingId;
      }

      // rootView must be the RelativeLayout at the layout's root, or this cast throws a
      // ClassCastException.
      return new SupportDialogImageViewerBinding((RelativeLayout) rootView, supportBtnCloseImage,
          supportFullscreenImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
