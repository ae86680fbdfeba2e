/*
 * Gives typed access to the views of the support_item_voice_admin layout, whose root is a
 * FrameLayout: a play button, a loading bar, a seek bar, text views and the bubble layout. The
 * inflate overloads inflate that layout and hand its root to bind, which looks up seven child
 * views by ID and either builds an instance holding all of them or throws naming the first one it
 * could not find.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;

/**
 * getRoot comes from ViewBinding; the seven public final fields are the child views, set only
 * through bind.
 */
public final class SupportItemVoiceAdminBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView supportBtnVoicePlay;

  @NonNull
  public final LinearLayout supportBubbleLayout;

  @NonNull
  public final ProgressBar supportPbVoiceLoading;

  @NonNull
  public final TextView supportTvAvatarInitials;

  @NonNull
  public final TextView supportTvTime;

  @NonNull
  public final TextView supportTvVoiceDuration;

  @NonNull
  public final SeekBar supportVoiceSeekBar;

  /**
   * Private, so every instance comes from bind after all seven views have been found non-null.
   */
  private SupportItemVoiceAdminBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView supportBtnVoicePlay, @NonNull LinearLayout supportBubbleLayout,
      @NonNull ProgressBar supportPbVoiceLoading, @NonNull TextView supportTvAvatarInitials,
      @NonNull TextView supportTvTime, @NonNull TextView supportTvVoiceDuration,
      @NonNull SeekBar supportVoiceSeekBar) {
    this.rootView = rootView;
    this.supportBtnVoicePlay = supportBtnVoicePlay;
    this.supportBubbleLayout = supportBubbleLayout;
    this.supportPbVoiceLoading = supportPbVoiceLoading;
    this.supportTvAvatarInitials = supportTvAvatarInitials;
    this.supportTvTime = supportTvTime;
    this.supportTvVoiceDuration = supportTvVoiceDuration;
    this.supportVoiceSeekBar = supportVoiceSeekBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportItemVoiceAdminBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportItemVoiceAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not the parent, is returned and passed to bind;
    // parent only shapes the LayoutParams.
    View root = inflater.inflate(R.layout.support_item_voice_admin, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportItemVoiceAdminBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Setting id before each lookup lets a break carry out the ID that failed. If support_tvTime
    // is absent, four lookups succeed and the fifth breaks with id set to R.id.support_tvTime.
    missingId: {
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

      id = R.id.support_pbVoiceLoading;
      ProgressBar supportPbVoiceLoading = ViewBindings.findChildViewById(rootView, id);
      if (supportPbVoiceLoading == null) {
        break missingId;
      }

      id = R.id.support_tvAvatarInitials;
      TextView supportTvAvatarInitials = ViewBindings.findChildViewById(rootView, id);
      if (supportTvAvatarInitials == null) {
        break missingId;
      }

      id = R.id.support_tvTime;
      TextView supportTvTime = ViewBindings.findChildViewById(rootView, id);
      if (supportTvTime == null) {
        break missingId;
      }

      id = R.id.support_tvVoiceDuration;
      TextView supportTvVoiceDuration = ViewBindings.findChildViewById(rootView, id);
      if (supportTvVoiceDuration == null) {
        break missingId;
      }

      id = R.id.support_voiceSeekBar;
      SeekBar supportVoiceSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (supportVoiceSeekBar == null) {
        break missingId;
      }

      // Reached only when all seven lookups return a view; the cast throws ClassCastException if
      // the root is not a FrameLayout.
      return new SupportItemVoiceAdminBinding((FrameLayout) rootView, supportBtnVoicePlay,
          supportBubbleLayout, supportPbVoiceLoading, supportTvAvatarInitials, supportTvTime,
          supportTvVoiceDuration, supportVoiceSeekBar);
    }
    // Turns the failed numeric ID into its resource name for the exception message; an ID these
    // resources do not know makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
