package com.solbelio.v3.models

import com.google.firebase.Timestamp

/** A line of users/{id}/user_transactions; method describes it ("Winning to Deposit", the deposit method...). */
data class Transaction(
    val docId: String = "",
    val userId: String = "",
    val userName: String = "",
    val userMobile: String = "",
    val amount: Long = 0L,
    val transactionRefId: String = "",
    val method: String = "",
    val status: String = "",
    val timestamp: Timestamp? = null,
    val type: String = ""
)
