/*
 * Binds the home screen's views to typed final fields in one pass. inflate produces the view tree
 * and hands its root to bind. bind resolves nine children by ID in a fixed order and stops at the
 * first that is absent, reporting it by resource name; otherwise it builds the instance through
 * the private constructor.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.solbelio.v3.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

/**
 * Binds activity_main, the home screen: top bar with alerts and logout, notice line, image slider,
 * game cards, banner and bottom navigation.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The LinearLayout root; getRoot returns it with its concrete type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton alertsButton;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final RecyclerView gameModesRecyclerView;

  @NonNull
  public final ViewPager2 imageSlider;

  @NonNull
  public final MaterialButton logoutButton;

  /**
   * Declared as a plain View, so any widget type under this ID satisfies bind.
   */
  @NonNull
  public final View notificationIndicator;

  @NonNull
  public final TextView notificationText;

  /**
   * Although it sits below the root, topBar must itself be a LinearLayout or bind fails on the
   * cast.
   */
  @NonNull
  public final LinearLayout topBar;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton alertsButton,
      @NonNull FrameLayout bannerAdContainer, @NonNull BottomNavigationView bottomNavigation,
      @NonNull RecyclerView gameModesRecyclerView, @NonNull ViewPager2 imageSlider,
      @NonNull MaterialButton logoutButton, @NonNull View notificationIndicator,
      @NonNull TextView notificationText, @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.alertsButton = alertsButton;
    this.bannerAdContainer = bannerAdContainer;
    this.bottomNavigation = bottomNavigation;
    this.gameModesRecyclerView = gameModesRecyclerView;
    this.imageSlider = imageSlider;
    this.logoutButton = logoutButton;
    this.notificationIndicator = notificationIndicator;
    this.notificationText = notificationText;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so root layout_ attributes yield no LayoutParams until the view is
    // attached somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; the root is added with addView instead,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup below follows one pattern: set id, search under rootView, break out if nothing
    // is found. The last id set before a break is the one reported.
    missingId: {
      id = R.id.alerts_button;
      MaterialButton alertsButton = ViewBindings.findChildViewById(rootView, id);
      if (alertsButton == null) {
        break missingId;
      }

      id = R.id.banner_ad_container;
      FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.game_modes_recycler_view;
      // A RecyclerView or ViewPager2 found here gets no adapter from bind; bind only locates it.
      RecyclerView gameModesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (gameModesRecyclerView == null) {
        break missingId;
      }

      id = R.id.image_slider;
      ViewPager2 imageSlider = ViewBindings.findChildViewById(rootView, id);
      if (imageSlider == null) {
        break missingId;
      }

      id = R.id.logout_button;
      MaterialButton logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.notification_indicator;
      // Views hidden with GONE or INVISIBLE are still found; only an ID absent from the tree
      // fails.
      View notificationIndicator = ViewBindings.findChildViewById(rootView, id);
      if (notificationIndicator == null) {
        break missingId;
      }

      id = R.id.notification_text;
      TextView notificationText = ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the root cast requires a LinearLayout root.
      return new ActivityMainBinding((LinearLayout) rootView, alertsButton, bannerAdContainer,
          bottomNavigation, gameModesRecyclerView, imageSlider, logoutButton, notificationIndicator,
          notificationText, topBar);
    }
    // Resource name of the first missing view, in package:type/name form, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
