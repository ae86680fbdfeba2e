package com.solbelio.v3.models

import com.google.firebase.Timestamp

/** A match being played, as the game API lists it (filled by Gson). */
data class OngoingMatch(
    val title: String = "",
    val bannerUrl: String? = null,
    val matchTime: Timestamp? = null,
    val matchType: String = "",
    val map: String? = null,
    val prizePool: Int = 0
)
