/*
 * Ties the fragment_matches layout to typed view references. inflate builds the view tree and
 * hands its root to bind. bind looks up four required child views by id and passes them, with the
 * root cast to FrameLayout, to the private constructor. If a view is missing, bind throws a
 * NullPointerException naming that resource, so a layout edit that drops or renames one of these
 * ids fails at bind time rather than later when a field is used.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;

/**
 * Binds fragment_matches: the match list with its progress and empty views.
 */
public final class FragmentMatchesBinding implements ViewBinding {
  /**
   * The layout's top-level view, reachable only through getRoot. bind casts it to FrameLayout, so
   * any other root type fails there with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final RecyclerView matchesRecyclerView;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentMatchesBinding(@NonNull FrameLayout rootView, @NonNull TextView emptyText,
      @NonNull LinearLayout emptyView, @NonNull RecyclerView matchesRecyclerView,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.emptyView = emptyView;
    this.matchesRecyclerView = matchesRecyclerView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMatchesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMatchesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given. The parent only supplies
    // layout parameters, and attaching happens through the explicit addView when attachToParent is
    // set.
    View root = inflater.inflate(R.layout.fragment_matches, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMatchesBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so on a break the variable holds the first id not found.
    // For example, if empty_view is absent, id stays at R.id.empty_view, and the message after the
    // block ends with that id's full resource name.
    missingId: {
      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.matches_recycler_view;
      RecyclerView matchesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (matchesRecyclerView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new FragmentMatchesBinding((FrameLayout) rootView, emptyText, emptyView,
          matchesRecyclerView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
