/*
 * Binds the views of the referral screen layout to typed fields, in the same way as the profile
 * screen binding but with a ConstraintLayout root and no nested row bindings. inflate builds
 * R.layout.activity_refer and passes the new root to bind. bind looks up all seventeen required
 * child views by ID in a fixed order and constructs an instance only when none is missing.
 * Otherwise it throws a NullPointerException naming the first ID that was not found.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.solbelio.v3.R;

/**
 * Every field is final, set once by the private constructor, and refers directly to a view in the
 * tree; none is a nested binding.
 */
public final class ActivityReferBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final ImageButton buttonCopyCode;

  @NonNull
  public final Button buttonReferList;

  @NonNull
  public final Button buttonReferNow;

  @NonNull
  public final LinearLayout layoutHowItWorks;

  @NonNull
  public final LinearLayout layoutReferCode;

  /**
   * The four Lottie views are only located here; nothing in this class loads or starts an
   * animation.
   */
  @NonNull
  public final LottieAnimationView lottieGetReward;

  @NonNull
  public final LottieAnimationView lottieJoinMatch;

  @NonNull
  public final LottieAnimationView lottieReferHeader;

  @NonNull
  public final LottieAnimationView lottieUserRegister;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textHowItWorksLabel;

  @NonNull
  public final TextView textReferCode;

  @NonNull
  public final TextView textReferDescription;

  @NonNull
  public final TextView textReferNote;

  @NonNull
  public final TextView textReferTitle;

  @NonNull
  public final TextView textYourCodeLabel;

  /**
   * Private, so instances come only from bind, which calls it only after every lookup has returned
   * non-null.
   */
  private ActivityReferBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bannerAdContainer, @NonNull ImageButton buttonCopyCode,
      @NonNull Button buttonReferList, @NonNull Button buttonReferNow,
      @NonNull LinearLayout layoutHowItWorks, @NonNull LinearLayout layoutReferCode,
      @NonNull LottieAnimationView lottieGetReward,
      @NonNull LottieAnimationView lottieJoinMatch,
      @NonNull LottieAnimationView lottieReferHeader,
      @NonNull LottieAnimationView lottieUserRegister, @NonNull ScrollView scrollView,
      @NonNull TextView textHowItWorksLabel, @NonNull TextView textReferCode,
      @NonNull TextView textReferDescription, @NonNull TextView textReferNote,
      @NonNull TextView textReferTitle, @NonNull TextView textYourCodeLabel) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.buttonCopyCode = buttonCopyCode;
    this.buttonReferList = buttonReferList;
    this.buttonReferNow = buttonReferNow;
    this.layoutHowItWorks = layoutHowItWorks;
    this.layoutReferCode = layoutReferCode;
    this.lottieGetReward = lottieGetReward;
    this.lottieJoinMatch = lottieJoinMatch;
    this.lottieReferHeader = lottieReferHeader;
    this.lottieUserRegister = lottieUserRegister;
    this.scrollView = scrollView;
    this.textHowItWorksLabel = textHowItWorksLabel;
    this.textReferCode = textReferCode;
    this.textReferDescription = textReferDescription;
    this.textReferNote = textReferNote;
    this.textReferTitle = textReferTitle;
    this.textYourCodeLabel = textYourCodeLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout root that bind was given.
    return rootView;
  }

  @NonNull
  public static ActivityReferBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the new layout root itself rather than parent, so
    // bind always searches the right tree. Attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_refer, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReferBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup, so on failure it keeps the ID of the first view not
    // found.
    int id = R.id.banner_ad_container;
    // A null result here or at any later step ends the chain, and the views after it in the order
    // are not looked up at all.
    FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
    if (bannerAdContainer != null) {
      id = R.id.button_copy_code;
      ImageButton buttonCopyCode = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopyCode != null) {
        id = R.id.button_refer_list;
        Button buttonReferList = ViewBindings.findChildViewById(rootView, id);
        if (buttonReferList != null) {
          id = R.id.button_refer_now;
          Button buttonReferNow = ViewBindings.findChildViewById(rootView, id);
          if (buttonReferNow != null) {
            id = R.id.layout_how_it_works;
            LinearLayout layoutHowItWorks = ViewBindings.findChildViewById(rootView, id);
            if (layoutHowItWorks != null) {
              id = R.id.layout_refer_code;
              LinearLayout layoutReferCode = ViewBindings.findChildViewById(rootView, id);
              if (layoutReferCode != null) {
                id = R.id.lottie_get_reward;
                LottieAnimationView lottieGetReward = ViewBindings.findChildViewById(rootView, id);
                if (lottieGetReward != null) {
                  id = R.id.lottie_join_match;
                  LottieAnimationView lottieJoinMatch = ViewBindings.findChildViewById(rootView, id);
                  if (lottieJoinMatch != null) {
                    id = R.id.lottie_refer_header;
                    LottieAnimationView lottieReferHeader = ViewBindings.findChildViewById(rootView, id);
                    if (lottieReferHeader != null) {
                      id = R.id.lottie_user_register;
                      LottieAnimationView lottieUserRegister = ViewBindings.findChildViewById(rootView, id);
                      if (lottieUserRegister != null) {
                        id = R.id.scroll_view;
                        // The ScrollView is found from rootView like the other views. The lookups
                        // that follow still search from rootView, not from inside the scroll view.
                        ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
                        if (scrollView != null) {
                          id = R.id.text_how_it_works_label;
                          TextView textHowItWorksLabel = ViewBindings.findChildViewById(rootView, id);
                          if (textHowItWorksLabel != null) {
                            id = R.id.text_refer_code;
                            TextView textReferCode = ViewBindings.findChildViewById(rootView, id);
                            if (textReferCode != null) {
                              id = R.id.text_refer_description;
                              TextView textReferDescription = ViewBindings.findChildViewById(rootView, id);
                              if (textReferDescription != null) {
                                id = R.id.text_refer_note;
                                TextView textReferNote = ViewBindings.findChildViewById(rootView, id);
                                if (textReferNote != null) {
                                  id = R.id.text_refer_title;
                                  TextView textReferTitle = ViewBindings.findChildViewById(rootView, id);
                                  if (textReferTitle != null) {
                                    id = R.id.text_your_code_label;
                                    TextView textYourCodeLabel = ViewBindings.findChildViewById(rootView, id);
                                    if (textYourCodeLabel != null) {
                                      // The cast requires the view passed to bind to be a
                                      // ConstraintLayout; any other class throws
                                      // ClassCastException.
                                      return new ActivityReferBinding((ConstraintLayout) rootView,
                                          bannerAdContainer, buttonCopyCode, buttonReferList,
                                          buttonReferNow, layoutHowItWorks, layoutReferCode,
                                          lottieGetReward, lottieJoinMatch, lottieReferHeader,
                                          lottieUserRegister, scrollView, textHowItWorksLabel,
                                          textReferCode, textReferDescription, textReferNote,
                                          textReferTitle, textYourCodeLabel);
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Example: if button_refer_now and text_refer_title are both absent, button_refer_now is
    // checked first. id then holds R.id.button_refer_now, and its resource name, ending in
    // id/button_refer_now, is what the message reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
