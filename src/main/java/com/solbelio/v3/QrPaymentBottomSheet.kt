/*
 * A bottom sheet that queries deposit_methods once for methods that are both enabled and marked as
 * QR. It adds one row per method that has a QR link, showing the name, account number and QR
 * image, then sets a status line. The callbacks check isAdded, so a sheet closed before the query
 * returns is left untouched.
 */
package com.solbelio.v3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.solbelio.v3.models.DepositMethod
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.firestore.FirebaseFirestore

/** Shows the enabled QR deposit methods of deposit_methods: each QR image with its name and account. */
class QrPaymentBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_qr_payment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.ll_qr_methods)
        val status = view.findViewById<TextView>(R.id.tv_qr_status)
        // The field is filtered by its stored name: Firestore maps a Kotlin "isQrMethod" getter as "qrMethod".
        FirebaseFirestore.getInstance().collection("deposit_methods")
            .whereEqualTo("enabled", true).whereEqualTo("isQrMethod", true).get()
            .addOnSuccessListener { documents ->
                if (!isAdded) return@addOnSuccessListener
                // Documents that do not map to DepositMethod are dropped, then methods with a null
                // or empty qrLink. The status below counts only what is left, so a result of only
                // link-less methods shows the "not available" text.
                val methods = documents.mapNotNull { it.toObject(DepositMethod::class.java) }.filter { !it.qrLink.isNullOrEmpty() }
                for (method in methods) {
                    val item = layoutInflater.inflate(R.layout.item_qr_method, list, false)
                    item.findViewById<TextView>(R.id.tv_qr_name).text = method.name
                    item.findViewById<TextView>(R.id.tv_qr_account).text = method.accountNumber
                    // Glide is bound to this fragment, so image loads follow the sheet's
                    // lifecycle.
                    Glide.with(this).load(method.qrLink).into(item.findViewById<ImageView>(R.id.iv_qr))
                    list.addView(item)
                }
                // The status is set after all rows are added, choosing between the two messages by
                // whether any method survived the filter.
                status.text = if (methods.isEmpty()) "No QR payment method is available right now." else "Scan a QR code to pay"
            }
            .addOnFailureListener { if (isAdded) status.text = "Could not load QR methods." }
    }
}
