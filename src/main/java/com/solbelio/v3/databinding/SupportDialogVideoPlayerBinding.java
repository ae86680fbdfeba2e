/*
 * Wraps an inflated support_dialog_video_player layout so that its close image, video view and
 * progress bar can be reached as fields instead of being looked up again. Both inflate overloads
 * build the view tree and pass it to bind. bind resolves each child in turn, stops at the first
 * one that is absent, and builds the binding only when all three are present. Callers that already
 * hold an inflated view can call bind directly.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;

public final class SupportDialogVideoPlayerBinding implements ViewBinding {
  /**
   * getRoot returns this view. bind casts whatever view it receives to RelativeLayout, so a root
   * of any other type fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView supportBtnCloseVideo;

  @NonNull
  public final VideoView supportFullscreenVideo;

  @NonNull
  public final ProgressBar supportVideoProgressBar;

  private SupportDialogVideoPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView supportBtnCloseVideo, @NonNull VideoView supportFullscreenVideo,
      @NonNull ProgressBar supportVideoProgressBar) {
    this.rootView = rootView;
    this.supportBtnCloseVideo = supportBtnCloseVideo;
    this.supportFullscreenVideo = supportFullscreenVideo;
    this.supportVideoProgressBar = supportVideoProgressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportDialogVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container, and the caller
    // must attach it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportDialogVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attach false lets the inflater build the root's layout params
    // for that parent. Attaching is left to the caller's flag below.
    View root = inflater.inflate(R.layout.support_dialog_video_player, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportDialogVideoPlayerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.support_btnCloseVideo;
      ImageView supportBtnCloseVideo = ViewBindings.findChildViewById(rootView, id);
      if (supportBtnCloseVideo == null) {
        break missingId;
      }

      id = R.id.support_fullscreenVideo;
      VideoView supportFullscreenVideo = ViewBindings.findChildViewById(rootView, id);
      if (supportFullscreenVideo == null) {
        break missingId;
      }

      id = R.id.support_videoProgressBar;
      ProgressBar supportVideoProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (supportVideoProgressBar == null) {
        break missingId;
      }

      return new SupportDialogVideoPlayerBinding((RelativeLayout) rootView, supportBtnCloseVideo,
          supportFullscreenVideo, supportVideoProgressBar);
    }
    // id still holds the lookup that failed. If the video view is absent, getResourceName gives a
    // name such as "com.solbelio.v3:id/support_fullscreenVideo", which ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
