/*
 * Binds the views of the profile screen layout to typed fields, so callers reach them without
 * repeated lookups. Callers get an instance from inflate, which builds R.layout.activity_profile
 * and hands its root to bind, or by passing an already-built view straight to bind. bind looks up
 * every required child by ID in a fixed order and wraps each menu row in a nested
 * ProfileMenuItemBinding. Only then does it call the private constructor, so every field of a
 * returned instance refers to a view that was found. If any lookup fails, no instance is made and
 * a NullPointerException names the first missing ID.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Holds one reference per required view plus the root. All of them are final and set once, so an
 * instance stays tied to the single view tree it was built from.
 */
public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which the ViewBinding interface requires. Its type
   * is RelativeLayout because bind casts the root to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  /**
   * Each ProfileMenuItemBinding field wraps the root view of one menu row found by ID, so the
   * row's own child views are reached through the nested binding rather than through this class.
   */
  @NonNull
  public final ProfileMenuItemBinding layoutAboutUs;

  @NonNull
  public final ProfileMenuItemBinding layoutCustomerSupport;

  @NonNull
  public final ProfileMenuItemBinding layoutDeleteAccount;

  @NonNull
  public final ProfileMenuItemBinding layoutEarn;

  @NonNull
  public final ProfileMenuItemBinding layoutEditProfile;

  @NonNull
  public final ProfileMenuItemBinding layoutFaq;

  @NonNull
  public final ProfileMenuItemBinding layoutLinkEmail;

  @NonNull
  public final ProfileMenuItemBinding layoutLogout;

  @NonNull
  public final ProfileMenuItemBinding layoutMyWallet;

  @NonNull
  public final ProfileMenuItemBinding layoutNotifications;

  @NonNull
  public final ProfileMenuItemBinding layoutPrivacyPolicy;

  @NonNull
  public final ProfileMenuItemBinding layoutRateApp;

  @NonNull
  public final ProfileMenuItemBinding layoutReferEarn;

  @NonNull
  public final ProfileMenuItemBinding layoutSecuritySettings;

  @NonNull
  public final ProfileMenuItemBinding layoutShareApp;

  @NonNull
  public final ProfileMenuItemBinding layoutTerms;

  /**
   * Unlike the surrounding layout fields, this one is a plain LinearLayout. bind looks it up but
   * does not wrap it in a nested binding.
   */
  @NonNull
  public final LinearLayout layoutUserCoins;

  @NonNull
  public final ProfileMenuItemBinding layoutWebsite;

  @NonNull
  public final ProfileMenuItemBinding layoutYoutube;

  @NonNull
  public final ImageView logoImage;

  /**
   * The TextView fields are only bound here and this class sets no text, so their content is
   * whatever the layout declares until a caller changes it.
   */
  @NonNull
  public final TextView textKillsCount;

  @NonNull
  public final TextView textMatchesCount;

  @NonNull
  public final TextView textUserCoins;

  @NonNull
  public final TextView textUserInitial;

  @NonNull
  public final TextView textUserName;

  @NonNull
  public final TextView textUserPhone;

  @NonNull
  public final TextView textWinningsCount;

  @NonNull
  public final RelativeLayout topBar;

  private ActivityProfileBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout bannerAdContainer, @NonNull BottomNavigationView bottomNavigation,
      @NonNull ProfileMenuItemBinding layoutAboutUs,
      @NonNull ProfileMenuItemBinding layoutCustomerSupport,
      @NonNull ProfileMenuItemBinding layoutDeleteAccount,
      @NonNull ProfileMenuItemBinding layoutEarn,
      @NonNull ProfileMenuItemBinding layoutEditProfile, @NonNull ProfileMenuItemBinding layoutFaq,
      @NonNull ProfileMenuItemBinding layoutLinkEmail, @NonNull ProfileMenuItemBinding layoutLogout,
      @NonNull ProfileMenuItemBinding layoutMyWallet,
      @NonNull ProfileMenuItemBinding layoutNotifications,
      @NonNull ProfileMenuItemBinding layoutPrivacyPolicy,
      @NonNull ProfileMenuItemBinding layoutRateApp,
      @NonNull ProfileMenuItemBinding layoutReferEarn,
      @NonNull ProfileMenuItemBinding layoutSecuritySettings,
      @NonNull ProfileMenuItemBinding layoutShareApp, @NonNull ProfileMenuItemBinding layoutTerms,
      @NonNull LinearLayout layoutUserCoins, @NonNull ProfileMenuItemBinding layoutWebsite,
      @NonNull ProfileMenuItemBinding layoutYoutube, @NonNull ImageView logoImage,
      @NonNull TextView textKillsCount, @NonNull TextView textMatchesCount,
      @NonNull TextView textUserCoins, @NonNull TextView textUserInitial,
      @NonNull TextView textUserName, @NonNull TextView textUserPhone,
      @NonNull TextView textWinningsCount, @NonNull RelativeLayout topBar) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.bottomNavigation = bottomNavigation;
    this.layoutAboutUs = layoutAboutUs;
    this.layoutCustomerSupport = layoutCustomerSupport;
    this.layoutDeleteAccount = layoutDeleteAccount;
    this.layoutEarn = layoutEarn;
    this.layoutEditProfile = layoutEditProfile;
    this.layoutFaq = layoutFaq;
    this.layoutLinkEmail = layoutLinkEmail;
    this.layoutLogout = layoutLogout;
    this.layoutMyWallet = layoutMyWallet;
    this.layoutNotifications = layoutNotifications;
    this.layoutPrivacyPolicy = layoutPrivacyPolicy;
    this.layoutRateApp = layoutRateApp;
    this.layoutReferEarn = layoutReferEarn;
    this.layoutSecuritySettings = layoutSecuritySettings;
    this.layoutShareApp = layoutShareApp;
    this.layoutTerms = layoutTerms;
    this.layoutUserCoins = layoutUserCoins;
    this.layoutWebsite = layoutWebsite;
    this.layoutYoutube = layoutYoutube;
    this.logoImage = logoImage;
    this.textKillsCount = textKillsCount;
    this.textMatchesCount = textMatchesCount;
    this.textUserCoins = textUserCoins;
    this.textUserInitial = textUserInitial;
    this.textUserName = textUserName;
    this.textUserPhone = textUserPhone;
    this.textWinningsCount = textWinningsCount;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same root view that bind received, cast to RelativeLayout, i.e. the top of the
    // bound tree.
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout parameters from a
    // container and the caller decides where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the inflater can build layout parameters for the root, but always passes
    // false for attaching. With true, inflate would return parent instead of the new root, and
    // bind would then search the wrong view.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // All view lookups happen in bind, so inflate fails with the same missing-view exception that
    // bind throws.
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // id is reused for every lookup and set just before each one. When a check fails and control
    // drops out of the nesting, it still holds the ID that was not found.
    int id = R.id.banner_ad_container;
    // ViewBindings.findChildViewById searches the views below rootView and returns null when none
    // has this ID. Each null result skips every remaining lookup in the chain.
    FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
    if (bannerAdContainer != null) {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation != null) {
        id = R.id.layout_about_us;
        // Included rows are first found as plain Views, then wrapped by
        // ProfileMenuItemBinding.bind before the next ID here is tried.
        View layoutAboutUs = ViewBindings.findChildViewById(rootView, id);
        if (layoutAboutUs != null) {
          ProfileMenuItemBinding binding_layoutAboutUs = ProfileMenuItemBinding.bind(layoutAboutUs);
          id = R.id.layout_customer_support;
          View layoutCustomerSupport = ViewBindings.findChildViewById(rootView, id);
          if (layoutCustomerSupport != null) {
            ProfileMenuItemBinding binding_layoutCustomerSupport = ProfileMenuItemBinding.bind(layoutCustomerSupport);
            id = R.id.layout_delete_account;
            View layoutDeleteAccount = ViewBindings.findChildViewById(rootView, id);
            if (layoutDeleteAccount != null) {
              ProfileMenuItemBinding binding_layoutDeleteAccount = ProfileMenuItemBinding.bind(layoutDeleteAccount);
              id = R.id.layout_earn;
              View layoutEarn = ViewBindings.findChildViewById(rootView, id);
              if (layoutEarn != null) {
                ProfileMenuItemBinding binding_layoutEarn = ProfileMenuItemBinding.bind(layoutEarn);
                id = R.id.layout_edit_profile;
                View layoutEditProfile = ViewBindings.findChildViewById(rootView, id);
                if (layoutEditProfile != null) {
                  ProfileMenuItemBinding binding_layoutEditProfile = ProfileMenuItemBinding.bind(layoutEditProfile);
                  id = R.id.layout_faq;
                  View layoutFaq = ViewBindings.findChildViewById(rootView, id);
                  if (layoutFaq != null) {
                    ProfileMenuItemBinding binding_layoutFaq = ProfileMenuItemBinding.bind(layoutFaq);
                    id = R.id.layout_link_email;
                    View layoutLinkEmail = ViewBindings.findChildViewById(rootView, id);
                    if (layoutLinkEmail != null) {
                      ProfileMenuItemBinding binding_layoutLinkEmail = ProfileMenuItemBinding.bind(layoutLinkEmail);
                      id = R.id.layout_logout;
                      View layoutLogout = ViewBindings.findChildViewById(rootView, id);
                      if (layoutLogout != null) {
                        ProfileMenuItemBinding binding_layoutLogout = ProfileMenuItemBinding.bind(layoutLogout);
                        id = R.id.layout_my_wallet;
                        View layoutMyWallet = ViewBindings.findChildViewById(rootView, id);
                        if (layoutMyWallet != null) {
                          ProfileMenuItemBinding binding_layoutMyWallet = ProfileMenuItemBinding.bind(layoutMyWallet);
                          id = R.id.layout_notifications;
                          View layoutNotifications = ViewBindings.findChildViewById(rootView, id);
                          if (layoutNotifications != null) {
                            ProfileMenuItemBinding binding_layoutNotifications = ProfileMenuItemBinding.bind(layoutNotifications);
                            id = R.id.layout_privacy_policy;
                            View layoutPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
                            if (layoutPrivacyPolicy != null) {
                              ProfileMenuItemBinding binding_layoutPrivacyPolicy = ProfileMenuItemBinding.bind(layoutPrivacyPolicy);
                              id = R.id.layout_rate_app;
                              View layoutRateApp = ViewBindings.findChildViewById(rootView, id);
                              if (layoutRateApp != null) {
                                ProfileMenuItemBinding binding_layoutRateApp = ProfileMenuItemBinding.bind(layoutRateApp);
                                id = R.id.layout_refer_earn;
                                View layoutReferEarn = ViewBindings.findChildViewById(rootView, id);
                                if (layoutReferEarn != null) {
                                  ProfileMenuItemBinding binding_layoutReferEarn = ProfileMenuItemBinding.bind(layoutReferEarn);
                                  id = R.id.layout_security_settings;
                                  View layoutSecuritySettings = ViewBindings.findChildViewById(rootView, id);
                                  if (layoutSecuritySettings != null) {
                                    ProfileMenuItemBinding binding_layoutSecuritySettings = ProfileMenuItemBinding.bind(layoutSecuritySettings);
                                    id = R.id.layout_share_app;
                                    View layoutShareApp = ViewBindings.findChildViewById(rootView, id);
                                    if (layoutShareApp != null) {
                                      ProfileMenuItemBinding binding_layoutShareApp = ProfileMenuItemBinding.bind(layoutShareApp);
                                      id = R.id.layout_terms;
                                      View layoutTerms = ViewBindings.findChildViewById(rootView, id);
                                      if (layoutTerms != null) {
                                        ProfileMenuItemBinding binding_layoutTerms = ProfileMenuItemBinding.bind(layoutTerms);
                                        id = R.id.layout_user_coins;
                                        // Assigned directly to a typed LinearLayout with no nested
                                        // binding step, unlike the rows looked up before and after
                                        // it.
                                        LinearLayout layoutUserCoins = ViewBindings.findChildViewById(rootView, id);
                                        if (layoutUserCoins != null) {
                                          id = R.id.layout_website;
                                          View layoutWebsite = ViewBindings.findChildViewById(rootView, id);
                                          if (layoutWebsite != null) {
                                            ProfileMenuItemBinding binding_layoutWebsite = ProfileMenuItemBinding.bind(layoutWebsite);
                                            id = R.id.layout_youtube;
                                            View layoutYoutube = ViewBindings.findChildViewById(rootView, id);
                                            if (layoutYoutube != null) {
                                              ProfileMenuItemBinding binding_layoutYoutube = ProfileMenuItemBinding.bind(layoutYoutube);
                                              id = R.id.logo_image;
                                              ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
                                              if (logoImage != null) {
                                                id = R.id.text_kills_count;
                                                TextView textKillsCount = ViewBindings.findChildViewById(rootView, id);
                                                if (textKillsCount != null) {
                                                  id = R.id.text_matches_count;
                                                  TextView textMatchesCount = ViewBindings.findChildViewById(rootView, id);
                                                  if (textMatchesCount != null) {
                                                    id = R.id.text_user_coins;
                                                    TextView textUserCoins = ViewBindings.findChildViewById(rootView, id);
                                                    if (textUserCoins != null) {
                                                      id = R.id.text_user_initial;
                                                      TextView textUserInitial = ViewBindings.findChildViewById(rootView, id);
                                                      if (textUserInitial != null) {
                                                        id = R.id.text_user_name;
                                                        TextView textUserName = ViewBindings.findChildViewById(rootView, id);
                                                        if (textUserName != null) {
                                                          id = R.id.text_user_phone;
                                                          TextView textUserPhone = ViewBindings.findChildViewById(rootView, id);
                                                          if (textUserPhone != null) {
                                                            id = R.id.text_winnings_count;
                                                            TextView textWinningsCount = ViewBindings.findChildViewById(rootView, id);
                                                            if (textWinningsCount != null) {
                                                              id = R.id.top_bar;
                                                              RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
                                                              if (topBar != null) {
                                                                // Reached only when every lookup above returned
                                                                // non-null. The cast requires the view passed to
                                                                // bind to be a RelativeLayout and throws
                                                                // ClassCastException for any other class.
                                                                return new ActivityProfileBinding((RelativeLayout) rootView, bannerAdContainer,
                                                                    bottomNavigation, binding_layoutAboutUs, binding_layoutCustomerSupport,
                                                                    binding_layoutDeleteAccount, binding_layoutEarn, binding_layoutEditProfile,
                                                                    binding_layoutFaq, binding_layoutLinkEmail, binding_layoutLogout,
                                                                    binding_layoutMyWallet, binding_layoutNotifications, binding_layoutPrivacyPolicy,
                                                                    binding_layoutRateApp, binding_layoutReferEarn, binding_layoutSecuritySettings,
                                                                    binding_layoutShareApp, binding_layoutTerms, layoutUserCoins,
                                                                    binding_layoutWebsite, binding_layoutYoutube, logoImage, textKillsCount,
                                                                    textMatchesCount, textUserCoins, textUserInitial, textUserName, textUserPhone,
                                                                    textWinningsCount, topBar);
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
    // Turns the failing ID into its resource name, a string ending in id/ and the view's name.
    // Example: if logo_image and top_bar are both absent, the chain stops at logo_image first, so
    // id holds R.id.logo_image and that name is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name is appended to the message, so it shows which view is absent from the
    // layout rather than a bare integer.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
