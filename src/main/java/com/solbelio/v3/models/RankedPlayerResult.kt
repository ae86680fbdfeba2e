package com.solbelio.v3.models

/** A result line with its 1-based place in the match. */
data class RankedPlayerResult(val rank: Int = 0, val data: PlayerResultEntry = PlayerResultEntry())
