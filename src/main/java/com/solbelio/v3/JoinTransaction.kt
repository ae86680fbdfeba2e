/*
 * Firestore transaction function that reads a user's depositBalance and, in the same transaction,
 * subtracts the entry fee.
 */
package com.solbelio.v3

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.Transaction

// --- Transaction Logic ---
internal class JoinTransaction(
    private val userRef: DocumentReference,
    private val entryFee: Long
) : Transaction.Function<Void> {
    override fun apply(transaction: Transaction): Void? {
        val snapshot = transaction.get(userRef)
        val currentBalance = snapshot.getLong("depositBalance") ?: 0L
        if (currentBalance < entryFee) {
            // A missing balance reads as 0. For example, a balance of 40 with a fee of 50 throws,
            // which aborts the transaction with nothing written, while a balance of 50 with a fee
            // of 50 leaves 0.
            throw Exception("Insufficient balance.")
        }
        transaction.update(userRef, "depositBalance", currentBalance - entryFee)
        return null
    }
}
