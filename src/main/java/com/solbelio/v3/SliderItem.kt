package com.solbelio.v3

/** One slide of the home slider (app_controls/image_sliders). */
data class SliderItem(val imageUrl: String, val clickable: Boolean, val webUrl: String)
