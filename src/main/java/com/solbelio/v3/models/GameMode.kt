package com.solbelio.v3.models

/** A game card of the home grid, as the game API lists it (filled by Gson). */
data class GameMode(val id: String = "", val title: String = "", val imageUrl: String = "")
