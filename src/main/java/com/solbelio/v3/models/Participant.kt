package com.solbelio.v3.models

import com.google.firebase.Timestamp

/** A player who joined a match; teamName is "SOLO" or the team's name. */
data class Participant(
    val ign: String = "",
    val gameUid: String = "",
    val slotNumber: Int = 0,
    val userId: String = "",
    val joinTime: Timestamp? = null,
    val teamName: String? = null,
    val isLeader: Boolean = false,
    val accountNumber: String = ""
)
