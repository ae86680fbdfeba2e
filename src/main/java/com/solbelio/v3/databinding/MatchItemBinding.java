/*
 * Gives typed access to the fifteen views of one match_item card, rooted at a MaterialCardView.
 * inflate creates the tree and passes its root to bind. bind looks up each required view by id in
 * a fixed order. Only when every lookup returns a view does it build the binding through the
 * private constructor; otherwise it throws a NullPointerException naming the first id it could not
 * find. All view fields are final, so a binding stays tied to the views of the card it was built
 * from.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Binds match_item, one match card of the upcoming list.
 */
public final class MatchItemBinding implements ViewBinding {
  /**
   * The card itself, returned by getRoot. It is set from the cast in bind, so the layout's root
   * must be a MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnUploadScreenshotCard;

  @NonNull
  public final TextView countdownTimer;

  @NonNull
  public final TextView entryFeeText;

  @NonNull
  public final MaterialButton joinButton;

  @NonNull
  public final TextView mapText;

  @NonNull
  public final ImageView matchBanner;

  @NonNull
  public final TextView matchDatetime;

  @NonNull
  public final TextView matchTitle;

  @NonNull
  public final TextView perKillText;

  @NonNull
  public final LinearLayout prizePoolLayout;

  @NonNull
  public final TextView prizePoolText;

  @NonNull
  public final TextView slotsLeftText;

  @NonNull
  public final ProgressBar slotsProgress;

  @NonNull
  public final TextView slotsText;

  @NonNull
  public final TextView typeText;

  /**
   * Receives the root and the fifteen views in the same order bind finds them, which is
   * alphabetical by id. Only bind calls it, after every lookup has returned non-null.
   */
  private MatchItemBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnUploadScreenshotCard, @NonNull TextView countdownTimer,
      @NonNull TextView entryFeeText, @NonNull MaterialButton joinButton, @NonNull TextView mapText,
      @NonNull ImageView matchBanner, @NonNull TextView matchDatetime, @NonNull TextView matchTitle,
      @NonNull TextView perKillText, @NonNull LinearLayout prizePoolLayout,
      @NonNull TextView prizePoolText, @NonNull TextView slotsLeftText,
      @NonNull ProgressBar slotsProgress, @NonNull TextView slotsText, @NonNull TextView typeText) {
    this.rootView = rootView;
    this.btnUploadScreenshotCard = btnUploadScreenshotCard;
    this.countdownTimer = countdownTimer;
    this.entryFeeText = entryFeeText;
    this.joinButton = joinButton;
    this.mapText = mapText;
    this.matchBanner = matchBanner;
    this.matchDatetime = matchDatetime;
    this.matchTitle = matchTitle;
    this.perKillText = perKillText;
    this.prizePoolLayout = prizePoolLayout;
    this.prizePoolText = prizePoolText;
    this.slotsLeftText = slotsLeftText;
    this.slotsProgress = slotsProgress;
    this.slotsText = slotsText;
    this.typeText = typeText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static MatchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MatchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout parameters apply to the card; attachToRoot stays
    // false, and the card joins the parent through addView only when attachToParent is set.
    View root = inflater.inflate(R.layout.match_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MatchItemBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error path with id still
    // holding the id that failed. The order of lookups only matters when several views are absent:
    // if join_button and map_text are both missing, the search stops at join_button, so the
    // message names only that id, and binding again after restoring it reports map_text.
    missingId: {
      id = R.id.btn_upload_screenshot_card;
      MaterialButton btnUploadScreenshotCard = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadScreenshotCard == null) {
        break missingId;
      }

      id = R.id.countdown_timer;
      TextView countdownTimer = ViewBindings.findChildViewById(rootView, id);
      if (countdownTimer == null) {
        break missingId;
      }

      id = R.id.entry_fee_text;
      TextView entryFeeText = ViewBindings.findChildViewById(rootView, id);
      if (entryFeeText == null) {
        break missingId;
      }

      id = R.id.join_button;
      MaterialButton joinButton = ViewBindings.findChildViewById(rootView, id);
      if (joinButton == null) {
        break missingId;
      }

      id = R.id.map_text;
      TextView mapText = ViewBindings.findChildViewById(rootView, id);
      if (mapText == null) {
        break missingId;
      }

      id = R.id.match_banner;
      ImageView matchBanner = ViewBindings.findChildViewById(rootView, id);
      if (matchBanner == null) {
        break missingId;
      }

      id = R.id.match_datetime;
      TextView matchDatetime = ViewBindings.findChildViewById(rootView, id);
      if (matchDatetime == null) {
        break missingId;
      }

      id = R.id.match_title;
      TextView matchTitle = ViewBindings.findChildViewById(rootView, id);
      if (matchTitle == null) {
        break missingId;
      }

      id = R.id.per_kill_text;
      TextView perKillText = ViewBindings.findChildViewById(rootView, id);
      if (perKillText == null) {
        break missingId;
      }

      id = R.id.prize_pool_layout;
      LinearLayout prizePoolLayout = ViewBindings.findChildViewById(rootView, id);
      if (prizePoolLayout == null) {
        break missingId;
      }

      id = R.id.prize_pool_text;
      TextView prizePoolText = ViewBindings.findChildViewById(rootView, id);
      if (prizePoolText == null) {
        break missingId;
      }

      id = R.id.slots_left_text;
      TextView slotsLeftText = ViewBindings.findChildViewById(rootView, id);
      if (slotsLeftText == null) {
        break missingId;
      }

      id = R.id.slots_progress;
      ProgressBar slotsProgress = ViewBindings.findChildViewById(rootView, id);
      if (slotsProgress == null) {
        break missingId;
      }

      id = R.id.slots_text;
      TextView slotsText = ViewBindings.findChildViewById(rootView, id);
      if (slotsText == null) {
        break missingId;
      }

      id = R.id.type_text;
      TextView typeText = ViewBindings.findChildViewById(rootView, id);
      if (typeText == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The cast assumes the layout's root is a
      // MaterialCardView and throws ClassCastException otherwise; the missing-id message does not
      // cover that case.
      return new MatchItemBinding((MaterialCardView) rootView, btnUploadScreenshotCard,
          countdownTimer, entryFeeText, joinButton, mapText, matchBanner, matchDatetime, matchTitle,
          perKillText, prizePoolLayout, prizePoolText, slotsLeftText, slotsProgress, slotsText,
          typeText);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the exception text
    // shows which layout id is absent instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
