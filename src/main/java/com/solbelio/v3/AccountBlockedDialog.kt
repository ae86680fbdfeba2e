/*
 * Shows a blocked-account dialog that cannot be cancelled. It is built from an inflated layout,
 * shows a reason card only when a usable reason is given, and its OK button closes the dialog
 * before running the caller's callback.
 */
package com.solbelio.v3

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton

object AccountBlockedDialog {

    fun show(
        activity: Activity,
        reason: String? = null,
        onOkClicked: () -> Unit
    ) {
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_account_blocked, null)

        val dialog = AlertDialog.Builder(activity)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        // Clears the default window background, so only the inflated layout draws on screen.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val reasonCard = dialogView.findViewById<CardView>(R.id.reason_card)
        val reasonText = dialogView.findViewById<TextView>(R.id.reason_text)

        // A null, blank or literal "none" reason hides the card completely, so reason = "none"
        // shows no reason text.
        if (!reason.isNullOrBlank() && reason != "none") {
            reasonCard.visibility = View.VISIBLE
            reasonText.text = reason
        } else {
            reasonCard.visibility = View.GONE
        }

        val okButton = dialogView.findViewById<MaterialButton>(R.id.ok_button)
        okButton.setOnClickListener {
            dialog.dismiss()
            onOkClicked()
        }

        dialog.show()
    }
}
