/*
 * Binds the dialog_slot_selection layout, whose root is a ScrollView, to six typed fields: a
 * button, a progress bar, a RecyclerView and three text views. Callers either inflate through one
 * of the two inflate overloads or pass an existing root to bind. Every path ends in bind's
 * lookups, so a binding exists only when all six views were found.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.button.MaterialButton;

public final class DialogSlotSelectionBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnSubmitJoining;

  @NonNull
  public final ProgressBar pbLoadingSlots;

  @NonNull
  public final RecyclerView rvSlots;

  @NonNull
  public final TextView tvAvailableSlotsInfo;

  @NonNull
  public final TextView tvSlotDialogTitle;

  @NonNull
  public final TextView tvSlotErrorMessage;

  private DialogSlotSelectionBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnSubmitJoining, @NonNull ProgressBar pbLoadingSlots,
      @NonNull RecyclerView rvSlots, @NonNull TextView tvAvailableSlotsInfo,
      @NonNull TextView tvSlotDialogTitle, @NonNull TextView tvSlotErrorMessage) {
    this.rootView = rootView;
    this.btnSubmitJoining = btnSubmitJoining;
    this.pbLoadingSlots = pbLoadingSlots;
    this.rvSlots = rvSlots;
    this.tvAvailableSlotsInfo = tvAvailableSlotsInfo;
    this.tvSlotDialogTitle = tvSlotDialogTitle;
    this.tvSlotErrorMessage = tvSlotErrorMessage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSlotSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a container: parent is null and nothing is attached, so the
    // caller has to place getRoot in a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSlotSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater derive layout params from
    // parent without adding the view. The explicit addView below then attaches only on request,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_slot_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSlotSelectionBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_submit_joining;
      MaterialButton btnSubmitJoining = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitJoining == null) {
        break missingId;
      }

      id = R.id.pb_loading_slots;
      // findChildViewById is generic, so the cast to ProgressBar happens at this assignment. A
      // view with this id but of another type throws ClassCastException here rather than producing
      // null.
      ProgressBar pbLoadingSlots = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadingSlots == null) {
        break missingId;
      }

      id = R.id.rv_slots;
      RecyclerView rvSlots = ViewBindings.findChildViewById(rootView, id);
      if (rvSlots == null) {
        break missingId;
      }

      id = R.id.tv_available_slots_info;
      TextView tvAvailableSlotsInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailableSlotsInfo == null) {
        break missingId;
      }

      id = R.id.tv_slot_dialog_title;
      TextView tvSlotDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSlotDialogTitle == null) {
        break missingId;
      }

      id = R.id.tv_slot_error_message;
      TextView tvSlotErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSlotErrorMessage == null) {
        break missingId;
      }

      return new DialogSlotSelectionBinding((ScrollView) rootView, btnSubmitJoining, pbLoadingSlots,
          rvSlots, tvAvailableSlotsInfo, tvSlotDialogTitle, tvSlotErrorMessage);
    }
    // Converts the failing id to its resource name, ending for example in ":id/rv_slots", and
    // throws. If pb_loading_slots and rv_slots are both missing, the message names
    // pb_loading_slots, the earlier lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
