/*
 * Binds R.layout.support_activity_main to six typed views under a LinearLayout root. inflate
 * creates the tree and defers to bind. bind resolves each id in turn and either builds the binding
 * with all six views or throws a NullPointerException naming the first id it could not find. The
 * fields are final and set once, so each newly inflated tree needs its own binding.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

public final class SupportActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView supportBtnBack;

  @NonNull
  public final LinearLayout supportEmptyState;

  @NonNull
  public final FloatingActionButton supportFabNewChat;

  @NonNull
  public final CircleImageView supportImgProfile;

  @NonNull
  public final ProgressBar supportProgressBar;

  @NonNull
  public final RecyclerView supportRecyclerConversations;

  /**
   * Arguments are matched by position, and bind passes them in field order. supportImgProfile is a
   * CircleImageView, which extends ImageView, so it would also fit the supportBtnBack slot and a
   * swap there would compile without error.
   */
  private SupportActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView supportBtnBack, @NonNull LinearLayout supportEmptyState,
      @NonNull FloatingActionButton supportFabNewChat,
      @NonNull CircleImageView supportImgProfile, @NonNull ProgressBar supportProgressBar,
      @NonNull RecyclerView supportRecyclerConversations) {
    this.rootView = rootView;
    this.supportBtnBack = supportBtnBack;
    this.supportEmptyState = supportEmptyState;
    this.supportFabNewChat = supportFabNewChat;
    this.supportImgProfile = supportImgProfile;
    this.supportProgressBar = supportProgressBar;
    this.supportRecyclerConversations = supportRecyclerConversations;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from parent while
    // the returned view stays the root itself, which is what bind expects. attachToParent with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.support_activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block ends in a return, so execution reaches the lines after it only through a
    // break, with id left at the lookup that returned null. For example, a missing
    // support_fabNewChat stops bind after the back button and empty state resolve.
    missingId: {
      id = R.id.support_btnBack;
      ImageView supportBtnBack = ViewBindings.findChildViewById(rootView, id);
      if (supportBtnBack == null) {
        break missingId;
      }

      id = R.id.support_emptyState;
      LinearLayout supportEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (supportEmptyState == null) {
        break missingId;
      }

      id = R.id.support_fabNewChat;
      FloatingActionButton supportFabNewChat = ViewBindings.findChildViewById(rootView, id);
      if (supportFabNewChat == null) {
        break missingId;
      }

      id = R.id.support_imgProfile;
      // The CircleImageView type is taken from this assignment. A view with this id but of a
      // different class throws a ClassCastException instead of reaching the null check.
      CircleImageView supportImgProfile = ViewBindings.findChildViewById(rootView, id);
      if (supportImgProfile == null) {
        break missingId;
      }

      id = R.id.support_progressBar;
      ProgressBar supportProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (supportProgressBar == null) {
        break missingId;
      }

      id = R.id.support_recyclerConversations;
      RecyclerView supportRecyclerConversations = ViewBindings.findChildViewById(rootView, id);
      if (supportRecyclerConversations == null) {
        break missingId;
      }

      return new SupportActivityMainBinding((LinearLayout) rootView, supportBtnBack,
          supportEmptyState, supportFabNewChat, supportImgProfile, supportProgressBar,
          supportRecyclerConversations);
    }
    // Turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
