/*
 * Binds the dialog_team_joining layout, a CardView root, to ten required child views: a submit
 * button, three TextInputEditText fields, two LinearLayout containers, a progress bar and three
 * text views. The two inflate overloads build the view tree and then delegate to bind. bind finds
 * each child by id among the root's descendants and throws on the first one that is absent.
 * Because the constructor is private and only bind calls it, any instance a caller holds has all
 * ten fields set to non-null views.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogTeamJoiningBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnSubmitTeam;

  @NonNull
  public final TextInputEditText etLeaderIgn;

  @NonNull
  public final TextInputEditText etLeaderUid;

  @NonNull
  public final TextInputEditText etTeamName;

  @NonNull
  public final LinearLayout layoutTeamDetails;

  @NonNull
  public final LinearLayout layoutTeammates;

  @NonNull
  public final ProgressBar pbTeamLoading;

  @NonNull
  public final TextView tvTeamDialogTitle;

  @NonNull
  public final TextView tvTeamError;

  @NonNull
  public final TextView tvTeammatesHeader;

  /**
   * Several parameters share a type: three TextInputEditText and three TextView in a row. Swapping
   * two arguments in bind's call still compiles while wiring the wrong view to a field, so keep
   * the order matched to this parameter list.
   */
  private DialogTeamJoiningBinding(@NonNull CardView rootView,
      @NonNull MaterialButton btnSubmitTeam, @NonNull TextInputEditText etLeaderIgn,
      @NonNull TextInputEditText etLeaderUid, @NonNull TextInputEditText etTeamName,
      @NonNull LinearLayout layoutTeamDetails, @NonNull LinearLayout layoutTeammates,
      @NonNull ProgressBar pbTeamLoading, @NonNull TextView tvTeamDialogTitle,
      @NonNull TextView tvTeamError, @NonNull TextView tvTeammatesHeader) {
    this.rootView = rootView;
    this.btnSubmitTeam = btnSubmitTeam;
    this.etLeaderIgn = etLeaderIgn;
    this.etLeaderUid = etLeaderUid;
    this.etTeamName = etTeamName;
    this.layoutTeamDetails = layoutTeamDetails;
    this.layoutTeammates = layoutTeammates;
    this.pbTeamLoading = pbTeamLoading;
    this.tvTeamDialogTitle = tvTeamDialogTitle;
    this.tvTeamError = tvTeamError;
    this.tvTeammatesHeader = tvTeammatesHeader;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTeamJoiningBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the returned root is detached and carries
    // no layout params derived from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTeamJoiningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is forced false so the inflater returns the CardView itself rather than parent. The
    // manual addView below gives the same effect when attachToParent is true, provided parent is
    // not null.
    View root = inflater.inflate(R.layout.dialog_team_joining, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTeamJoiningBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_submit_team;
      MaterialButton btnSubmitTeam = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitTeam == null) {
        break missingId;
      }

      id = R.id.et_leader_ign;
      TextInputEditText etLeaderIgn = ViewBindings.findChildViewById(rootView, id);
      if (etLeaderIgn == null) {
        break missingId;
      }

      id = R.id.et_leader_uid;
      TextInputEditText etLeaderUid = ViewBindings.findChildViewById(rootView, id);
      if (etLeaderUid == null) {
        break missingId;
      }

      id = R.id.et_team_name;
      TextInputEditText etTeamName = ViewBindings.findChildViewById(rootView, id);
      if (etTeamName == null) {
        break missingId;
      }

      id = R.id.layout_team_details;
      // layout_team_details and layout_teammates are checked like leaf views: only each
      // LinearLayout itself must exist, and its children are not looked up here.
      LinearLayout layoutTeamDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutTeamDetails == null) {
        break missingId;
      }

      id = R.id.layout_teammates;
      LinearLayout layoutTeammates = ViewBindings.findChildViewById(rootView, id);
      if (layoutTeammates == null) {
        break missingId;
      }

      id = R.id.pb_team_loading;
      ProgressBar pbTeamLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbTeamLoading == null) {
        break missingId;
      }

      id = R.id.tv_team_dialog_title;
      TextView tvTeamDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTeamDialogTitle == null) {
        break missingId;
      }

      id = R.id.tv_team_error;
      TextView tvTeamError = ViewBindings.findChildViewById(rootView, id);
      if (tvTeamError == null) {
        break missingId;
      }

      id = R.id.tv_teammates_header;
      TextView tvTeammatesHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvTeammatesHeader == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed. Casting rootView to CardView throws
      // ClassCastException if bind was given a root of another class.
      return new DialogTeamJoiningBinding((CardView) rootView, btnSubmitTeam, etLeaderIgn,
          etLeaderUid, etTeamName, layoutTeamDetails, layoutTeammates, pbTeamLoading,
          tvTeamDialogTitle, tvTeamError, tvTeammatesHeader);
    }
    // If, say, et_team_name and tv_team_error are both missing, the break at et_team_name wins and
    // the message names only that id. Fixing one missing view can therefore reveal the next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
