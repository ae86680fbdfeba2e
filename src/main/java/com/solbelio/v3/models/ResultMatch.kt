package com.solbelio.v3.models

import com.google.firebase.Timestamp

/** A finished match and its players' results, as the game API lists it (filled by Gson). */
data class ResultMatch(
    val title: String = "",
    val bannerUrl: String? = null,
    val matchTime: Timestamp? = null,
    val results: Map<String, PlayerResultEntry> = emptyMap()
)
