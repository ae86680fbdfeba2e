package com.solbelio.v3.models

/** One player's line in a match result. */
data class PlayerResultEntry(
    val inGameUid: String = "",
    val playerKills: Int = 0,
    val playerWinnings: Long = 0L
)
