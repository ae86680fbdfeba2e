/*
 * Binds the layout R.layout.support_activity_chat to typed fields. inflate builds the view tree
 * and passes it to bind. bind looks up each required child by its R.id and hands all twenty-eight
 * views to the private constructor, and getRoot returns the top LinearLayout. Callers reach bind
 * either through inflate or directly with a view they inflated themselves; either way every field
 * is set once and stays final. A lookup that finds nothing stops bind with a NullPointerException
 * naming the missing id, so a binding is never returned half-filled.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class SupportActivityChatBinding implements ViewBinding {
  /**
   * Top-level view of the layout. bind casts the passed root to LinearLayout, so a layout whose
   * root is another type fails with a ClassCastException before this is set.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView supportBtnAttach;

  @NonNull
  public final LinearLayout supportBtnCancelRecording;

  @NonNull
  public final FrameLayout supportBtnMic;

  @NonNull
  public final FrameLayout supportBtnSend;

  @NonNull
  public final FrameLayout supportBtnSendVoice;

  @NonNull
  public final ImageView supportChatBtnBack;

  @NonNull
  public final CircleImageView supportChatImgManagerAvatar;

  @NonNull
  public final ProgressBar supportChatProgressBar;

  @NonNull
  public final TextView supportChatTvManagerName;

  @NonNull
  public final EditText supportEtMessage;

  @NonNull
  public final LinearLayout supportInputBar;

  @NonNull
  public final ImageView supportIvMicIcon;

  @NonNull
  public final View supportRecordingDot;

  @NonNull
  public final RecyclerView supportRecyclerMessages;

  @NonNull
  public final TextView supportTvRecordingTimer;

  @NonNull
  public final LinearLayout supportVoiceRecordingOverlay;

  /**
   * The twelve wave fields are declared in the string order of their names, so supportWave10 to
   * supportWave12 sit between supportWave1 and supportWave2. Code that walks them by number must
   * not rely on declaration order.
   */
  @NonNull
  public final View supportWave1;

  @NonNull
  public final View supportWave10;

  @NonNull
  public final View supportWave11;

  @NonNull
  public final View supportWave12;

  @NonNull
  public final View supportWave2;

  @NonNull
  public final View supportWave3;

  @NonNull
  public final View supportWave4;

  @NonNull
  public final View supportWave5;

  @NonNull
  public final View supportWave6;

  @NonNull
  public final View supportWave7;

  @NonNull
  public final View supportWave8;

  @NonNull
  public final View supportWave9;

  /**
   * Arguments are assigned by position only. Every wave argument is a plain View, so swapping two
   * of them in the call compiles and silently binds the wrong view. The argument list in bind must
   * match this parameter order exactly.
   */
  private SupportActivityChatBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView supportBtnAttach, @NonNull LinearLayout supportBtnCancelRecording,
      @NonNull FrameLayout supportBtnMic, @NonNull FrameLayout supportBtnSend,
      @NonNull FrameLayout supportBtnSendVoice, @NonNull ImageView supportChatBtnBack,
      @NonNull CircleImageView supportChatImgManagerAvatar,
      @NonNull ProgressBar supportChatProgressBar, @NonNull TextView supportChatTvManagerName,
      @NonNull EditText supportEtMessage, @NonNull LinearLayout supportInputBar,
      @NonNull ImageView supportIvMicIcon, @NonNull View supportRecordingDot,
      @NonNull RecyclerView supportRecyclerMessages, @NonNull TextView supportTvRecordingTimer,
      @NonNull LinearLayout supportVoiceRecordingOverlay, @NonNull View supportWave1,
      @NonNull View supportWave10, @NonNull View supportWave11, @NonNull View supportWave12,
      @NonNull View supportWave2, @NonNull View supportWave3, @NonNull View supportWave4,
      @NonNull View supportWave5, @NonNull View supportWave6, @NonNull View supportWave7,
      @NonNull View supportWave8, @NonNull View supportWave9) {
    this.rootView = rootView;
    this.supportBtnAttach = supportBtnAttach;
    this.supportBtnCancelRecording = supportBtnCancelRecording;
    this.supportBtnMic = supportBtnMic;
    this.supportBtnSend = supportBtnSend;
    this.supportBtnSendVoice = supportBtnSendVoice;
    this.supportChatBtnBack = supportChatBtnBack;
    this.supportChatImgManagerAvatar = supportChatImgManagerAvatar;
    this.supportChatProgressBar = supportChatProgressBar;
    this.supportChatTvManagerName = supportChatTvManagerName;
    this.supportEtMessage = supportEtMessage;
    this.supportInputBar = supportInputBar;
    this.supportIvMicIcon = supportIvMicIcon;
    this.supportRecordingDot = supportRecordingDot;
    this.supportRecyclerMessages = supportRecyclerMessages;
    this.supportTvRecordingTimer = supportTvRecordingTimer;
    this.supportVoiceRecordingOverlay = supportVoiceRecordingOverlay;
    this.supportWave1 = supportWave1;
    this.supportWave10 = supportWave10;
    this.supportWave11 = supportWave11;
    this.supportWave12 = supportWave12;
    this.supportWave2 = supportWave2;
    this.supportWave3 = supportWave3;
    this.supportWave4 = supportWave4;
    this.supportWave5 = supportWave5;
    this.supportWave6 = supportWave6;
    this.supportWave7 = supportWave7;
    this.supportWave8 = supportWave8;
    this.supportWave9 = supportWave9;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout so callers get the layout's own type
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false). The new tree has no parent to take layout params
   * from and is left unattached.
   */
  @NonNull
  public static SupportActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SupportActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build layout params that suit
    // parent's type without adding the view. Attaching is done by hand below, so the value
    // returned here is always the layout root and never the parent, which is the view bind
    // expects.
    View root = inflater.inflate(R.layout.support_activity_chat, parent, false);
    // parent must be non-null whenever attachToParent is true, because it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportActivityChatBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup so that, after a break out of the labeled block, the
    // message below names the view that was not found.
    int id;
    // Each lookup sets id before searching and breaks out on null. The block ends in a return, so
    // the code after it runs only when a view is missing. For example, if support_btnSend is
    // absent, the attach, cancel-recording and mic views resolve, id is left at
    // R.id.support_btnSend, the remaining twenty-four lookups are skipped, and the exception names
    // that id.
    missingId: {
      id = R.id.support_btnAttach;
      // findChildViewById is generic, so the ImageView type comes from this assignment. A view
      // with this id but of another class throws a ClassCastException here instead of returning
      // null.
      ImageView supportBtnAttach = ViewBindings.findChildViewById(rootView, id);
      if (supportBtnAttach == null) {
        break missingId;
      }

      id = R.id.support_btnCancelRecording;
      LinearLayout supportBtnCancelRecording = ViewBindings.findChildViewById(rootView, id);
      if (supportBtnCancelRecording == null) {
        break missingId;
      }

      id = R.id.support_btnMic;
      FrameLayout supportBtnMic = ViewBindings.findChildViewById(rootView, id);
      if (supportBtnMic == null) {
        break missingId;
      }

      id = R.id.support_btnSend;
      FrameLayout supportBtnSend = ViewBindings.findChildViewById(rootView, id);
      if (supportBtnSend == null) {
        break missingId;
      }

      id = R.id.support_btnSendVoice;
      FrameLayout supportBtnSendVoice = ViewBindings.findChildViewById(rootView, id);
      if (supportBtnSendVoice == null) {
        break missingId;
      }

      id = R.id.support_chat_btnBack;
      ImageView supportChatBtnBack = ViewBindings.findChildViewById(rootView, id);
      if (supportChatBtnBack == null) {
        break missingId;
      }

      id = R.id.support_chat_imgManagerAvatar;
      CircleImageView supportChatImgManagerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (supportChatImgManagerAvatar == null) {
        break missingId;
      }

      id = R.id.support_chat_progressBar;
      ProgressBar supportChatProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (supportChatProgressBar == null) {
        break missingId;
      }

      id = R.id.support_chat_tvManagerName;
      TextView supportChatTvManagerName = ViewBindings.findChildViewById(rootView, id);
      if (supportChatTvManagerName == null) {
        break missingId;
      }

      id = R.id.support_etMessage;
      EditText supportEtMessage = ViewBindings.findChildViewById(rootView, id);
      if (supportEtMessage == null) {
        break missingId;
      }

      id = R.id.support_inputBar;
      LinearLayout supportInputBar = ViewBindings.findChildViewById(rootView, id);
      if (supportInputBar == null) {
        break missingId;
      }

      id = R.id.support_ivMicIcon;
      ImageView supportIvMicIcon = ViewBindings.findChildViewById(rootView, id);
      if (supportIvMicIcon == null) {
        break missingId;
      }

      id = R.id.support_recordingDot;
      View supportRecordingDot = ViewBindings.findChildViewById(rootView, id);
      if (supportRecordingDot == null) {
        break missingId;
      }

      id = R.id.support_recyclerMessages;
      RecyclerView supportRecyclerMessages = ViewBindings.findChildViewById(rootView, id);
      if (supportRecyclerMessages == null) {
        break missingId;
      }

      id = R.id.support_tvRecordingTimer;
      TextView supportTvRecordingTimer = ViewBindings.findChildViewById(rootView, id);
      if (supportTvRecordingTimer == null) {
        break missingId;
      }

      id = R.id.support_voiceRecordingOverlay;
      LinearLayout supportVoiceRecordingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (supportVoiceRecordingOverlay == null) {
        break missingId;
      }

      // Wave lookups run in the same string order as the fields. When several are absent, the one
      // reported is the first in that order, for example support_wave10 before support_wave2.
      id = R.id.support_wave1;
      View supportWave1 = ViewBindings.findChildViewById(rootView, id);
      if (supportWave1 == null) {
        break missingId;
      }

      id = R.id.support_wave10;
      View supportWave10 = ViewBindings.findChildViewById(rootView, id);
      if (supportWave10 == null) {
        break missingId;
      }

      id = R.id.support_wave11;
      View supportWave11 = ViewBindings.findChildViewById(rootView, id);
      if (supportWave11 == null) {
        break missingId;
      }

      id = R.id.support_wave12;
      View supportWave12 = ViewBindings.findChildViewById(rootView, id);
      if (supportWave12 == null) {
        break missingId;
      }

      id = R.id.support_wave2;
      View supportWave2 = ViewBindings.findChildViewById(rootView, id);
      if (supportWave2 == null) {
        break missingId;
      }

      id = R.id.support_wave3;
      View supportWave3 = ViewBindings.findChildViewById(rootView, id);
      if (supportWave3 == null) {
        break missingId;
      }

      id = R.id.support_wave4;
      View supportWave4 = ViewBindings.findChildViewById(rootView, id);
      if (supportWave4 == null) {
        break missingId;
      }

      id = R.id.support_wave5;
      View supportWave5 = ViewBindings.findChildViewById(rootView, id);
      if (supportWave5 == null) {
        break missingId;
      }

      id = R.id.support_wave6;
      View supportWave6 = ViewBindings.findChildViewById(rootView, id);
      if (supportWave6 == null) {
        break missingId;
      }

      id = R.id.support_wave7;
      View supportWave7 = ViewBindings.findChildViewById(rootView, id);
      if (supportWave7 == null) {
        break missingId;
      }

      id = R.id.support_wave8;
      View supportWave8 = ViewBindings.findChildViewById(rootView, id);
      if (supportWave8 == null) {
        break missingId;
      }

      id = R.id.support_wave9;
      View supportWave9 = ViewBindings.findChildViewById(rootView, id);
      if (supportWave9 == null) {
        break missingId;
      }

      // Every local here has passed its null check, which is what lets the @NonNull fields hold.
      // The cast to LinearLayout assumes the layout's root element is a LinearLayout.
      return new SupportActivityChatBinding((LinearLayout) rootView, supportBtnAttach,
          supportBtnCancelRecording, supportBtnMic, supportBtnSend, supportBtnSendVoice,
          supportChatBtnBack, supportChatImgManagerAvatar, supportChatProgressBar,
          supportChatTvManagerName, supportEtMessage, supportInputBar, supportIvMicIcon,
          supportRecordingDot, supportRecyclerMessages, supportTvRecordingTimer,
          supportVoiceRecordingOverlay, supportWave1, supportWave10, supportWave11, supportWave12,
          supportWave2, supportWave3, supportWave4, supportWave5, supportWave6, supportWave7,
          supportWave8, supportWave9);
    }
    // getResourceName gives the full package:type/entry name of the id, so the message identifies
    // the view rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers never see a binding with an unset
    // field. The cause is a layout that lacks the id, not a null argument.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
