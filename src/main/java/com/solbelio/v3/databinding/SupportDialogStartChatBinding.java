/*
 * Binds R.layout.support_dialog_start_chat, whose ScrollView root holds a Button, four EditTexts
 * and a TextView, to final fields. inflate creates the tree and calls bind. bind looks up the six
 * ids in field order and either constructs the binding or throws a NullPointerException with the
 * resource name of the first id it could not find. getRoot returns the ScrollView itself.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;

public final class SupportDialogStartChatBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button supportBtnStartChat;

  @NonNull
  public final EditText supportEtInitialMessage;

  @NonNull
  public final EditText supportEtUserEmail;

  @NonNull
  public final EditText supportEtUserName;

  @NonNull
  public final EditText supportEtUserPhone;

  @NonNull
  public final TextView supportTvChatWith;

  /**
   * Four parameters are EditText and are filled by position. Reordering the initial-message,
   * email, name and phone arguments in bind still compiles but binds each field to a different
   * input.
   */
  private SupportDialogStartChatBinding(@NonNull ScrollView rootView,
      @NonNull Button supportBtnStartChat, @NonNull EditText supportEtInitialMessage,
      @NonNull EditText supportEtUserEmail, @NonNull EditText supportEtUserName,
      @NonNull EditText supportEtUserPhone, @NonNull TextView supportTvChatWith) {
    this.rootView = rootView;
    this.supportBtnStartChat = supportBtnStartChat;
    this.supportEtInitialMessage = supportEtInitialMessage;
    this.supportEtUserEmail = supportEtUserEmail;
    this.supportEtUserName = supportEtUserName;
    this.supportEtUserPhone = supportEtUserPhone;
    this.supportTvChatWith = supportTvChatWith;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportDialogStartChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportDialogStartChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated against parent only for its layout params and is attached by hand
    // afterward, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.support_dialog_start_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportDialogStartChatBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first and breaks on null, so the exception after the block names the
    // first missing view in this order. For example, a layout lacking support_etUserEmail resolves
    // the button and the initial-message field, then stops.
    missingId: {
      id = R.id.support_btnStartChat;
      Button supportBtnStartChat = ViewBindings.findChildViewById(rootView, id);
      if (supportBtnStartChat == null) {
        break missingId;
      }

      id = R.id.support_etInitialMessage;
      EditText supportEtInitialMessage = ViewBindings.findChildViewById(rootView, id);
      if (supportEtInitialMessage == null) {
        break missingId;
      }

      id = R.id.support_etUserEmail;
      EditText supportEtUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (supportEtUserEmail == null) {
        break missingId;
      }

      id = R.id.support_etUserName;
      EditText supportEtUserName = ViewBindings.findChildViewById(rootView, id);
      if (supportEtUserName == null) {
        break missingId;
      }

      id = R.id.support_etUserPhone;
      EditText supportEtUserPhone = ViewBindings.findChildViewById(rootView, id);
      if (supportEtUserPhone == null) {
        break missingId;
      }

      id = R.id.support_tvChatWith;
      TextView supportTvChatWith = ViewBindings.findChildViewById(rootView, id);
      if (supportTvChatWith == null) {
        break missingId;
      }

      // The ScrollView cast assumes the layout's root element is a ScrollView.
      return new SupportDialogStartChatBinding((ScrollView) rootView, supportBtnStartChat,
          supportEtInitialMessage, supportEtUserEmail, supportEtUserName, supportEtUserPhone,
          supportTvChatWith);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
