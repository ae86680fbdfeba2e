/*
 * Inflates the dialog_security_settings layout, or wraps a view built from it, and exposes its six
 * required child views as typed public fields beside the CardView root. Both inflate overloads end
 * in bind, which is the only caller of the private constructor, so every field of a returned
 * instance is non-null. A layout missing any of the six ids fails in bind instead of yielding a
 * partial binding.
 */
package com.solbelio.v3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solbelio.v3.R;
import com.google.android.material.button.MaterialButton;

public final class DialogSecuritySettingsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnLogoutAllDevices;

  @NonNull
  public final SwitchCompat switch2fa;

  @NonNull
  public final SwitchCompat switchTrustedDevice;

  @NonNull
  public final TextView tvLinkedEmail;

  @NonNull
  public final TextView tvTrustedStatus;

  private DialogSecuritySettingsBinding(@NonNull CardView rootView,
      @NonNull MaterialButton btnClose, @NonNull MaterialButton btnLogoutAllDevices,
      @NonNull SwitchCompat switch2fa, @NonNull SwitchCompat switchTrustedDevice,
      @NonNull TextView tvLinkedEmail, @NonNull TextView tvTrustedStatus) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnLogoutAllDevices = btnLogoutAllDevices;
    this.switch2fa = switch2fa;
    this.switchTrustedDevice = switchTrustedDevice;
    this.tvLinkedEmail = tvLinkedEmail;
    this.tvTrustedStatus = tvTrustedStatus;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSecuritySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so the XML root's
    // layout_ attributes are dropped. Callers that need them should use the three-argument
    // overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSecuritySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here: parent only supplies layout params, and any attach happens by
    // hand below. A true attachToParent therefore needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.dialog_security_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSecuritySettingsBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_close;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_logout_all_devices;
      MaterialButton btnLogoutAllDevices = ViewBindings.findChildViewById(rootView, id);
      if (btnLogoutAllDevices == null) {
        break missingId;
      }

      id = R.id.switch_2fa;
      SwitchCompat switch2fa = ViewBindings.findChildViewById(rootView, id);
      if (switch2fa == null) {
        break missingId;
      }

      id = R.id.switch_trusted_device;
      SwitchCompat switchTrustedDevice = ViewBindings.findChildViewById(rootView, id);
      if (switchTrustedDevice == null) {
        break missingId;
      }

      id = R.id.tv_linked_email;
      TextView tvLinkedEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvLinkedEmail == null) {
        break missingId;
      }

      id = R.id.tv_trusted_status;
      TextView tvTrustedStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTrustedStatus == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. The cast throws ClassCastException if the view
      // handed to bind is not a CardView.
      return new DialogSecuritySettingsBinding((CardView) rootView, btnClose, btnLogoutAllDevices,
          switch2fa, switchTrustedDevice, tvLinkedEmail, tvTrustedStatus);
    }
    // getResourceName turns the int id back into its full name, so a missing btn_close gives a
    // message ending in ":id/btn_close". When several views are missing, only the first in the
    // lookup order above is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
