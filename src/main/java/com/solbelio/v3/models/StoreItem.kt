package com.solbelio.v3.models

/** A store_items document: an item, a membership (duration) or a diamond top-up (diamondAmount). */
data class StoreItem(
    var id: String = "",
    val name: String = "",
    val price: Long = 0L,
    val imageUrl: String = "",
    val status: String = "",
    val duration: String = "",
    val diamondAmount: Long = 0L
)
