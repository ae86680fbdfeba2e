/*
 * Binds R.layout.support_activity_select_manager, whose LinearLayout root holds a RecyclerView, a
 * back ImageView and a ProgressBar. inflate produces the tree and passes it to bind. bind looks
 * the three views up in field order and builds the binding only when all are present; otherwise it
 * throws a NullPointerException naming the first missing id.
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

public final class SupportActivitySelectManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView supportRecyclerManagers;

  @NonNull
  public final ImageView supportSelectBtnBack;

  @NonNull
  public final ProgressBar supportSelectProgressBar;

  private SupportActivitySelectManagerBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView supportRecyclerManagers, @NonNull ImageView supportSelectBtnBack,
      @NonNull ProgressBar supportSelectProgressBar) {
    this.rootView = rootView;
    this.supportRecyclerManagers = supportRecyclerManagers;
    this.supportSelectBtnBack = supportSelectBtnBack;
    this.supportSelectProgressBar = supportSelectProgressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportActivitySelectManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportActivitySelectManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout params. When attachToParent is true it must be non-null,
    // because the view is added to it by hand.
    View root = inflater.inflate(R.layout.support_activity_select_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportActivitySelectManagerBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a break leaves it pointing at the view that was not
    // found. With all three views present, the return ends the method and the throw below is never
    // reached.
    missingId: {
      id = R.id.support_recyclerManagers;
      RecyclerView supportRecyclerManagers = ViewBindings.findChildViewById(rootView, id);
      if (supportRecyclerManagers == null) {
        break missingId;
      }

      id = R.id.support_select_btnBack;
      ImageView supportSelectBtnBack = ViewBindings.findChildViewById(rootView, id);
      if (supportSelectBtnBack == null) {
        break missingId;
      }

      id = R.id.support_select_progressBar;
      ProgressBar supportSelectProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (supportSelectProgressBar == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new SupportActivitySelectManagerBinding((LinearLayout) rootView, supportRecyclerManagers,
          supportSelectBtnBack, supportSelectProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
