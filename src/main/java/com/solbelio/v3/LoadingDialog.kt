/*
 * Keeps at most one loading dialog per helper in its dialog field; startLoading does nothing while
 * one is showing.
 */
package com.solbelio.v3

import android.app.Activity
import android.app.AlertDialog
import com.solbelio.v3.databinding.DialogLoadingBinding

/** A non-cancelable loading animation over the activity; dismissDialog is safe when nothing shows. */
class LoadingDialog(private val activity: Activity) {

    private var dialog: AlertDialog? = null

    fun startLoading() {
        // This guard stops a second call from stacking another dialog over the first.
        if (dialog?.isShowing == true) return
        dialog = AlertDialog.Builder(activity)
            .setView(DialogLoadingBinding.inflate(activity.layoutInflater).root)
            .setCancelable(false)
            .create()
            .apply {
                window?.setBackgroundDrawableResource(android.R.color.transparent)
                show()
            }
    }

    fun dismissDialog() {
        // If the activity is finishing, the dialog is left alone, but the reference is still
        // cleared so a later startLoading builds a new one.
        dialog?.takeIf { it.isShowing && !activity.isFinishing }?.dismiss()
        dialog = null
    }
}
